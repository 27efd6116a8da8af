/*
 * Public fields mirror one entry of the server's language list, and instances are ordered by
 * locale.
 */
package com.dramerio.redrawkeyboard.net;

import java.io.Serializable;

public class LanguageGoogleResponse implements Serializable, Comparable{

    public String short_name;
    public String id;
    public String rawChecksum;
    public String formatversion;
    public String description;
    public String url;
    public String filesize;
    public String locale;
    public String version;
    public String update;
    public String checksum;

    /**
     * Ascending by locale, for example "de" before "en". Both locales must be non-null.
     */
    @Override
    public int compareTo(Object another) {
        LanguageGoogleResponse temp = (LanguageGoogleResponse) another;
        if(temp.locale.compareTo(locale) > 0)
            return -1;
        if(temp.locale.compareTo(locale) < 0)
            return 1;
        return 0;
    }

}
