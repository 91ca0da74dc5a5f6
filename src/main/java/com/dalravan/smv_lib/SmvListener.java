/*
 * Callbacks through which SmvLib reports readiness, fatal errors and per-call results.
 */
package com.dalravan.smv_lib;

public interface SmvListener {
    void onReady(SmvLib smvLib);

    void onError(Error error);

    interface Callback {
        void onError();

        void onSuccess();
    }
}
