// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves.
package com.dramerio.tmelib.internal.advertising;

public class TMEAdsException extends Exception {
    public TMEAdsException(String message) {
        super(message);
    }
}
