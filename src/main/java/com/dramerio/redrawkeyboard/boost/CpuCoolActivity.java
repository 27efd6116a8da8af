/*
 * Boost screen titled with the CPU cool string; layout and done button come from BoostActivity.
 */
package com.dramerio.redrawkeyboard.boost;

import com.dramerio.redrawkeyboard.R;

public class CpuCoolActivity extends BoostActivity {
    @Override
    protected int getTitleRes() {
        return R.string.boost_cpu_cool_title;
    }
}
