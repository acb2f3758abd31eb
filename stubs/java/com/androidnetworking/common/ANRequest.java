// Stand-in for com.androidnetworking.common.ANRequest (see AndroidNetworking.java): a form-encoded POST
// whose JSON answer, or error, reaches the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a form-encoded POST and enqueues it on AndroidNetworking.client, posting the parsed
 * answer or an ANError to the main looper. Unlike the library, setPriority is ignored here, setTag
 * only tags the OkHttp request, and a non-2xx answer's code survives only as message text while
 * its body is dropped.
 */
public class ANRequest {
    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(JSONObject::new, listener::onResponse, listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        send(JSONArray::new, listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String body) throws JSONException;
    }

    private <T> void send(Parser<T> parser, Consumer<T> onResponse, Consumer<ANError> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        AndroidNetworking.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> onError.accept(new ANError("connectionError: " + e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    main.post(() -> onError.accept(new ANError("responseFromServerError: HTTP " + response.code())));
                    return;
                }
                try {
                    T parsed = parser.parse(body);
                    main.post(() -> onResponse.accept(parsed));
                } catch (JSONException e) {
                    main.post(() -> onError.accept(new ANError("parseError: " + e.getMessage())));
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final Request.Builder request;
        private final FormBody.Builder body = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            body.add(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.post(body.build()).build());
        }
    }
}
