package com.dramerio.tmelib;

/**
 * Receives the result of an asynchronous library request, on the main thread.
 */
public interface TmeResultCallback<T> {
    /**
     * Called once per request. The result may be null where the request says so.
     */
    void onResult(T result);
}
