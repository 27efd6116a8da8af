package com.dramerio.redrawkeyboard.net;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The store server's calls. Likes go to the API (NetService.ApiType.API); the languages list is
 * a plain file on the server (NetService.ApiType.DIRECT).
 */
public interface Api {

    /** Answers the item's new like count. */
    @POST("items/{id}/like")
    Call<String> likeTheme(@Path("id") int id, @Query("device") String deviceId);

    /** Answers the item's new like count. */
    @POST("items/{id}/unlike")
    Call<String> unlikeTheme(@Path("id") int id, @Query("device") String deviceId);

    @GET("languages/languages.json")
    Call<List<LanguageGoogleResponse>> getGoogleLanguages();
}
