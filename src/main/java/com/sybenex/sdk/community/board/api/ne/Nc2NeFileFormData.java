package com.sybenex.sdk.community.board.api.ne;

import okhttp3.MediaType;

/**
 * One file part of a multipart upload: the form field's name, the file's path and its type.
 */
public class Nc2NeFileFormData {
    public final String name;
    public final String fileName;
    public final MediaType mediaType;

    public Nc2NeFileFormData(String name, String fileName, MediaType mediaType) {
        this.name = name;
        this.fileName = fileName;
        this.mediaType = mediaType;
    }
}
