/*
 * Keeps the coin balance and purchases behind a process-wide singleton, which initialize must
 * create before any getInstance call. Every balance lives in RedrawPreferences: this class reads
 * and writes those values and then tells the registered listeners through notifyCurrencyUpdated.
 * Rewards raise the current coins, store items raise the themes cost, and slots raise the slot
 * count. Listeners are kept in a WeakList and are never removed here.
 */
package com.dramerio.redrawkeyboard.cashier;

import android.content.Context;

import com.dramerio.redrawkeyboard.RedrawPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

/**
 * The coins ledger over RedrawPreferences: rewards add to the current coins, bought items and
 * custom theme slots are spent from the total (RedrawPreferences.getTotalCoins).
 */
public class CashierManager {

    /** Slot n (1-based) costs (n - 1) * SLOT_COST_STEP: the first slot is free. */
    private static final int SLOT_COST_STEP = 100;

    /**
     * Set once by initialize; a second initialize, or a getInstance before the first, throws
     * IllegalStateException.
     */
    private static CashierManager sInstance;

    /**
     * The application context, so the singleton does not keep whichever Activity or service was
     * passed in.
     */
    private final Context mContext;
    private final WeakList<CurrencyChangedListener> mCurrencyListeners = new WeakArrayList<>();
    /**
     * Cost of the slot bought by the last successful purchaseSlot in this process; 0 until then
     * and never stored in preferences.
     */
    private int mLastPurchasedSlotCost;

    /** A bought store item: its id and the coins paid. Equal by id. */
    public static class ItemCost implements Serializable {
        public final int id;
        public final int cost;

        public ItemCost(int id, int cost) {
            this.id = id;
            this.cost = cost;
        }

        @Override
        public boolean equals(Object o) {
            // Only the id counts, so isItemPurchased can search with a cost of 0 and still match
            // an item bought at any price.
            return o instanceof ItemCost && ((ItemCost) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    private CashierManager(Context context) {
        mContext = context.getApplicationContext();
        // Reading the slot count also counts the coins spent on slots into the total.
        RedrawPreferences.getInstance().getNumPurchasedSlots();
    }

    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new CashierManager(context);
    }

    public static CashierManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    public static int getSlotCostForSlot(int slot) {
        // Math.max keeps slot 0 or below at cost 0: slot 1 costs 0, slot 2 costs 100, slot 3 costs
        // 200.
        return Math.max(0, slot - 1) * SLOT_COST_STEP;
    }

    /** Coins spent on the first slots slots together. */
    public static int getTotalCostForSlot(int slots) {
        // Adds the slot costs one by one: 3 slots give 0 + 100 + 200 = 300, and 0 or fewer slots
        // give 0.
        int total = 0;
        for (int i = 1; i <= slots; i++) {
            total += getSlotCostForSlot(i);
        }
        return total;
    }

    public void registerCurrencyListener(CurrencyChangedListener listener) {
        // A listener already in the list is skipped, so registering it twice still gets it one
        // call per change.
        if (!mCurrencyListeners.getItems().contains(listener)) {
            mCurrencyListeners.add(listener);
        }
    }

    private void notifyCurrencyUpdated() {
        for (CurrencyChangedListener listener : mCurrencyListeners) {
            listener.onCurrencyUpdated();
        }
    }

    /** Adds the coins of a reward type (RewardModel) and records when it was used; returns the coins. */
    public int claimReward(int type) {
        RedrawPreferences prefs = RedrawPreferences.getInstance();
        // The reward's value comes from RewardModel for this type and is read before the balance
        // changes.
        int coins = RewardModel.getRewardCoinsValue(type, mContext);
        prefs.updateCurrentCoins(prefs.getCurrentCoins() + coins);

        RewardModel reward = new RewardModel(type, System.currentTimeMillis());
        ArrayList<RewardModel> rewards = prefs.getRewardsList();
        // Whether an entry is found depends on RewardModel.equals: a found entry gets its time
        // replaced through updateReward; otherwise the reward is appended to the stored list, or
        // to a new one when none is stored, and the list is saved back.
        if (rewards != null && rewards.contains(reward)) {
            prefs.updateReward(reward);
        } else {
            ArrayList<RewardModel> list = rewards != null ? rewards : new ArrayList<RewardModel>();
            list.add(reward);
            prefs.setListOfRewards(list);
        }
        // Listeners are told only after both the coins and the reward list have been saved.
        notifyCurrencyUpdated();
        return coins;
    }

    public boolean isItemPurchased(int id) {
        ArrayList<ItemCost> items = RedrawPreferences.getInstance().getPurchasedItems();
        return items != null && items.contains(new ItemCost(id, 0));
    }

    /**
     * Buys a store item for its price in coins. Returns false (nothing spent) when the total
     * coins do not cover the price; an item already bought is not charged again.
     */
    public boolean purchaseItem(int id, int price) {
        // An item already owned returns true before any balance check, so buying it again costs
        // nothing.
        if (isItemPurchased(id)) {
            return true;
        }
        RedrawPreferences prefs = RedrawPreferences.getInstance();
        // Checked against the total, not the current coins: with a total of 250 and a price of
        // 300, this returns false and nothing is written.
        if (prefs.getTotalCoins() < price) {
            return false;
        }
        // The spend is recorded by adding the price to the themes cost and one to the
        // themes-bought count; the current coins are not touched.
        prefs.updateCoinsFromThemes(prefs.getThemesCost() + price);
        prefs.addThemesBought(1);
        prefs.addPurchasedItem(new ItemCost(id, price));
        notifyCurrencyUpdated();
        return true;
    }

    public int getPurchasedSlots() {
        return RedrawPreferences.getInstance().getNumPurchasedSlots();
    }

    public boolean hasEnoughCoinsForNextSlot() {
        // The next slot is the count plus one: with 2 slots owned, slot 3 needs a total of at
        // least 200.
        return RedrawPreferences.getInstance().getTotalCoins() >= getSlotCostForSlot(getPurchasedSlots() + 1);
    }

    /** Buys the next custom theme slot; the spent coins follow from the slot count. */
    public void purchaseSlot() {
        // Returns without a sign when coins are short, leaving the count and the last slot cost
        // unchanged; callers can check hasEnoughCoinsForNextSlot first.
        if (!hasEnoughCoinsForNextSlot()) {
            return;
        }
        int slots = getPurchasedSlots() + 1;
        // Recorded before the count is saved, so getLastPurchasedSlotCost already gives this
        // purchase when the listeners run.
        mLastPurchasedSlotCost = getSlotCostForSlot(slots);
        RedrawPreferences.getInstance().setNumPurchasedSlots(slots);
        notifyCurrencyUpdated();
    }

    public int getLastPurchasedSlotCost() {
        return mLastPurchasedSlotCost;
    }
}
