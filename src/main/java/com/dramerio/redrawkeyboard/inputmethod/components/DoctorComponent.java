/*
 * Wires the suggestion strip's doctor button to the input view. setInputView keeps the view and
 * registers this component as the button's click listener. Each start of input shows the icon
 * again, and each click toggles the doctor panel.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

/**
 * The strip's doctor button: shows the doctor icon when its notification is due, and opens or
 * closes the doctor panel above the keyboard.
 */
public class DoctorComponent extends RedrawKeyboardComponent implements
        RedrawSuggestionStripView.DoctorClickListener {
    private RedrawInputView mInputView;

    public DoctorComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void setInputView(final RedrawInputView view) {
        mInputView = view;
        view.getSuggestionStripView().setDoctorClickListener(this);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        // The input view may not be set yet on an early start of input; the icon is skipped then.
        if (mInputView != null) {
            mInputView.getSuggestionStripView().showDoctorIcon();
        }
    }

    @Override
    public void onDoctorClick() {
        final View doctorView = mInputView.getDoctorRootView();
        // Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE on a click; VISIBLE
        // becomes GONE.
        doctorView.setVisibility(doctorView.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE);
    }
}
