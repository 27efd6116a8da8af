// Stand-in for com.github.efung:searchgiphy, which no registry serves: the body of a search
// answer.
package com.github.efung.searchgiphy.model;

import java.util.List;

public class GiphyResponse {
    public List<ImagesMetadata> data;
}
