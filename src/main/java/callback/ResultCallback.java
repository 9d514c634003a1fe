package callback;

/**
 * Receives an export's result on the main thread: code 0 carries the written File, 1 the Exception.
 */
public interface ResultCallback {
    void onResult(int code, Object value);
}
