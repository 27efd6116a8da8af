/*
 * A framework DialogFragment telling the user that no video is available. Its single OK button has
 * a null listener, so pressing it only closes the dialog.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.R;

public class NoVideoAvailableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_no_video_title)
                .setMessage(R.string.dialog_no_video_content)
                .setPositiveButton(R.string.generic_ok, null)
                .create();
    }
}
