/*
 * Receives a request's result, which GenericTask delivers on the main thread.
 */
package com.solvavex.helpers;

public interface AsyncCallback<TResponse> {
    void onFinish(TResponse response);
}
