/*
 * Single-method callback that GoogleFilesRecyclerAdapter calls with a file's web view link when
 * its row is tapped.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

/**
 * Receives the link of a file picked on the Google page, to append it to the edited text.
 */
public interface AppendLinkListener {
    void appendText(String text);
}
