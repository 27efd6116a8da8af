/*
 * Callback with a single method that signals success; it has no failure path.
 */
package com.dramerio.redrawkeyboard.utils;

public interface ISoundPoolLoaded {
    void onSuccess();
}
