/*
 * Immutable pair of a relative path and text, Serializable so it can be passed whole in a Bundle
 * or a stream.
 */
package com.minonix.rml;

import java.io.Serializable;

/**
 * A file of the config center's rml folder: its relative path and its text.
 */
public class RMLObject implements Serializable {

    private String path;
    private String content;

    public RMLObject(String path, String content) {
        this.path = path;
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }
}
