/*
 * Names a font by its file name, with equality and hash taken from that name so that equal
 * descriptions match in lists and maps.
 */
package com.dramerio.redrawkeyboard.fonts;

import java.io.Serializable;

/**
 * A keyboard font: the file name of a downloaded font under the fonts directory, or DEFAULT
 * for the system typeface.
 */
public class FontDescription implements Serializable {

    private static final String DEFAULT_NAME = "default";

    public static final FontDescription DEFAULT = new FontDescription(DEFAULT_NAME);

    private final String mFileName;

    public FontDescription(String fileName) {
        mFileName = fileName;
    }

    public boolean isDefault() {
        // A null name also counts as the default.
        return mFileName == null || DEFAULT_NAME.equals(mFileName);
    }

    public String getFileName() {
        return mFileName;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns null into "null", so equals and hashCode need no null checks and
        // two null names are equal.
        return o instanceof FontDescription && String.valueOf(mFileName).equals(String.valueOf(((FontDescription) o).mFileName));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mFileName).hashCode();
    }
}
