/*
 * Base for the boost screens: onCreate inflates one shared layout, fills the title from the
 * subclass's getTitleRes and makes the done button finish the screen, so a subclass only has to
 * supply a title.
 */
package com.dramerio.redrawkeyboard.boost;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;

/**
 * The screens the keyboard's more-options strip opens: each shows its name and a done button
 * that closes it.
 */
public abstract class BoostActivity extends AppCompatActivity {

    /**
     * Must return a string resource id; it is read once, in onCreate, after the layout has been
     * set.
     */
    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        ((TextView) findViewById(R.id.text_boost_title)).setText(getTitleRes());
        findViewById(R.id.button_boost_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
