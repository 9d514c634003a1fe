package app.reports;

import callback.ResultCallback;

/**
 * Hands an export's result to its callback; posted to the main looper.
 */
public final class ExportResultListener implements Runnable {
    public final ResultCallback callback;
    public final int code;
    public final Object value;

    public ExportResultListener(ResultCallback callback, int code, Object value) {
        this.callback = callback;
        this.code = code;
        this.value = value;
    }

    @Override
    public final void run() {
        callback.onResult(code, value);
    }
}
