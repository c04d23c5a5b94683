/*
 * Replacement for the okhttputils library (com.zhy:okhttputils), which the registry here does not
 * serve. It holds only what this library calls and hands the work on to okhttp3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /** A form post, filled with addParams. */
    public static RequestBuilder post() {
        return new RequestBuilder(false);
    }

    /** A post of text, filled with content and mediaType. */
    public static RequestBuilder postString() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();
        private final boolean text;
        private String content = "";
        private MediaType mediaType;

        private RequestBuilder(boolean text) {
            this.text = text;
        }

        public RequestBuilder url(String url) {
            request.url(url);
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public RequestBuilder addParams(String name, String value) {
            form.add(name, value);
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            // Without mediaType a text post here goes out with no Content-Type, unlike
            // okhttputils, which falls back to plain text.
            RequestBody body = text ? RequestBody.create(mediaType, content) : form.build();
            return new RequestCall(client.newCall(request.post(body).build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        private RequestCall(Call call) {
            this.call = call;
        }

        /** Sends the request on okhttp's threads; a null callback still sends it. */
        public void execute(final StringCallback callback) {
            // onError and onResponse run on okhttp's worker thread here, whereas okhttputils hands
            // them to the Android main thread, so any UI work done in them needs its own hand-off.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onError(call, e, 0);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody body = response.body()) {
                        if (callback == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            callback.onResponse(body.string(), 0);
                        } else {
                            callback.onError(call, new IOException("HTTP " + response.code()), 0);
                        }
                    }
                }
            });
        }
    }
}
