// Stand-in for Fast Android Networking (com.androidnetworking): the error a listener's onError receives
// (HTTP error status, an answer that is not a JSON object, or an I/O failure). The app only prints it.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
