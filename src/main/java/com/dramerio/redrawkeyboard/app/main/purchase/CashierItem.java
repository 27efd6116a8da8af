/*
 * Holds one cashier row's data: a type fixed at construction, plus title, subtitle and price
 * strings set afterwards and read by the cashier adapter when it binds the row.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

/**
 * One item of the cashier. Type 0 is a coin pack, 1 a weekly or monthly coin card, 2 the
 * watch-video reward and 3 the wheel.
 */
public class CashierItem {
    private final int mType;
    private String mTitle;
    private String mSubtitle;
    private String mPrice;

    /**
     * Title, subtitle and price stay null until their setters are called.
     */
    public CashierItem(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }
}
