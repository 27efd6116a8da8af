/*
 * Declares a Retrofit call that fetches one language's annotation JSON, with the language code
 * placed into the ldml path.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The emoji annotations for a language, served from assets/content/ldml/ by LocalXmlInterceptor.
 */
public interface EmojiTagsService {
    @GET("ldml/{lang}.json")
    Call<SpecificationLDML> getLdml(@Path("lang") String lang);
}
