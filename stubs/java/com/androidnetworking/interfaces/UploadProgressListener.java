// Stand-in for Fast Android Networking (com.androidnetworking): told on the main thread how many bytes of an upload
// have been sent.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
