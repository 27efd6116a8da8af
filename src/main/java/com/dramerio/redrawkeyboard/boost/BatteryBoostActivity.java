/*
 * Boost screen titled with the battery boost string; everything else comes from BoostActivity.
 */
package com.dramerio.redrawkeyboard.boost;

import com.dramerio.redrawkeyboard.R;

public class BatteryBoostActivity extends BoostActivity {
    @Override
    protected int getTitleRes() {
        return R.string.boost_battery_title;
    }
}
