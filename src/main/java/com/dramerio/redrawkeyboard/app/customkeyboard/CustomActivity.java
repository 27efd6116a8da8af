/*
 * Hosts the custom-theme editor screen. It sets up a toolbar whose up arrow goes through the same
 * back handling as the system back key, and it tints the status bar. It then makes sure a single
 * CustomKeyboardFragment sits in the placeholder. A back press asks the user to confirm, and on
 * confirmation the fragment is told to cancel so its preview changes are discarded.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

public class CustomActivity extends BaseActivity {
    public static final int REQUEST_CODE = 91;
    public static final int RESULT_CODE = 16;
    private Toolbar mToolbar;
    /**
     * Holds either the fragment the system restored or the one created below, so that the exit
     * confirmation can reach it and call onCancel.
     */
    private CustomKeyboardFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        // setup toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        //Customize the toolbar title and buttons
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow calls onBackPressed instead of finishing directly, so leaving
        // through the toolbar also shows the exit confirmation.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.custom_activity_action_bar_title);
        getSupportActionBar().setHomeAsUpIndicator(Compat.getDrawable(this, R.drawable.ic_arrow_back));

        CompatMaterial.setStatusBarColor(getWindow(), Compat.getColor(this, R.color.colorPrimaryDark));
        // After recreation the system has restored the fragment into the placeholder, and it is
        // kept. Only a first start builds a fresh one.
        mFragment = (CustomKeyboardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (mFragment == null) {
            mFragment = new CustomKeyboardFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace clears whatever is already in the container, so after the transaction the
            // placeholder holds exactly this fragment.
            fragmentTransaction.replace(R.id.fragment_placeholder, mFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so a back press alone does not close the screen.
        // The runnable given here only resets the preview theme through the fragment, and the null
        // argument is passed for the other dialog action.
        VisualUtils.showDialogConfirmExit(this,
                getString(R.string.custom_activity_exit_confirmation_title),
                getString(R.string.custom_activity_exit_confirmation_text),
                new Runnable() {
                    @Override
                    public void run() {
                        // Guarded so that a confirmation arriving while no fragment is held does
                        // nothing instead of throwing.
                        if (mFragment != null) {
                            mFragment.onCancel();
                        }
                    }
                }, null);
    }

    /**
     * Left empty because this screen has no gift icon to react to.
     */
    @Override
    protected void hideGiftIcon() {

    }

    @Override
    public void onCurrencyUpdated() {

    }
}
