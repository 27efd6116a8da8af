/*
 * Turns a Serializable object into a single-line Base64 string and back, returning null instead of
 * throwing when either direction fails.
 */
package com.dramerio.redrawkeyboard.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in preferences: Java serialization, then Base64 text.
 */
public class RedrawUtils {

    public static String objectToString(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer into the byte array; reading the array
            // before that could miss the tail of the object.
            out.close();
            // NO_WRAP keeps the text on one line; stringToObject decodes with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null when the text is not a stored object (or its class has changed). */
    public static Object stringToObject(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object o = in.readObject();
            in.close();
            return o;
        } catch (Exception e) {
            return null;
        }
    }
}
