package com.dramerio.redrawkeyboard.sounds;

import java.io.File;
import java.io.Serializable;

/**
 * A key sound: the path of a downloaded sound file, or DEFAULT for the built-in click.
 */
public class SoundDescription implements Serializable {

    private static final String DEFAULT_PATH = "default";

    public static final SoundDescription DEFAULT = new SoundDescription(DEFAULT_PATH);

    private final String mPath;

    public SoundDescription(String path) {
        mPath = path;
    }

    public boolean isDefault() {
        return mPath == null || DEFAULT_PATH.equals(mPath);
    }

    public String getPath() {
        return mPath;
    }

    /** The file name part of the path. */
    public String getFileFromPath() {
        return mPath == null ? null : new File(mPath).getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SoundDescription && String.valueOf(mPath).equals(String.valueOf(((SoundDescription) o).mPath));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mPath).hashCode();
    }
}
