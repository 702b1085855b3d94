/*
 * Persists a Google account name and a resumable upload record (upload URL plus absolute file
 * path) in the private "nc2sdk" SharedPreferences file. Every write goes through commit, so each
 * call blocks until the change is stored. getYouTubeUploadInfo returns a record only when both
 * upload values are present and the stored path matches the given file. clearYouTubeUploadInfo
 * drops both upload keys and leaves the account name.
 */
package com.sybenex.sdk.community.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sybenex.sdk.community.youtube.model.YouTubeUploadInfo;

import java.io.File;

class Nc2YoutubePreferenceUtils {
    /**
     * Wipes every key in the "nc2sdk" file, including the account name and any keys written by
     * other code that shares this file.
     */
    public static void clear(Context context) {
        edit(context).clear().commit();
    }

    private static final String KEY_GOOGLE_ACCOUNT_NAME = "key_google_account_name";

    static void setGoogleAccountName(Context context, String name) {
        setString(context, KEY_GOOGLE_ACCOUNT_NAME, name);
    }

    static String getGoogleAccountName(Context context) {
        return getString(context, KEY_GOOGLE_ACCOUNT_NAME);
    }

    /**
     * 유튜브 업로드 링크
     */
    private static final String KEY_YOUTUBE_UPLOAD_URL = "key_youtube_upload_url";

    /**
     * 업로드 중인 file
     */
    private static final String KEY_YOUTUBE_UPLOAD_FILE_PATH = "key_youtube_upload_file_path";

    /**
     * When file is null only the URL is written, so a path left by an earlier upload stays stored
     * beside the new URL.
     */
    static void setYouTubeUploadInfo(Context context, String uploadUrl, File file) {
        setString(context, KEY_YOUTUBE_UPLOAD_URL, uploadUrl);
        if (file != null) {
            setString(context, KEY_YOUTUBE_UPLOAD_FILE_PATH, file.getAbsolutePath());
        }
    }

    /**
     * file must be non-null, because it is dereferenced once both stored values are present.
     * Example: stored path "/a/v.mp4" with a file at "/a/v.mp4" yields a record, while a file at
     * "/a/w.mp4" yields null.
     */
    static YouTubeUploadInfo getYouTubeUploadInfo(Context context, File file) {
        String uploadUrl = getString(context, KEY_YOUTUBE_UPLOAD_URL);
        String uploadFilePath = getString(context, KEY_YOUTUBE_UPLOAD_FILE_PATH);

        if (TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(uploadFilePath)) {
            return null;
        }

        if (!TextUtils.equals(file.getAbsolutePath(), uploadFilePath)) {
            return null;
        }

        YouTubeUploadInfo uploadInfo = new YouTubeUploadInfo();
        uploadInfo.setUploadUrl(uploadUrl);
        // The returned File is rebuilt from the stored path, not taken from the argument.
        uploadInfo.setFile(new File(uploadFilePath));

        return uploadInfo;
    }

    static void clearYouTubeUploadInfo(Context context) {
        remove(context, KEY_YOUTUBE_UPLOAD_URL);
        remove(context, KEY_YOUTUBE_UPLOAD_FILE_PATH);
    }

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences("nc2sdk", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(Context context) {
        return pref(context).edit();
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = edit(context);
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(Context context, String key) {
        // A missing key reads as null, which the emptiness check in getYouTubeUploadInfo treats as
        // absent.
        return pref(context).getString(key, null);
    }

    private static void remove(Context context, String key) {
        SharedPreferences.Editor editor = edit(context);
        editor.remove(key);
        editor.commit();
    }
}
