package com.renvebex.simpleluach.common.tools;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for the app's server and the outside JSON services. No params is a GET; a Map or a
 * List of BasicNameValuePair is a form-encoded POST; a JSONObject is a JSON POST. Every reply is
 * JSON. Any failure (network, non-2xx status, bad JSON) gives null. Holds no state, so one instance
 * may serve several threads. When the system property "simpleluach.server" is set (e.g.
 * "http://127.0.0.1:8080"), it replaces the scheme and host of every URL; path and query stay.
 */
public class JSONParser {
    private static final String TAG = "JSONParser";
    public static final String SERVER_PROPERTY = "simpleluach.server";
    private static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    public JSONParser() {
    }

    public JSONObject getJSONFromUrl(String url) {
        return toJSON(request(url, null, null));
    }

    public JSONObject getJSONFromUrl(String url, List<BasicNameValuePair> params) {
        return toJSON(request(url, FORM, encode(params)));
    }

    public JSONObject getJSONFromUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        return toJSON(request(url, FORM, sb.toString()));
    }

    public JSONObject getJSONFromUrl(String url, JSONObject json) {
        return toJSON(request(url, JSON, json.toString()));
    }

    /**
     * The reply body (read whole) as a stream, or null on failure.
     */
    public InputStream getJSONFromUrlInputStream(String url, List<BasicNameValuePair> params) {
        byte[] body = request(url, FORM, encode(params));
        return body == null ? null : new ByteArrayInputStream(body);
    }

    /**
     * True when a GET of the URL answers HTTP 200.
     */
    public boolean connectionIsAlive(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.d(TAG, "no connection: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The URL with scheme and host taken from the "simpleluach.server" property, when set.
     */
    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }

    /**
     * GET when body is null, else POST of body with the given content type. The reply body, or
     * null on any failure or a status outside 2xx.
     */
    private byte[] request(String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                Log.e(TAG, "HTTP " + code + " from " + url);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = is.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            is.close();
            return buf.toByteArray();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static JSONObject toJSON(byte[] body) {
        if (body == null) return null;
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.e(TAG, "bad JSON reply: " + e.getMessage());
            return null;
        }
    }

    private static String encode(List<BasicNameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (BasicNameValuePair p : params) {
                append(sb, p.first, p.second);
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        try {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
