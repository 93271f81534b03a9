// Stand-in for Fast Android Networking (com.androidnetworking): told on the main thread when a download has been
// written to its file, or of the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
