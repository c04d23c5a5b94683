/*
 * Replacement for the okhttputils library (com.zhy:okhttputils), which the registry here does not
 * serve: the callback that OkHttpUtils' calls answer.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils, no onBefore or onAfter.
 */
public abstract class StringCallback {

    /** A failed request, or an answer whose status is not 2xx. */
    public abstract void onError(Call call, Exception e, int id);

    /** The body text of a 2xx answer. */
    public abstract void onResponse(String response, int id);
}
