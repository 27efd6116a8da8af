// Stand-in for com.github.efung:searchgiphy, which no registry serves: one rendition of a GIF
// (the fields the keyboard reads, filled by Moshi from the search server's JSON).
package com.github.efung.searchgiphy.model;

public class GiphyImage {
    public String url;
    public int width;
    public int height;
}
