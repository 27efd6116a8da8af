/*
 * Boost screen titled with the RAM boost string; layout and done button come from BoostActivity.
 */
package com.dramerio.redrawkeyboard.boost;

import com.dramerio.redrawkeyboard.R;

public class RamBoostActivity extends BoostActivity {
    @Override
    protected int getTitleRes() {
        return R.string.boost_ram_title;
    }
}
