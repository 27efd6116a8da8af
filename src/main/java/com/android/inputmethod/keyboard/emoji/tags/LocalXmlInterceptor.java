/*
 * Serves every request from the app's assets instead of the network; it never calls chain.proceed,
 * so no connection is made. The request path picks a file under content/, and its bytes are
 * wrapped in a synthetic HTTP 200 response labelled as XML.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LocalXmlInterceptor implements Interceptor {
    private static final String TAG = LocalXmlInterceptor.class.getSimpleName();

    Context mContext;

    public LocalXmlInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request req = chain.request();
        String method = req.method();
        URL url = req.url().url();

        // Builds a method-prefixed name for the debug log, e.g. GET /a/b.xml becomes GET_a_b.xml.
        String reqPath = method + url.getPath();
        String assetsPath = reqPath.replace("/", "_");
        Log.d(TAG, "Requested path: " + assetsPath);

        String query = req.url().query();
        String[] parametersArray = query != null ? query.split("=") : new String[0];
        Log.d(TAG, "parsedQuery = " + Arrays.toString(parametersArray));
        // For a request path of /a/b.xml this opens content/a/b.xml; a missing asset throws an
        // IOException out of intercept.
        String assetsName = "content" + url.getPath();
        InputStream is = mContext.getAssets().open(assetsName);
        Buffer mockedBody = new Buffer().readFrom(is);
        is.close();

        final MediaType jsonType = MediaType.parse("application/xml; charset=utf-8");
        // The body length is the buffered byte count, and the original request is attached to the
        // response.
        return new Response.Builder()
                .code(200)
                .request(chain.request())
                .protocol(Protocol.HTTP_1_0)
                .message("")
                .body(ResponseBody.create(jsonType, mockedBody.size(), mockedBody))
                .addHeader("content-type", jsonType.type() + "/" + jsonType.subtype())
                .build();

    }
}
