/*
 * Gson fills these fields from the reply. A missing key leaves false or null, so isSuccess is
 * false for a body without success.
 */
package com.velbevel.bulbul.model.video;

import com.google.gson.JsonArray;

/**
 * Reply of POST /search/asset: {"success":true,"result":[asset, ...]}. The assets are kept as
 * JSON so that AssetsParser, which reads the stream's assets, reads them too.
 */
public class VideoResponse {

    private boolean success;

    private JsonArray result;

    public boolean isSuccess() {
        return success;
    }

    public JsonArray getResult() {
        return result;
    }
}
