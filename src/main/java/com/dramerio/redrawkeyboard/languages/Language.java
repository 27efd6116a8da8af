/*
 * Holds one keyboard language: its display name, short name, locale, dictionary URL, and selected
 * and downloaded flags. It can be built from a server response, rebuilt from a Parcel, or created
 * from explicit values. Every constructor and setName reject an empty name. Equality looks only at
 * the locale, so list lookups such as contains match languages by locale. Sorting puts selected
 * languages first and then orders by name.
 */
package com.dramerio.redrawkeyboard.languages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;

import java.io.Serializable;

/*
data class that represent an available language in applications
*/
public class Language implements Comparable<Language> , Parcelable , Serializable {

    private String mName;
    private String mId;
    /**
     * Locale is the only field equals compares, so it acts as the identity of a language in lists.
     */
    private String mLocale;
    private String mDicUrl;
    private String mShortName;
    private boolean mIsSelected;
    private boolean mIsDownloaded;

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, locale, dictionary
     * URL, downloaded byte, selected byte, short name. Changing one order without the other shifts
     * every later field. Throws IllegalArgumentException when the name read back is null or empty.
     */
    public Language(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mLocale = in.readString();
        mDicUrl = in.readString();
        // Any nonzero byte reads as true, and the writer only emits 1 or 0.
        mIsDownloaded = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;
        mShortName = in.readString();
        if(TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Lets Android rebuild single languages and arrays of them from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mLocale);
        dest.writeString(mDicUrl);
        dest.writeByte((byte)(mIsDownloaded ? 1 : 0));
        dest.writeByte((byte)(mIsSelected ? 1 : 0));
        dest.writeString(mShortName);
    }

    /**
     * The response's description becomes the display name and short_name the short name, while
     * selected and downloaded start false. An empty description throws.
     */
    public Language(LanguageGoogleResponse languageGoogleResponse) {
        mId = languageGoogleResponse.id;
        mName = languageGoogleResponse.description;
        mLocale = languageGoogleResponse.locale;
        mDicUrl = languageGoogleResponse.url;
        mShortName = languageGoogleResponse.short_name;
        if(TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Id and dictionary URL stay null here, so isDicAvailable holds only when the locale starts
     * with "en".
     */
    public Language(String name, String shortName, String locale, boolean isSelected, boolean isDownloaded) {
        mName = name;
        mShortName = shortName;
        mIsSelected = isSelected;
        mIsDownloaded = isDownloaded;
        mLocale = locale;
        if(TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    public String getShortName() {
        // Falls back to the full name only when no short name is set. For example, name "Deutsch"
        // with a null short name returns "Deutsch", but an empty short name is returned as it is.
        return mShortName == null ? mName : mShortName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if(TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        mName = name;
    }

    /**
     * English locales count as having a dictionary whatever the URL, while others need a non-empty
     * URL. For example, "en_US" with a null URL gives true, and "de_DE" with "" gives false.
     */
    public boolean isDicAvailable() {
        if (mLocale != null &&
                mLocale.startsWith("en"))
            return true;
        return mDicUrl != null && !mDicUrl.equals("");

    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setDownloaded(boolean isDownloaded) {
        mIsDownloaded = isDownloaded;
    }

    /**
     * Two languages are equal when the argument's locale is non-null and equals this one's. Names,
     * flags and URLs are ignored, and an argument with a null locale is never equal.
     */
    @Override
    public boolean equals(Object lang) {
        if (lang == null)
            return false;

        Language temp = (Language) lang;
        if (temp.getLocale() == null) {
            return false;
        }
        if (temp.getLocale().equals(mLocale))
            return true;
        else
            return false;
    }

    /**
     * Selected languages sort before unselected ones, and within the same state the order is
     * case-sensitive String order by name. For example, a selected "Zulu" comes before an
     * unselected "Arabic".
     */
    @Override
    public int compareTo(Language another) {
        if(mIsSelected && !another.mIsSelected) {
            return -1;
        } else if(!mIsSelected && another.mIsSelected) {
            return 1;
        } else {
            return mName.compareTo(another.mName);
        }
    }

    public void toggleSelected() {
        mIsSelected = !mIsSelected;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }
}
