// Stand-in for Google Play services: the result of a call, here known at once, so await() just
// returns it.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
