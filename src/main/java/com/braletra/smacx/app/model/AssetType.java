/*
 * The three kinds a cue or asset can have.
 */
package com.braletra.smacx.app.model;

/**
 * Type of a cue or asset. The parsers upper-case the server's "type" value and keep it only when
 * it equals one of these names.
 */
public enum AssetType {
    POLL, IMAGE, TEXT;
}
