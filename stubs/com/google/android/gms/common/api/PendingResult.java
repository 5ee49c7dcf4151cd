// Stand-in for Google Play services' PendingResult: the answer of a call, waited for or delivered to a callback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    /**
     * Does the call's work on the calling thread; timeoutMillis bounds any waiting (0: none).
     */
    protected abstract R compute(long timeoutMillis);

    public R await(long time, TimeUnit unit) {
        return compute(unit.toMillis(time));
    }

    /**
     * The answer reaches the callback on the main thread, as with Play services.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Blocks the caller while computing, unlike Play services.
        final R result = compute(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
