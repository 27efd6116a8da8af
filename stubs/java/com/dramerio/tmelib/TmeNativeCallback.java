// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// the callback of a native ad request.
package com.dramerio.tmelib;

public interface TmeNativeCallback {
    void onReady();

    void onError();
}
