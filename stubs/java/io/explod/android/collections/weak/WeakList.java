// Stand-in for io.explod android-collections (weak collections), which no registry serves:
// a list of weak references; iteration skips (and drops) the cleared ones.
package io.explod.android.collections.weak;

import java.util.List;

public interface WeakList<T> extends Iterable<T> {

    boolean add(T item);

    boolean remove(Object item);

    int size();

    /** A strong snapshot of the items still alive. */
    List<T> getItems();
}
