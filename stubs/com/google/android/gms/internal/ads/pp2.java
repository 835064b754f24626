// Stand-in for the ad SDK's internal error mapper (no ad service here): maps a throwable to the
// public ad error codes, 1 (invalid request) for an IllegalArgumentException, else 0 (internal).
package com.google.android.gms.internal.ads;

import v5.ErrorInfo;

public final class pp2 {
    public static ErrorInfo a(Throwable throwable) {
        if (throwable instanceof IllegalArgumentException) {
            return new ErrorInfo(1, "Invalid request.");
        }
        return new ErrorInfo(0, "Internal error.");
    }
}
