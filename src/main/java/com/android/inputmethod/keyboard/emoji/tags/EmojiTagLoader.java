/*
 * Fetches emoji tag data through a Retrofit service whose HTTP client answers requests from
 * bundled assets via LocalXmlInterceptor. The constructor wires the interceptor, a Jackson
 * converter and the service. getLdml then performs a blocking call for the "en" data and returns
 * the parsed body.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class EmojiTagLoader {
    private static final String TAG = EmojiTagLoader.class.getSimpleName();
    protected EmojiTagsService mTagService;
    protected Context mContext;

    public EmojiTagLoader(Context context) {
        mContext = context;
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new LocalXmlInterceptor(mContext));

        // Unknown properties fail the parse and the root wrapper is unwrapped, so the asset must
        // match SpecificationLDML.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
                .configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://assets.content/")
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(httpClientBuilder.build())
                .build();
        mTagService = retrofit.create(EmojiTagsService.class);

    }

    public SpecificationLDML getLdml() {
        Call<SpecificationLDML> call = mTagService.getLdml("en");
        try {
            // execute blocks the calling thread; a missing asset or failed parse surfaces as an
            // IOException, which is logged and turned into null.
            return call.execute().body();
        } catch (IOException e) {
            Log.e(TAG, "getLdml", e);
            return null;
        }
    }
}
