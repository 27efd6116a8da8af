/*
 * Keeps the app's list of available keyboard languages, which of them are enabled, and the current
 * one, as a process-wide singleton made once by initialize. loadLanguages requests the language
 * list from the network. The callback merges the result with the languages already enabled in
 * RedrawPreferences, saves the merged list back there, and hands it to the fragment registered by
 * loadLanguages. When the request fails, the list saved in preferences is used instead. Selection
 * changes are written to RedrawPreferences and announced to listeners, and changes to the
 * installed-languages preference reach listeners through onPreferenceChanged.
 */
package com.dramerio.redrawkeyboard.languages;

import android.content.Context;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;
import com.dramerio.redrawkeyboard.net.NetService;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageManager implements RedrawPreferences.Listener {

    public final static String TAG = LanguageManager.class.getName();
    /**
     * onSelectedLanguageChanged fires from setSelectedLanguage, and onEnabledLanguageListChanged
     * fires when the installed-languages preference changes.
     */
    public interface Listener {
        void onSelectedLanguageChanged();
        void onEnabledLanguageListChanged();
    }
    /**
     * Listeners live in a weak list, so registering does not by itself keep a listener alive.
     */
    private final WeakList<Listener> mListeners = new WeakArrayList<>();

    private final Context mContext;
    private ArrayList<Language> mLanguages;
    private Language mSelectedLanguage;
    private LanguagesFragment mContentFragment;

    private static LanguageManager sInstance;
    /**
     * Must run once before getInstance, and a second call throws IllegalStateException. It
     * registers the manager with RedrawPreferences, so that singleton must already exist.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new LanguageManager(context);
        RedrawPreferences.getInstance().addListener(sInstance);
    }

    /**
     * Throws IllegalStateException until initialize has run.
     */
    public static LanguageManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    private LanguageManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The fragment is remembered so it can receive reloadLanguages once the asynchronous download
     * completes, until it calls unloadLanguages.
     */
    public void loadLanguages(LanguagesFragment contentFragment) {
        mContentFragment = contentFragment;
        // Gives mLanguages a non-null list before the asynchronous download finishes.
        if (mLanguages == null) {
            mLanguages = new ArrayList<>();
        }
        initLanguagesDownload();
    }

    /**
     * Forgets the fragment given to loadLanguages, so a later download result does not reach it.
     */
    public void unloadLanguages(LanguagesFragment contentFragment) {
        if (mContentFragment == contentFragment) {
            mContentFragment = null;
        }
    }

    // -----------------------------------------------------------
    // API
    // -----------------------------------------------------------
    private void initLanguagesDownload() {
        // The request runs asynchronously, and its outcome arrives in LanguagesDownloadCallback,
        // which ends in processLanguagesList.
        NetService.getRestApi(NetService.ApiType.DIRECT, mContext).getGoogleLanguages().enqueue(new LanguagesDownloadCallback());
    }

    public class LanguagesDownloadCallback implements Callback<List<LanguageGoogleResponse>> {
        @Override
        public void onResponse(Call<List<LanguageGoogleResponse>> call, Response<List<LanguageGoogleResponse>> response) {
            // A successful response with a null body calls nothing. An HTTP error status and a
            // transport failure both pass null, which falls back to the saved list.
            if (response.isSuccessful()) {
                List<LanguageGoogleResponse> languageResponses = response.body();
                if(languageResponses != null) {
                    processLanguagesList(languageResponses);
                }
            } else {
                processLanguagesList(null);
            }
        }

        @Override
        public void onFailure(Call<List<LanguageGoogleResponse>> call, Throwable t) {
            processLanguagesList(null);
        }
    }

    /**
     * A null argument means the list saved in preferences is used. Otherwise the result holds the
     * enabled languages from preferences first, in their stored order, followed by the new server
     * languages and the built-in English QWERTY entry, sorted.
     */
    public void processLanguagesList(List<LanguageGoogleResponse> languageResponses) {

        final List<Language> languages = new ArrayList<>();
        if(languageResponses != null) {
            if(mLanguages != null) {
                mLanguages.clear();
            } else {
                mLanguages = new ArrayList<>();
            }

            final ArrayList<Language> alreadyEnabledLanguages = RedrawPreferences.getInstance().getLanguagesSelected();
            if(alreadyEnabledLanguages != null) {
                mLanguages.addAll(alreadyEnabledLanguages);
            }

            // contains relies on Language.equals, so a server entry whose locale matches an
            // enabled language is skipped, and the enabled copy keeps its flags.
            for(LanguageGoogleResponse currentLang : languageResponses) {
                final Language language = new Language(currentLang);
                if(!mLanguages.contains(language)) {
                    languages.add(language);
                }
            }
            final Language english = new Language("English (QWERTY)", "English", "en_US", false, false);
            // At this point mLanguages holds only enabled languages, so English is offered unless
            // it is already enabled.
            if(!mLanguages.contains(english)) {
                languages.add(english);
            }
            // Every new entry is unselected, so compareTo effectively sorts them alphabetically by
            // name.
            Collections.sort(languages);
            mLanguages.addAll(languages);

            // Saving the merged list lets a later failed download fall back to it.
            RedrawPreferences.getInstance().setListOfLanguages(mLanguages);
        } else {
            mLanguages = RedrawPreferences.getInstance().getListOfLanguages();
        }

        // Only a fragment registered by loadLanguages and not yet unloaded receives the list.
        if (mContentFragment != null) {
            mContentFragment.reloadLanguages(mLanguages);
        }
    }


    /**
     * Read from preferences on each call, not from mLanguages.
     */
    public List<Language> getSelectedLanguages() {
        return RedrawPreferences.getInstance().getLanguagesSelected();
    }


    /**
     * Matches the locale case-insensitively, so "EN_us" finds "en_US". Returns null when the list
     * is not loaded or nothing matches.
     */
    public Language geLanguageByLocale(String locale) {
        if (mLanguages  != null) {
            for (Language eachLanguage : mLanguages) {
                if (eachLanguage.getLocale().toLowerCase().equals(locale.toLowerCase())) {
                    return eachLanguage;
                }
            }
        }
        return null;
    }

    /**
     * Updates every entry whose locale equals the argument's, and adds or removes the passed
     * language in the preferences' selected set once per match. Nothing changes when the
     * argument's locale is null.
     */
    public void setLanguageSelected(Language language, boolean selected) {
        for (int i = 0; i < mLanguages .size(); i++) {
            if(language.getLocale() != null
                    && mLanguages.get(i).getLocale() != null
                    && language.getLocale().equals(mLanguages.get(i).getLocale())) {
                mLanguages.get(i).setSelected(selected);
                if (selected) {
                    //add to preferences;
                    RedrawPreferences.getInstance().addSelectedLanguage(language);

                } else {
                    // remove from the preferences
                    RedrawPreferences.getInstance().removeLanguageSelected(language);

                }
            }
        }
    }

    /**
     * Loads lazily from preferences and falls back to an empty list, so it never returns null.
     */
    public List<Language> getLanguages() {
        if(mLanguages == null){
            mLanguages = RedrawPreferences.getInstance().getListOfLanguages();
        }
        if(mLanguages == null){
            mLanguages = new ArrayList<>();
        }
        return mLanguages;
    }

    /**
     * The stored current language is kept only while it is still enabled, compared by locale;
     * otherwise the first enabled language is used. For example, if the stored language is "fr_FR"
     * and the enabled list is [en_US, de_DE], the result is en_US.
     */
    public Language getSelectedLanguage() {
        mSelectedLanguage = RedrawPreferences.getInstance().getSelectedLang();
        if(!getSelectedLanguages().contains(mSelectedLanguage)) {
            mSelectedLanguage = getSelectedLanguages().get(0);
        }
        if(mSelectedLanguage == null) {
            mSelectedLanguage = getSelectedLanguages().get(0);
        }
        return mSelectedLanguage;
    }
    /**
     * Saves the choice to preferences before notifying each listener.
     */
    public void setSelectedLanguage(Language selectedLanguage) {
        mSelectedLanguage = selectedLanguage;
        RedrawPreferences.getInstance().setSelectedLang(mSelectedLanguage);
        for (Listener listener : mListeners) {
            listener.onSelectedLanguageChanged();
        }
    }

    @Override
    public void onPreferenceChanged(int keyId) {
        // Other preference keys are ignored.
        if(keyId == R.string.pref_key_languages_installed) {
            for (Listener listener : mListeners) {
                listener.onEnabledLanguageListChanged();
            }
        }
    }
}
