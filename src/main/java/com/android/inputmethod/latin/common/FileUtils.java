/*
 * Deletes a file tree depth first, children before their parent, because a directory must be empty
 * before delete can succeed.
 */
package com.android.inputmethod.latin.common;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the file, or the directory with everything in it. Returns whether it is gone.
     */
    public static boolean deleteRecursively(File path) {
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A path that was already absent also counts as success; a child that couldn't be removed
        // makes the parent's delete fail.
        return path.delete() || !path.exists();
    }
}
