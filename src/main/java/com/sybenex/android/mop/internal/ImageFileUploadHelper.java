/*
 * Checks an image given as a Uri or a File against an allowed-extension list and a byte limit,
 * then uploads it as a multipart request. checkBeforeImageFileUpload must return OK first. It
 * resolves whichever of mFile and mFileUri was not given, records the file name, and sets the flag
 * that sendImageFile requires; without that flag, the upload throws an exception carrying the last
 * stored result.
 */
package com.sybenex.android.mop.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageFileUploadHelper {
    private static final String TAG = "ImageFileUploadHelper";

    public static final short ERR_URI_IS_NULL = -1;
    public static final short ERR_FILE_PATH_IS_NULL = -2;
    public static final short ERR_FILE_IS_NULL = -3;
    public static final short ERR_FILE_NOT_EXIST = -4;
    public static final short ERR_INVALID_EXTENSION = -5;
    public static final short ERR_OVER_FILE_SIZE = -6;
    public static final short ERR_NOT_CHECK_BEFORE_FILE_UPLOAD = -7;
    public static final short OK = 0;

    /**
     * True when built from a File and false when built from a Uri. It chooses which of the two the
     * check derives from the other.
     */
    private boolean isFileInstance;

    private Uri mFileUri;
    private File mFile;
    private String mUploadUrl;
    private String mFilename;
    private String mSize;
    private String mExtensions;

    /**
     * Starts as ERR_NOT_CHECK_BEFORE_FILE_UPLOAD and becomes OK only when a check passes every
     * step.
     */
    private short mResultBeforeFileUpload = ERR_NOT_CHECK_BEFORE_FILE_UPLOAD;

    public ImageFileUploadHelper(Uri fileUri, String size, String extensions, String uploadUrl) {
        mFileUri = fileUri;
        isFileInstance = false;
        init(size, extensions, uploadUrl);
    }

    public ImageFileUploadHelper(File file, String size, String extensions, String uploadUrl) {
        mFile = file;
        isFileInstance = true;
        init(size, extensions, uploadUrl);
    }

    private void init(String size, String extensions, String uploadUrl) {
        mSize = size;
        mExtensions = extensions;
        // A null upload URL is stored as an empty string.
        mUploadUrl = uploadUrl == null ? "" : uploadUrl;
    }

    /**
     * 파일 첨부전 필요한 사전 점검을 하여 첨부 가능 여부를 판단한다.
     *
     * @return
     *      <pre>
     *       ImageFileUploadHelper.OK = 0;                // 적합성 체크 성공
     *       ImageFileUploadHelper.ERR_URI_IS_NULL = -1;
     *       ImageFileUploadHelper.ERR_FILE_PATH_IS_NULL = -2;
     *       ImageFileUploadHelper.ERR_FILE_IS_NULL = -3;
     *       ImageFileUploadHelper.ERR_FILE_NOT_EXIST = -4;
     *       ImageFileUploadHelper.ERR_INVALID_EXTENSION = -5;
     *       ImageFileUploadHelper.ERR_OVER_FILE_SIZE = -6;
     *       ImageFileUploadHelper.ERR_NOT_CHECK_BEFORE_FILE_UPLOAD = -7;
     *      </pre>
     */
    public short checkBeforeImageFileUpload() {

        if (!isFileInstance) {
            if (mFileUri == null) {
                LogUtils.w(TAG, "Uri is null");
                return ERR_URI_IS_NULL;
            }

            // A Uri must resolve to a local path; a null or empty path fails before any File is
            // created.
            String strPath = Utils.getRealPathFromUri(NcPlatformSdk.getApplicationContext(), mFileUri);
            if(TextUtils.isEmpty(strPath)) {
                LogUtils.w(TAG, "File path is null or empty");
                return ERR_FILE_PATH_IS_NULL;
            }
            mFile = new File(strPath);
        } else {
            mFileUri = Uri.fromFile(mFile);
            if (mFileUri == null) {
                LogUtils.w(TAG, "Uri is null");
                return ERR_URI_IS_NULL;
            }
        }

        if (mFile == null) {
            LogUtils.w(TAG, "File is null");
            return ERR_FILE_IS_NULL;
        } else if (!mFile.exists()) {
            LogUtils.w(TAG, "File is not exist");
            return ERR_FILE_NOT_EXIST;
        }

        mFilename = mFile.getName();
        LogUtils.d(TAG, "File Info[name=%s, size=%dbyte, mime_type=%s]", mFile.getName(), mFile.length(), Utils.getMimeType(mFile.getName()));

        String[] extensions = new String[] {};
        // The list is comma-separated and its entries are compared without trimming. An empty or
        // null list yields no entries, so every file then fails the extension check.
        if(!TextUtils.isEmpty(mExtensions)) { extensions = mExtensions.split(","); }

        boolean isInclude = false;
        for(String extension : extensions) {
            // Both sides are lowercased and matched as a suffix, so with "jpg,png" the name
            // photo.PNG passes.
            if(mFile.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                isInclude = true;
                break;
            }
        }

        if(!isInclude) { return ERR_INVALID_EXTENSION; }

        long fileSize = this.getFileSize();
        // The limit is inclusive: with a size of "1048576", a 1048576-byte file passes and one
        // byte more fails.
        if (mFile.length() > fileSize) { return ERR_OVER_FILE_SIZE; }

        mResultBeforeFileUpload = OK;
        return mResultBeforeFileUpload;
    }

    public String getExtensions() {
        return mExtensions;
    }

    public long getFileSize() {
        // mSize must be a decimal byte count; Long.parseLong throws NumberFormatException for null
        // or non-numeric text.
        return Long.parseLong(mSize);
    }

    public void sendImageFile(MultiPartClient.IResponseHandler handler) throws Exception {
        if (mResultBeforeFileUpload != OK ) { throw new Exception("Make sure to perform a check before sending the file. ("+mResultBeforeFileUpload+")"); }

        Map<String, Uri> fileParams = new HashMap<>();
        // The file goes under the attachment key, and attachment_filename carries the name
        // recorded by the check.
        fileParams.put("attachment", mFileUri);

        Map<String, String> strParams = new HashMap<>();
        strParams.put("json", "true");
        strParams.put("attachment_filename", mFilename);

        // The string parameters are both appended to the URL and passed again as form parameters.
        MultiPartClient.executeMultiPartRequest(Utils.addParameterToUrl(mUploadUrl, strParams), null, strParams, fileParams, handler);
    }

}
