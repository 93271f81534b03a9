// Stand-in for Fast Android Networking (com.androidnetworking): a request and its builder. The request goes
// through OkHttp on OkHttp's own threads (form body for post, multipart for upload, the answer written to a file
// for download); the listeners are called on the main thread. An answer that parses as a JSON object reaches
// onResponse; an HTTP error status, any other answer or an I/O failure reaches onError. pending() counts the
// requests whose answer has not yet been handed to the main thread, so that the host can wait for them.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

public class ANRequest {

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int UPLOAD = 2;
    public static final int DOWNLOAD = 3;

    private static final AtomicInteger pending = new AtomicInteger();

    private final Builder b;
    private UploadProgressListener uploadProgressListener;

    public static int pending() {
        return pending.get();
    }

    private ANRequest(Builder builder) {
        b = builder;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMainThread(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    if (!response.isSuccessful()) {
                        // The library reports a failed status through ANError's own error code and
                        // error body. Here the status and body reach the listener only as text in
                        // the cause's message.
                        throw new IOException("HTTP " + response.code() + ": " + text);
                    }
                    JSONObject json = new JSONObject(text);
                    onMainThread(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    onMainThread(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    public void startDownload(final DownloadListener listener) {
        send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMainThread(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(b.dirPath);
                    dir.mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, b.fileName)))) {
                        sink.writeAll(body.source());
                    }
                    onMainThread(listener::onDownloadComplete);
                } catch (IOException e) {
                    onMainThread(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    private void send(final Callback answer) {
        pending.incrementAndGet();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    answer.onFailure(call, e);
                } finally {
                    pending.decrementAndGet();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    answer.onResponse(call, response);
                } finally {
                    pending.decrementAndGet();
                }
            }
        };
        Call call;
        try {
            call = b.client.newCall(request());
        } catch (IllegalArgumentException e) { // a URL OkHttp cannot read
            callback.onFailure(null, new IOException(e));
            return;
        }
        call.enqueue(callback);
    }

    private Request request() {
        Request.Builder request = new Request.Builder().url(b.url);
        if (b.method == POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : b.bodyParameters.entrySet()) {
                if (p.getValue() != null) {
                    form.add(p.getKey(), p.getValue());
                }
            }
            request.post(form.build());
        } else if (b.method == UPLOAD) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : b.multipartParameters.entrySet()) {
                if (p.getValue() != null) {
                    multipart.addFormDataPart(p.getKey(), p.getValue());
                }
            }
            for (Map.Entry<String, File> f : b.multipartFiles.entrySet()) {
                multipart.addFormDataPart(f.getKey(), f.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            RequestBody body = multipart.build();
            request.post(uploadProgressListener == null ? body : withProgress(body));
        }
        return request.build();
    }

    // Sends the body in 8 KB pieces and reports the bytes sent after each one.
    private RequestBody withProgress(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                final long total = buffer.size();
                long sent = 0;
                while (sent < total) {
                    long n = Math.min(8192, total - sent);
                    sink.write(buffer, n);
                    sink.flush();
                    sent += n;
                    final long done = sent;
                    onMainThread(() -> uploadProgressListener.onProgress(done, total));
                }
            }
        };
    }

    private static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * One builder serves all four kinds of request here. The library has a separate builder class
     * for get, post, multipart upload and download.
     */
    public static class Builder {
        final int method;
        final String url;
        OkHttpClient client;
        final String dirPath;
        final String fileName;
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        final Map<String, String> multipartParameters = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();

        public Builder(int method, String url, OkHttpClient client, String dirPath, String fileName) {
            this.method = method;
            this.url = url;
            this.client = client;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            multipartParameters.put(key, value);
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        /**
         * The priority is dropped here. The library uses it to order the requests waiting in its
         * queue.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return this;
        }

        /**
         * Ignored here. The library uses this threshold to refuse cancelling a request that has
         * already passed that share of its transfer.
         */
        public Builder setPercentageThresholdForCancelling(int percentage) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
