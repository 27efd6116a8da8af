// Stand-in for com.github.efung:searchgiphy, which no registry serves: one search result and
// its renditions.
package com.github.efung.searchgiphy.model;

public class ImagesMetadata {
    public String id;
    public String title;
    public Images images;

    public static class Images {
        public GiphyImage original;
        public GiphyImage fixed_height_small;
    }
}
