/*
 * Called by CashierManager after coins, items or slots change; it carries no details.
 */
package com.dramerio.redrawkeyboard.cashier;

public interface CurrencyChangedListener {
    void onCurrencyUpdated();
}
