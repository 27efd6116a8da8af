// Stand-in for com.github.efung:searchgiphy, which no registry serves: adds the api_key query
// parameter to every request.
package com.github.efung.searchgiphy.service;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyQueryParamInterceptor implements Interceptor {
    private final String mApiKey;

    public ApiKeyQueryParamInterceptor(String apiKey) {
        mApiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final HttpUrl url = request.url().newBuilder().addQueryParameter("api_key", mApiKey).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
