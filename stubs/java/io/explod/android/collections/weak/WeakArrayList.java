// Stand-in for io.explod android-collections (weak collections), which no registry serves:
// a list of weak references; iteration skips (and drops) the cleared ones.
package io.explod.android.collections.weak;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class WeakArrayList<T> implements WeakList<T> {

    private final ArrayList<WeakReference<T>> mRefs = new ArrayList<>();

    @Override
    public synchronized boolean add(T item) {
        return mRefs.add(new WeakReference<>(item));
    }

    @Override
    public synchronized boolean remove(Object item) {
        for (Iterator<WeakReference<T>> it = mRefs.iterator(); it.hasNext(); ) {
            T t = it.next().get();
            if (t == null) {
                it.remove();
            } else if (t.equals(item)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized int size() {
        return getItems().size();
    }

    @Override
    public synchronized List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (Iterator<WeakReference<T>> it = mRefs.iterator(); it.hasNext(); ) {
            T t = it.next().get();
            if (t == null) {
                it.remove();
            } else {
                items.add(t);
            }
        }
        return items;
    }

    /** Iterates over the live items; remove() drops the last returned item from the list. */
    @Override
    public Iterator<T> iterator() {
        final Iterator<T> items = getItems().iterator();
        return new Iterator<T>() {
            private T mLast;

            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public T next() {
                if (!items.hasNext()) {
                    throw new NoSuchElementException();
                }
                mLast = items.next();
                return mLast;
            }

            @Override
            public void remove() {
                if (mLast == null) {
                    throw new IllegalStateException();
                }
                synchronized (WeakArrayList.this) {
                    for (Iterator<WeakReference<T>> it = mRefs.iterator(); it.hasNext(); ) {
                        if (it.next().get() == mLast) {
                            it.remove();
                            break;
                        }
                    }
                }
                mLast = null;
            }
        };
    }
}
