/*
 * Callback that asks for count items from an offset, optionally showing progress.
 */
package com.braletra.smacx.feed.listeners;

public interface NextBatchFetchListener {

    void fetchNextBatch(int offset, int count, boolean showLoadingProgress);
}
