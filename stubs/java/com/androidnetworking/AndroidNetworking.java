// Stand-in for Fast Android Networking (com.androidnetworking): the entry point. It keeps the OkHttp client the
// app initialises and starts the request builders; the requests themselves run in ANRequest.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client = new OkHttpClient();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(ANRequest.GET, url, client, null, null);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(ANRequest.POST, url, client, null, null);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(ANRequest.UPLOAD, url, client, null, null);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(ANRequest.DOWNLOAD, url, client, dirPath, fileName);
    }
}
