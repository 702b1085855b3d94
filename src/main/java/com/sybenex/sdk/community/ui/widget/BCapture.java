/*
 * Captures an activity's content area as a JPEG in the external cache, moves files into shared
 * external storage, and uploads images to a board file server. Capture renders the view's drawing
 * cache. The asynchronous form writes the file on a new thread and reports back on the main thread
 * through CommunityBoard's handler. uploadImage first fetches an upload token, then on a worker
 * thread copies and recompresses the images with copyFiles and uploads those copies. It reports
 * start, progress, result or failure to its callback.
 */
package com.sybenex.sdk.community.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Nc2NeProgressListener;
import com.sybenex.sdk.community.ui.iu.utils.IUIOUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BCapture {

    private static final String TAG = BCapture.class.getSimpleName();

    /**
     * 화면 캡쳐 결과 콜백 인터페이스
     */
    public interface OnCapturedCallback {
        /**
         * bitmap and path are both null when no view was given; otherwise path names the JPEG that
         * the capture attempted to write.
         */
        void onCapturedImage(Bitmap bitmap, String path);
    }

    /**
     * 이미지 업로드 콜백 인터페이스
     */
    public interface OnUploadImageCallback {
        /**
         * 업로드 시작 전 호출
         */
        void onPreUpload();

        /**
         * 업로드 진행율 반환
         *
         * @param percent 업로드 진행율
         */
        void onProgressUpload(int percent);

        /**
         * 업로드 마무리
         *
         * @param fileUploadResult 업로드 결과에 대한 파일 정보
         */
        void onPostUpload(final Nc2FileServer.FileUploadResult fileUploadResult);

        /**
         * Called when the token request fails or when copying a source image fails.
         */
        void onFailUpload();
    }

    /**
     * 화면 캡쳐
     */
    public static void captureImage(final Activity activity, final OnCapturedCallback callback) {
        // A null callback ends the call at once, with no capture and no file.
        if (callback == null) {
            return;
        }
        // android.R.id.content is the frame holding the activity's own layout rather than the
        // whole decor view.
        final View v1 = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        v1.destroyDrawingCache();
        captureImage(v1, callback);
    }

    /**
     * 화면 캡쳐
     *
     * @param view 캡쳐할 뷰
     */
    public static void captureImage(final View view, final OnCapturedCallback callback) {
        if (view == null) {
            // With no view the callback still fires once, with both arguments null.
            callback.onCapturedImage(null, null);
            return;
        }
        // Dropping the old cache makes buildDrawingCache render the view as it is now instead of
        // reusing an earlier image.
        view.destroyDrawingCache();
        final File cacheDir = view.getContext().getExternalCacheDir();
        // The cache is built on the calling thread; the worker thread below only reads the
        // finished bitmap.
        view.buildDrawingCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = view.getDrawingCache();
                // Files are named by the current time in milliseconds, for example
                // 1600000000000.jpg.
                final File dst = new File(cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(dst)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                } catch (FileNotFoundException e) {
                    CLog.e(TAG, "FileNotFoundException dst : %s", dst.getPath());
                } catch (IOException e) {
                    CLog.e(TAG, e);
                }
                // The callback is posted once the write attempt ends, whatever its outcome, and
                // always runs on the main thread.
                CommunityBoard.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCapturedImage(bitmap, dst.getAbsolutePath());
                    }
                });

            }
        }).start();
    }

    /**
     * 화면 캡쳐
     *
     * @return 캡쳐된 파일 패스
     */
    public static String captureImageSync(final Activity activity) {
        // Same capture and JPEG quality as the asynchronous form, but done on the caller's thread;
        // it returns once the write has been attempted.
        final View v1 = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        v1.destroyDrawingCache();
        if (v1 == null) {
            return null;
        }
        final File cacheDir = activity.getExternalCacheDir();
        v1.buildDrawingCache();
        final Bitmap bitmap = v1.getDrawingCache();

        final File dst = new File(cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (FileNotFoundException e) {
            CLog.e(TAG, "FileNotFoundException dst : %s", dst.getPath());
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
        // The path is returned even when the write threw and the error was only logged.
        return dst.getAbsolutePath();
    }

    /**
     * Copies each source into the private "image_cache" directory under its own file name, in a
     * sub-folder per position, so sources with the same name do not overwrite one another. Results
     * keep the input order.
     */
    private static String[] copyFiles(final Context context, final String ... srcPaths) {
        // One slot per source, filled in input order.
        String[] results = new String[srcPaths.length];
        // 이미지 파일을 이미지 캐시 폴더로 복사 처리
        File cameraImageFolder = context.getDir("image_cache", Context.MODE_PRIVATE);
        int i = 0;
        for (String srcPath : srcPaths) {
            File srcFile = new File(srcPath);
            String filename = srcFile.getName();
            // Folder names are the source's position, for example two sources named x.jpg go to
            // image_cache/0/x.jpg and image_cache/1/x.jpg.
            File dir = new File(cameraImageFolder, String.valueOf(i));
            dir.mkdirs();
            final File tempFile = new File(dir, filename);

            // 파일 복사
            results[i] = tempFile.getAbsolutePath();
            // The path is recorded before copying, so if the resize later fails the slot still
            // names the plain copy.
            i++;
            FileOutputStream out = null;
            // copied separates two failures. A failed copy abandons the whole batch by returning
            // null, while a failed resize keeps the unresized copy and moves on.
            boolean copied = false;
            try {
                IUIOUtil.copy(context, srcFile, tempFile);
                copied = true;

                // 리사이즈 처리
                Bitmap bitmap = IUUtil.getResizedBitmapFromFile(context, new File(srcPath));
                final Integer[] imageSize = new Integer[] { bitmap.getWidth(), bitmap.getHeight() };
                // The resized bitmap, decoded from the original source, replaces the copy as a
                // JPEG at quality 70.
                out = new FileOutputStream(tempFile); // 기존 파일 덮어씌옴
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                // recycle frees the pixel memory before the next file is decoded; System.gc only
                // requests a collection.
                bitmap.recycle();
                System.gc();
            } catch (IOException e) {
                CLog.e(TAG, e);
                if (!copied) {
                    return null;
                }
            } finally {
                // The stream is opened only after a successful copy and decode, so it may still be
                // null here.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        CLog.e(TAG, e);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Copies srcPath to <external storage>/<fileCategory>/<game name or "SYBENEX">/<millis>_<name>
     * and then deletes the source. Returns null on IOException.
     */
    public static String moveFile(Activity activity, String srcPath, String fileCategory) {
        try {

            // The category folder and the game folder inside it are each created with mkdir, one
            // level per call; each result is only logged.
            File defaultFolder = new File(Environment.getExternalStorageDirectory() + "/" + fileCategory);
            if (!defaultFolder.exists()) {
                CLog.e(TAG, "Created new folder: " + defaultFolder.mkdir());
            }

            // The folder is named after the game, or a fixed default when the game name is empty.
            File gameFolder = new File(new StringBuffer().append(Environment.getExternalStorageDirectory()).append("/").append(fileCategory).append("/").append(
                    !TextUtils.isEmpty(RuntimeEnvironment.getGameName()) ? RuntimeEnvironment.getGameName() : "SYBENEX").toString());
            if (!gameFolder.exists()) {
                CLog.e(TAG, "Created new folder: " + gameFolder.mkdir());
            }

            File srcFile = new File(srcPath);
            // The current milliseconds go before the source name, for example shot.jpg becomes
            // 1600000000000_shot.jpg in the game folder.
            File dstFile = new File(String.format("%s/%s_%s", gameFolder.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), srcFile.getName()));
            IUIOUtil.copy(activity, srcFile, dstFile);

            // The source is deleted only after copy returns; an IOException skips the delete and
            // the method returns null.
            srcFile.delete();
            // The scan makes the new file visible to media apps; both callback methods are empty,
            // so nothing waits for it.
            MediaScannerConnection.scanFile(
                    activity,
                    new String[] { dstFile.getAbsolutePath() },
                    null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return dstFile.getAbsolutePath();
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
        return null;
    }

    /**
     * onPreUpload fires on the caller's thread before the token request; every callback call is
     * guarded because callback may be null.
     */
    public static void uploadImage(final Context context, String group_id, String topic_id, final OnUploadImageCallback callback, final String ...captureImagePaths) {
        if (callback != null) {
            callback.onPreUpload();
        }
        Nc2FileServer.Token.Board.get(group_id, topic_id, new Nc2ApiCallback<Nc2FileServer.Token>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2FileServer.Token> response) {
                // Without a token nothing is copied or uploaded.
                if (!response.isSuccess()) {
                    if (callback != null) {
                        callback.onFailUpload();
                    }
                    return;
                }
                final Nc2FileServer.Token token = response.result;
                // Copying, resizing and uploading run on a new thread so the token callback
                // returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String[] filepaths = copyFiles(context, captureImagePaths);
                        if (filepaths == null) {
                            if (callback != null) {
                                callback.onFailUpload();
                            }
                            return;
                        }
                        // The result is used as soon as this call returns, so the upload finishes
                        // on this worker thread. Progress percentages are forwarded unchanged,
                        // without a switch to the main thread here.
                        final Nc2FileServer.FileUploadResult fileUploadResults = Nc2FileServer.uploadImageFile(
                                token.uploadUrl,
                                false,
                                new Nc2NeProgressListener() {
                                    @Override
                                    public void onProgress(int percent) {
                                        if (callback != null) {
                                            callback.onProgressUpload(percent);
                                        }
                                    }
                                },
                                filepaths);
                        // Only the final result is posted to the main thread; a copy failure calls
                        // onFailUpload directly on the worker thread.
                        CommunityBoard.getMainThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPostUpload(fileUploadResults);
                                }
                            }
                        });
                    }
                }).start();

            }
        });
    }
}
