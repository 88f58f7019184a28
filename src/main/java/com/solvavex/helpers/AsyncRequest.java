/*
 * A unit of work that produces a response and that GenericTask runs in the background.
 */
package com.solvavex.helpers;

public interface AsyncRequest<TResponse> {
    TResponse execute();
}
