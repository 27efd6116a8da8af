// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// a native ad request (where to show it, for which screen, whom to tell).
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeNativeConfig {
    private ViewGroup mContainer;
    private String mLocation;
    private TmeNativeCallback mCallback;

    public TmeNativeConfig setContainer(ViewGroup container) {
        mContainer = container;
        return this;
    }

    public TmeNativeConfig setLocation(String location) {
        mLocation = location;
        return this;
    }

    public TmeNativeConfig setCallback(TmeNativeCallback callback) {
        mCallback = callback;
        return this;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public String getLocation() {
        return mLocation;
    }

    public TmeNativeCallback getCallback() {
        return mCallback;
    }
}
