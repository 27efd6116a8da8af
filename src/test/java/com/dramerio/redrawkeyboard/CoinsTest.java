/*
 * Checks the coin economy through CashierManager and RedrawPreferences. Claimed rewards add to the
 * stored total, and the daily reward grows only with bonuses that have not run out. Theme slots
 * and store items are paid for only when the balance covers them, and coin achievements pay once
 * they are claimed. Each test starts from the zero balance of a freshly started application. Part
 * way through, each test calls startApp to show that the total, the rewards, the purchases and the
 * claims are read back from storage, not only held in memory.
 */
package com.dramerio.redrawkeyboard;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Coins: rewards add up, slots and bought items are spent, all of it kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * The application Robolectric created for this test, handed to checkDailyCoinsValue as its
     * context.
     */
    private Application mApp;

    /** A restart of the app: the managers start again from what was stored. */
    private void startApp() {
        CoreTestSupport.restartApp();
    }

    @Before
    public void setUp() {
        // the host created RedrawApplication, which started the managers
        mApp = RuntimeEnvironment.getApplication();
        assertTrue(mApp instanceof RedrawApplication);
    }

    private static int total() {
        // Looks the preferences singleton up on every call, so after startApp it reads the
        // instance rebuilt from storage rather than the cleared one.
        return RedrawPreferences.getInstance().getTotalCoins();
    }

    @Test
    public void rewardsAddUpAndStayAfterRestart() {
        CashierManager cashier = CashierManager.getInstance();
        // The balance starts at zero, so the later total is the plain sum of the claims: 100 + 10
        // + 50 = 160.
        assertEquals(0, total());
        assertEquals(100, cashier.claimReward(RewardModel.ONBOARDING));
        // the daily reward on a fresh install: base value, no bought bonus yet
        assertEquals(10, cashier.claimReward(RewardModel.DAILY));
        assertEquals(50, cashier.claimReward(RewardModel.SKU_WATCH_VIDEO));
        assertEquals(160, total());

        startApp();
        assertEquals(160, total());
        // The claimed daily reward is found in the stored list by equality with a new RewardModel
        // of the same kind.
        assertTrue(RedrawPreferences.getInstance().getRewardsList().contains(new RewardModel(RewardModel.DAILY)));
    }

    @Test
    public void dailyRewardAddsTheActiveBonusesOnly() {
        RedrawPreferences prefs = RedrawPreferences.getInstance();
        long now = System.currentTimeMillis();
        // With this purchase time set and zero for the other, the daily value is the base 10 plus
        // 5.
        prefs.updateDailyCoinsOption(now, 0);
        assertEquals(10 + 5, RewardModel.checkDailyCoinsValue(mApp));
        // A zero argument leaves that bonus as it was: the +5 from the previous call still counts
        // here, giving 10 + 5 + 20 = 35.
        prefs.updateDailyCoinsOption(0, now);
        assertEquals(10 + 5 + 20, RewardModel.checkDailyCoinsValue(mApp));
        // a weekly bonus bought eight days ago has run out
        prefs.updateDailyCoinsOption(now - 8L * 24 * 60 * 60 * 1000, 0);
        assertEquals(10 + 20, RewardModel.checkDailyCoinsValue(mApp));

        startApp();
        // The bonus purchase times come back from storage, so the value is still 30 after the
        // restart.
        assertEquals(10 + 20, RewardModel.checkDailyCoinsValue(mApp));
    }

    @Test
    public void slotsAndItemsAreBoughtOnlyWhenTheCoinsCoverThem() {
        CashierManager cashier = CashierManager.getInstance();
        // On the zero starting balance this one claim sets the total to 700.
        cashier.claimReward(RewardModel.SKU_PACK); // 700
        // the first custom theme slot is free, the next ones cost 100, 200, ...
        cashier.purchaseSlot();
        assertEquals(700, total());
        // The second slot costs 100: 700 - 100 = 600.
        cashier.purchaseSlot();
        assertEquals(600, total());
        assertEquals(100, cashier.getLastPurchasedSlotCost());

        // 600 covers the 200 price, so the item is bought and 400 is left.
        assertTrue(cashier.purchaseItem(2101, 200));
        assertTrue(cashier.isItemPurchased(2101));
        assertEquals(400, total());
        // buying it again costs nothing
        assertTrue(cashier.purchaseItem(2101, 200));
        assertEquals(400, total());
        // 500 is more than the 400 held, so the purchase is refused and the balance stays at 400.
        assertFalse(cashier.purchaseItem(2102, 500));
        assertFalse(cashier.isItemPurchased(2102));

        // The third slot costs 200: 400 - 200 = 200.
        cashier.purchaseSlot(); // 200
        assertEquals(200, total());
        assertFalse(cashier.hasEnoughCoinsForNextSlot()); // the 4th slot costs 300
        // The fourth slot costs 300, which 200 does not cover, so this call buys nothing and the
        // count stays at 3.
        cashier.purchaseSlot();
        assertEquals(3, cashier.getPurchasedSlots());

        // after a restart the spent coins still count, before anything reads the slots
        startApp();
        assertEquals(200, total());
        // The instance is fetched again because the restart replaced the singleton that the local
        // cashier variable still points to.
        assertTrue(CashierManager.getInstance().isItemPurchased(2101));
    }

    @Test
    public void achievementCoinsCountOnceClaimed() {
        CashierManager.getInstance().claimReward(RewardModel.ONBOARDING); // 100 gathered
        assertEquals(100, total()); // the balance check moves the coin achievements
        GoogleApiHelper google = GoogleApiHelper.getInstance();
        AchievementModel saver = RedrawPreferences.getInstance().getAchievement(GoogleApiHelper.ACH_COINS_100);
        assertTrue(saver.isUnlocked());
        AchievementModel rich = RedrawPreferences.getInstance().getAchievement(GoogleApiHelper.ACH_COINS_1000);
        assertFalse(rich.isUnlocked());
        // 100 coins gathered out of 1000 gives 10 percent.
        assertEquals(10, rich.getPercentage());
        // A locked achievement cannot be claimed and pays nothing.
        assertFalse(google.claimAchievement(rich));

        // The first claim pays 20 (100 becomes 120). The second claim returns false and pays
        // nothing more.
        assertTrue(google.claimAchievement(saver));
        assertFalse(google.claimAchievement(saver));
        assertEquals(120, total());

        startApp();
        assertEquals(120, total());
        // The claimed flag is stored, so it survives the restart along with the 120 total.
        assertTrue(RedrawPreferences.getInstance().getAchievement(GoogleApiHelper.ACH_COINS_100).isClaimed());
    }
}
