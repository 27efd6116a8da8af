// Stand-in for com.github.efung:searchgiphy, which no registry serves: the Retrofit interface
// of the GIF search endpoint (answered here by the local search server stand-in).
package com.github.efung.searchgiphy.service;

import com.github.efung.searchgiphy.model.GiphyResponse;
import com.github.efung.searchgiphy.model.Rating;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiphyService {
    @GET("v1/gifs/search")
    Call<GiphyResponse> searchGifs(@Query("q") String query, @Query("limit") Integer limit,
                                   @Query("offset") Integer offset, @Query("rating") Rating rating,
                                   @Query("lang") String lang);
}
