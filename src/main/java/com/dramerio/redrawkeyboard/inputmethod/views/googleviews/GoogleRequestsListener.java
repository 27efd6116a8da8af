/*
 * Callbacks for finished Google requests: Docs and Sheets file lists each with its own failure
 * call, a sign-out, and translation results for one text or a list, each with the language.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import com.google.api.services.drive.model.File;

import java.util.List;

/**
 * Results of the Google requests made through GoogleApiHelper (Drive files, translation).
 */
public interface GoogleRequestsListener {

    void onGoogleDocsComplete(List<File> files);

    void onGoogleSheetsComplete(List<File> files);

    void onGoogleDocsFailed();

    void onGoogleSheetsFailed();

    void onSignOutDocs();

    void onTranslateTextComplete(String translatedText, String language);

    void onTranslateTextComplete(List<String> translatedTexts, String language);
}
