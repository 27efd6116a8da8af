/*
 * A single method, called when a connection retry should reload the screen's content.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

/**
 * A screen that reloads when the user retries after a lost connection.
 */
public interface OnRecheckInternet {
    void onInternetRecheck();
}
