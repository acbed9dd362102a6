/*
 * Receives an asset submission's result: the stream on success, a message on error.
 */
package com.braletra.smacx.listeners;

import com.braletra.smacx.app.model.StreamBean;

public interface SubmitAssetListener {
    void onSuccess(StreamBean stream);

    void onError(String msg);
}
