/*
 * Callback pair that reports either an error text or a response text.
 */
package com.app.utechtechnology.listeners;

public interface DBResponse {
    void onError(String error);

    void onSuccess(String response);
}
