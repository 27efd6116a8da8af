package com.dramerio.redrawkeyboard.net;

import android.content.Context;

import com.dramerio.redrawkeyboard.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients for the store server, whose address is the store_server_url setting.
 * API calls go under "api/", DIRECT ones read files from the server root.
 */
public class NetService {

    public enum ApiType {
        API,
        DIRECT
    }

    public static Api getRestApi(ApiType type, Context context) {
        String baseUrl = context.getString(R.string.store_server_url);
        return new Retrofit.Builder()
                .baseUrl(type == ApiType.API ? baseUrl + "api/" : baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
}
