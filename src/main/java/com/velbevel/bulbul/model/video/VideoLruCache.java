/*
 * A process-wide singleton LRU cache that maps string keys to video search responses.
 */
package com.velbevel.bulbul.model.video;

import android.support.v4.util.LruCache;

public class VideoLruCache extends LruCache<String, VideoResponse> {

    private static VideoLruCache instance = null;

    /**
     * sizeOf is not overridden, so each entry counts as one and this limits the cache to 4,194,304
     * entries.
     */
    private static final int MAX_CACHE = 4*1024*1024;

    public static synchronized VideoLruCache getInstance() {
        if (instance == null) {
            instance = new VideoLruCache();
        }
        return instance;
    }

    private VideoLruCache() {
        super(MAX_CACHE);
    }


}
