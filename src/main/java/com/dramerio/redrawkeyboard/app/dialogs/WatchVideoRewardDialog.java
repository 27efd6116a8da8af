/*
 * Framework DialogFragment that asks whether to watch a reward video. onCreateView sets the title,
 * inflates the layout and keeps both buttons, and onActivityCreated, which runs after the view
 * exists, attaches their click handlers. Accepting starts the reward video with the
 * "NotEnoughCoins" source only when the host is DetailsActivityThemes; both buttons then close the
 * dialog.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;

public class WatchVideoRewardDialog extends DialogFragment {

    private TextView positiveButton;
    private TextView negativeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.kbd_menu_watch_video));
        View view = inflater.inflate(R.layout.dialog_watch_video_onboarding, container);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host activity, accepting only closes the dialog.
                if (getActivity() instanceof DetailsActivityThemes) {
                    ((DetailsActivityThemes) getActivity()).displayRewardVideo("NotEnoughCoins");
                }
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
