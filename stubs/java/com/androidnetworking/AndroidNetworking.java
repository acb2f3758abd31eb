// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry here serves:
// only the members that this app calls, on OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Unlike the library, initialize here ignores the context and sets up no cache.
 */
public class AndroidNetworking {
    public static OkHttpClient client = new OkHttpClient();

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
