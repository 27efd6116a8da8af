/*
 * Jackson binding for the annotation JSON, from the annotations object down to each emoji and its
 * tag words.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

/**
 * The CLDR (LDML) emoji annotations: for each emoji, the words (tags) it stands for. Read by
 * EmojiTagLoader from the assets as {"ldml": {"annotations": {"annotation": [{"emoji": ..,
 * "tags": [..]}, ..]}}}.
 */
@JsonRootName("ldml")
public class SpecificationLDML {
    @JsonProperty("annotations")
    public Annotations mAnnotations;

    public static class Annotations {
        @JsonProperty("annotation")
        public List<EmojiInfo> list = new ArrayList<>();

        public static class EmojiInfo {
            @JsonProperty("emoji")
            private String mEmoji;
            @JsonProperty("tags")
            private List<String> mTags = new ArrayList<>();

            public String getEmoji() {
                return mEmoji;
            }

            public List<String> getTags() {
                return mTags;
            }
        }
    }
}
