/*
 * Wraps the system InputMethodManager so that the subtype calls always pass this input method's
 * own id, which the constructor computes once from the service class.
 */
package com.android.inputmethod.latin;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/**
 * The system input method manager, bound to this input method's id.
 */
public class RichInputMethodManager {
    private final InputMethodManager mImm;
    private final String mImeId;

    public RichInputMethodManager(final Context context, final Class<?> imeClass) {
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The short flattened component name is the id handed to every manager call below.
        mImeId = new ComponentName(context, imeClass).flattenToShortString();
    }

    public InputMethodManager getInputMethodManager() {
        return mImm;
    }

    public String getInputMethodIdOfThisIme() {
        return mImeId;
    }

    public void setAdditionalInputMethodSubtypes(final InputMethodSubtype[] subtypes) {
        mImm.setAdditionalInputMethodSubtypes(mImeId, subtypes);
    }

    /**
     * Silences the deprecation warning for the manager's setInputMethodAndSubtype, which this
     * method calls.
     */
    @SuppressWarnings("deprecation")
    public void setInputMethodAndSubtype(final IBinder token, final InputMethodSubtype subtype) {
        mImm.setInputMethodAndSubtype(token, mImeId, subtype);
    }
}
