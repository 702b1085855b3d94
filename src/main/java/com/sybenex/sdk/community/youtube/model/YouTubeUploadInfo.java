/*
 * A plain mutable holder that pairs a resumable upload URL with the file being uploaded. It does
 * no validation, so either value may be null.
 */
package com.sybenex.sdk.community.youtube.model;

import java.io.File;

public class YouTubeUploadInfo {

    /**
     * 현재 업로드 URL
     */
    String uploadUrl;

    /**
     * 업로드 방금 실행한 파일.
     */
    File file;

    public File getFile() {
        return file;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
