/*
 * A settings row with a seek bar stores a float from 0 to 1 as the preference value. It can also
 * show a checkbox whose on/off state is stored under a second key in the same SharedPreferences.
 * init reads the styled attributes once, and onSetInitialValue loads or writes the starting
 * progress. onBindViewHolder refreshes the enabled state from storage on every bind and wires the
 * row and seek bar listeners. The seek bar runs from 0 to 100, so a stored 0.37 shows as 37.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.MathUtils;

public class SeekBarPreference extends Preference {

    Context context;
    private boolean mEnabledDefault;
    private boolean mEnabled;
    private float mProgress;
    private boolean mShowCheckbox;
    private String mEnabledKey;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }


    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The enabled state is reread on each bind, so a value written elsewhere under mEnabledKey
        // shows the next time the row is bound.
        if (mEnabledKey != null) {
            persistEnabled(getSharedPreferences().getBoolean(mEnabledKey, mEnabledDefault));
        } else {
            persistEnabled(mEnabledDefault);
        }

        TextView titleView = (TextView) holder.findViewById(R.id.title);
        titleView.setText(getTitle());
        TextView summaryView = (TextView) holder.findViewById(R.id.summary);
        summaryView.setText(getSummary());

        final CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        final SeekBar seekBar = holder.itemView.findViewById(R.id.seekbar);

        holder.itemView.setClickable(mShowCheckbox);
        // The checkbox ignores taps; the row's click listener toggles it instead, and the row is
        // clickable only when mShowCheckbox is set.
        checkBox.setClickable(false);
        checkBox.setVisibility(mShowCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(mEnabled);
        seekBar.setEnabled(mEnabled);
        seekBar.setMax(100);
        // Example: mProgress 0.37 times max 100 gives 37; the cast truncates, so 0.999 gives 99.
        seekBar.setProgress((int)(mProgress * seekBar.getMax()));

        if (mShowCheckbox) {
            checkBox.setChecked(mEnabled);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    persistEnabled(!mEnabled);
                    checkBox.setChecked(mEnabled);
                    seekBar.setEnabled(mEnabled);
                }
            });
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is written only when the drag ends, as progress over max clamped to
                // 0..1; mProgress is then reread from storage so the next bind matches it.
                persistFloat(MathUtils.clamp((float)seekBar.getProgress() / seekBar.getMax(), 0f, 1f));
                mProgress = MathUtils.clamp(getPersistedFloat(0.5f), 0f, 1f);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // A missing XML default falls back to 0.5, and out-of-range values are clamped, so 1.4
        // becomes 1.
        return MathUtils.clamp(typedArray.getFloat(index, 0.5f), 0f, 1f);
    }


    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the stored value is read with a 0.5 fallback; otherwise the clamped default
        // is written first so storage and mProgress agree.
        if (restoreValue) {
            mProgress = MathUtils.clamp(getPersistedFloat(0.5f), 0f, 1f);
        } else {
            persistFloat(MathUtils.clamp((float)defaultValue, 0f, 1f));
            mProgress = MathUtils.clamp((float)defaultValue, 0f, 1f);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setLayoutResource(R.layout.preference_seekbar);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        // showCheckbox defaults to true when the attribute is absent.
        mShowCheckbox = a.getBoolean(R.styleable.SeekBarPreference_showCheckbox, true);

        if (mShowCheckbox) {
            // if we show checkbox, read initial state and key
            mEnabledDefault = a.getBoolean(R.styleable.SeekBarPreference_defaultEnabled, true);
            mEnabledKey = a.getString(R.styleable.SeekBarPreference_enabledKey);
        } else {
            // if we don't show checkbox, it's enabled by default and
            // state is not stored
            mEnabledDefault = true;
            mEnabledKey = null;
        }

        a.recycle();
    }

    /**
     * mEnabled is always updated, but it is written to storage only when an enabled key exists;
     * without a key the state stays in memory and is reset from mEnabledDefault on the next bind.
     */
    private void persistEnabled(boolean enabled) {
        mEnabled = enabled;

        if (mEnabledKey != null) {
            getSharedPreferences().edit().putBoolean(mEnabledKey, mEnabled).apply();
        }
    }
}
