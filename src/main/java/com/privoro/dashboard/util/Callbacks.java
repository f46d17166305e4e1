package com.privoro.dashboard.util;

/**
 * A final holder of callback types, with no members of its own.
 */
public final class Callbacks {
    /**
     * Receives the result of an asynchronous operation, or the exception that ended it; exactly one
     * of the two is non-null.
     */
    public interface ResultCallback<T> {
        void onResult(T result, Exception e);
    }
}
