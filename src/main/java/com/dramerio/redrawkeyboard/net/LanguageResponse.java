/*
 * Language entry with id, name, dictionary and locale, ordered by name.
 */
package com.dramerio.redrawkeyboard.net;

import java.io.Serializable;

public class LanguageResponse implements Serializable, Comparable {

    public int id;
    public String name;
    public String dictionary;
    public String locale;

    /**
     * Ascending by name, and equal names give 0.
     */
    @Override
    public int compareTo(Object another) {
        LanguageResponse temp = (LanguageResponse) another;
        if(temp.name.compareTo(name) > 0)
            return -1;
        if(temp.name.compareTo(name) < 0)
            return 1;
        return 0;
    }
}
