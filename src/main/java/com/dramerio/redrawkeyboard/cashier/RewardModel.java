/*
 * Describes a coin reward by a numeric type code, with an active flag and a last-used timestamp,
 * and maps each type code to a coin amount. getRewardCoinsValue picks a source for each type: an
 * integer resource, a string resource parsed as an integer, a fixed amount for video ads, or
 * checkDailyCoinsValue for the daily reward. checkDailyCoinsValue adds bonuses from options read
 * from RedrawPreferences. Instances are Serializable and compare equal by type alone, so two
 * rewards of the same type match whatever their active flag or timestamp.
 */
package com.dramerio.redrawkeyboard.cashier;

import android.content.Context;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;

import java.io.Serializable;

public class RewardModel implements Serializable {

    /**
     * UNKNOWN, like any code outside 0 to 15, matches no case in getRewardCoinsValue, which then
     * returns 0.
     */
    public static final int UNKNOWN = -1;
    public static final int ONBOARDING = 0;
    public static final int DAILY = 1;
    public static final int VIDEO_AD = 2;
    public static final int SKU_HAND = 3;
    public static final int SKU_BAG = 4;
    public static final int SKU_PACK = 5;
    public static final int SKU_HEAP = 6;
    public static final int SKU_PILE = 7;
    public static final int INVITATION_SENT = 8;
    public static final int SKU_PACK_1 = 9;
    public static final int SKU_PACK_2 = 10;
    public static final int SKU_PACK_3 = 11;
    public static final int SKU_WEEKLY = 12;
    public static final int SKU_MONTHLY = 13;
    public static final int SKU_WATCH_VIDEO = 14;
    public static final int SKU_WHEEL = 15;

    private int type;
    private boolean active;
    private long lastTimeUsed;


    /**
     * The reward starts active, and lastTimeUsed keeps its default of 0.
     */
    public RewardModel(int type) {
        this.type = type;
        this.active = true;
    }


    public RewardModel(int type, long lastTimeUsed) {
        this.type = type;
        this.lastTimeUsed = lastTimeUsed;
        this.active = true;
    }

    /**
     * The Context is used only to read resources. For types backed by string resources,
     * Integer.parseInt throws NumberFormatException unless the string is a plain integer. For
     * example, SKU_BAG reads R.string.sku_bag_value, and a value of "500" yields 500 coins.
     */
    public static int getRewardCoinsValue(int type, Context context) {
        int coins = 0;

        switch (type) {
            case ONBOARDING:
                coins = context.getResources().getInteger(R.integer.reward_on_boarding_value);
                break;

            case DAILY:
                coins = checkDailyCoinsValue(context);
                break;

            case VIDEO_AD:
                coins = 50;
                break;

            case SKU_HAND:
                coins = Integer.parseInt(context.getString(R.string.sku_hand_value));
                break;

            case SKU_BAG:
                coins = Integer.parseInt(context.getString(R.string.sku_bag_value));
                break;

            case SKU_PACK:
                coins = Integer.parseInt(context.getString(R.string.sku_pack_value));
                break;

            case SKU_HEAP:
                coins = Integer.parseInt(context.getString(R.string.sku_heap_value));
                break;

            case SKU_PILE:
                coins = Integer.parseInt(context.getString(R.string.sku_pile_value));
                break;

            case INVITATION_SENT:
                coins = context.getResources().getInteger(R.integer.reward_invitation_value);
                break;

            case SKU_PACK_1:
                coins = Integer.parseInt(context.getString(R.string.sku_translate_1_value));
                break;

            case SKU_PACK_2:
                coins = Integer.parseInt(context.getString(R.string.sku_translate_2_value));
                break;

            case SKU_PACK_3:
                coins = Integer.parseInt(context.getString(R.string.sku_translate_3_value));
                break;

            case SKU_WEEKLY:
                coins = Integer.parseInt(context.getString(R.string.sku_weekly_value));
                break;

            case SKU_MONTHLY:
                coins = Integer.parseInt(context.getString(R.string.sku_monthly_value));
                break;

            case SKU_WATCH_VIDEO:
                coins = Integer.parseInt(context.getString(R.string.sku_monthly_watch_video));
                break;

            // No break follows this case, so a case added after it would fall through from here.
            case SKU_WHEEL:
                coins = context.getResources().getInteger(R.integer.reward_fortune_wheel);
        }

        return coins;
    }


    /**
     * The method starts from the base daily value and adds one bonus for each qualifying option.
     * Two weekly-active options of type 1 therefore add the weekly bonus twice. For example, base
     * B with one weekly-active type 1 option and one monthly-active type 2 option returns B plus
     * both bonuses.
     */
    public static int checkDailyCoinsValue(Context context) {
        int coins = context.getResources().getInteger(R.integer.reward_daily_value);

        // Option type 1 adds the weekly bonus, type 2 the monthly bonus
        for (DailyCoinsOptionModel option : RedrawPreferences.getInstance().getDailyCoinsOptionsList()) {
            // Each type is checked against its own flag. An inactive option, or an option of any
            // other type, adds nothing.
            if (option.getType() == 1 &&
                    option.isWeeklyActive()) {
                coins += context.getResources().getInteger(R.integer.reward_daily_weekly_option_value);

            } else if (option.getType() == 2 &&
                    option.isMonthlyActive()) {
                coins += context.getResources().getInteger(R.integer.reward_daily_monthly_option_value);
            }
        }

        return coins;
    }


    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    /**
     * Only the type is compared. The argument is cast without a check, so passing null raises
     * NullPointerException and passing another class raises ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        RewardModel model = (RewardModel) obj;
        return model.getType() == getType();
    }
}
