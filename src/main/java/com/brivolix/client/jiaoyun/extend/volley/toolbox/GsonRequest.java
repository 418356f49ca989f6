/*
 * A Volley request that sends a map of string parameters and turns the reply body into an object
 * of the given class with Gson. The parsed object goes to the listener, and charset or JSON
 * failures reach the error listener as a ParseError.
 */
package com.brivolix.client.jiaoyun.extend.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that sends its params as a form body and parses the reply with Gson into T.
 */
public class GsonRequest<T> extends Request<T> {

    private static final String GSON_TAG = "APP_GSON";

    private final Gson gson = new Gson();
    private final Class<T> type;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> type, Map<String, String> headers,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without custom headers, Volley's own default headers are used.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes a non-empty map as the request body; a null or empty map sends no
        // body.
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when none is
            // named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtils.log(GSON_TAG, json);
            // The cache headers let Volley's cache keep the entry. An empty body makes Gson return
            // null, which is delivered as a successful null result.
            return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread with the parsed object.
        listener.onResponse(response);
    }
}
