// Stand-in for com.github.efung:searchgiphy, which no registry serves: the content rating sent
// as the "rating" query parameter.
package com.github.efung.searchgiphy.model;

public enum Rating {
    RATING_Y("y"), RATING_G("g"), RATING_PG("pg"), RATING_PG13("pg-13"), RATING_R("r");

    private final String mValue;

    Rating(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
