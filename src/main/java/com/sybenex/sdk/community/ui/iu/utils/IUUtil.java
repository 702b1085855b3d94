/*
 * Static helpers for the community UI: alert, progress and toast dialogs, string escaping, version
 * checks, compact count labels, locating the player's server in category lists, and loading and
 * rotating images. Server lookups read the current game info held by BSession, and
 * findMyServerName fills in a missing server name there only once an asynchronous API call
 * answers. On Android Q and later, files are reached through MediaStore: pathToInputUri resolves a
 * file path to a content URI, and the bitmap helpers read from that URI instead of the raw path.
 */
package com.sybenex.sdk.community.ui.iu.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.common.IUProgressSpinnerDialog;
import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IUUtil {

    private static final String TAG = "IUUtil";
    /**
     * Thresholds for convertCount, checked from largest to smallest.
     */
    static final int MAX_M_COUNT = 1000000;
    static final int MAX_B_COUNT = 1000000000;
    static final int MAX_K_COUNT = 1000;

    /**
     * Resource ids of 0 or below count as absent in these overloads, so that element is left out
     * of the dialog.
     */
    public static AlertDialog alert(Context context, int title, int message) {
        return alert(context, title, message, R.string.nc2_confirm, null);
    }

    /**
     * The single button is set as a neutral button; with a null listener, pressing it only
     * dismisses the dialog. show() builds and displays the dialog in one step.
     */
    public static AlertDialog alert(Context context, int title, int message, int positive, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        if (message > 0) {
            builder.setMessage(message);
        }
        if (positive > 0) {
            builder.setNeutralButton(positive, positiveListener);
        }

        return builder.show();
    }

    /**
     * Two-button variant: positive and negative buttons are added separately, and a zero id omits
     * just that button.
     */
    public static AlertDialog alert(Context context, int title, int message, int positive, DialogInterface.OnClickListener positiveListener,
                                    int negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        if (message > 0) {
            builder.setMessage(message);
        }
        if (positive > 0) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative > 0) {
            builder.setNegativeButton(negative, negativeListener);
        }

        return builder.show();
    }

    public static AlertDialog alert(Context context, String title, String message) {
        return alert(context, title, message, R.string.nc2_confirm, null);
    }

    /**
     * A null or empty title or message is skipped instead of showing an empty area.
     */
    public static AlertDialog alert(Context context, String title, String message, int positive, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (positive > 0) {
            builder.setNeutralButton(positive, onClickListener);
        }

        return builder.show();
    }

    /**
     * Confirm-button dialog whose listener runs when the button is pressed.
     */
    public static AlertDialog alert(Context context, int title, int message, DialogInterface.OnClickListener positiveListener) {
        return alert(context, title, message, R.string.nc2_confirm, positiveListener);
    }

    /**
     * Puts a backslash before each backslash, single quote and double quote, so it's becomes
     * it\'s. A null or empty input returns the four-letter text "null", not an empty string.
     */
    public static String appendReverseSlash(String text) {
        if (TextUtils.isEmpty(text)) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if ('\\' == ch || '\'' == ch || '"' == ch) {
                sb.append("\\");
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public static boolean checkVersionValidation(String appVersion, String httpVersion) {
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(httpVersion)) {
            CLog.e(TAG, "Fail Checking Version Compatibility [" + appVersion + ", " + httpVersion + "]");
            return false;
        }

        // Compares at most the first three version components
        String[] appArr = appVersion.split("\\.");
        String[] httpArr = httpVersion.split("\\.");
        // Components are compared in order and the first differing one decides. App 1.2.3 against
        // 1.3.0 passes at the second component. Components missing from httpVersion are skipped, and a
        // non-numeric component throws NumberFormatException.
        for (int i = 0; i < (appArr.length > 3 ? 3 : appArr.length); ++i) {
            if (httpArr.length > i) {
                int app = Integer.parseInt(appArr[i]);
                int http = Integer.parseInt(httpArr[i]);
                if (app > http) {
                    CLog.e(TAG, "Fail Checking Version Compatibility [" + appVersion + ", " + httpVersion + "]");
                    return false;
                } else if (app < http) {
                    break;
                }
            }
        }

        // Reached when every compared component is equal, when an earlier app component was
        // smaller, or when httpVersion has fewer components, e.g. "2.0" against "2.0.5" passes.
        CLog.i(TAG, "Success Checking Version Compatibility [" + appVersion + ", " + httpVersion + "]");
        return true;
    }

    /**
     * Picks the largest threshold the count reaches and prints one decimal place: 1500 gives
     * "1.5K", 1234567 gives "1.2M". Counts below 1000, including negatives, are printed unchanged.
     * String.format uses the default locale, so the decimal separator can differ.
     */
    public static String convertCount(int count) {
        if (count >= MAX_B_COUNT) {
            return String.format("%.1f", count / (float) MAX_B_COUNT) + "B";
        } else if (count >= MAX_M_COUNT) {
            return String.format("%.1f", count / (float) MAX_M_COUNT) + "M";
        } else if (count >= MAX_K_COUNT) {
            return String.format("%.1f", count / (float) MAX_K_COUNT) + "K";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Returns (group index, sub-index): a null result for an empty name, and -1 for either part
     * not found. Without isUrlPathRequired, every category is a group and the last one whose name
     * is contained in serverName wins. With it, categories that have a urlPath are never counted
     * as groups. Matching then stops at the first group that matches, and only urlPath entries
     * after that group are counted as sub-entries. Example: [A, B, B-1(path), B-2(path)] with
     * "B-2" gives (1, 1).
     */
    public static Pair<Integer, Integer> findMatchedServer(Nc2Category[] categories, boolean isUrlPathRequired, String serverName) {
        if (TextUtils.isEmpty(serverName)) {
            return null;
        }

        int catAt = 0, subCatAt = -1;
        int subCatCount = 0;
        int catId = -1;
        // categories must be non-null, or the for-each loop throws NullPointerException.
        for (Nc2Category cat : categories) {
            if (isUrlPathRequired) {
                if (!TextUtils.isEmpty(cat.urlPath) || catId != -1) {
                    // Categories with a URL path following the matched server group are counted separately
                    if (!TextUtils.isEmpty(cat.urlPath) && catId != -1) {
                        if (cat.categoryName.equalsIgnoreCase(serverName)) {
                            subCatAt = subCatCount;
                            break;
                        } else {
                            subCatCount++;
                        }
                    }
                    continue;
                }
            }

            // A substring test, not equality: a group named "B" matches server "B-2".
            if (serverName.contains(cat.categoryName)) {
                catId = catAt;
            }
            catAt++;
        }
        return new Pair<>(catId, subCatAt);
    }

    /**
     * Unlike findMatchedServer, this returns categoryId values, not positions. It returns null
     * when there is no game data, no positive server id or no server name.
     */
    public static Pair<Integer, Integer> findMyServer(Nc2Category[] categories, int myServerId) {
        if (!BSession.hasGameData() || (BSession.get().getGameInfo().getServerId() <= 0)) {
            return null;
        }

        String serverName = BSession.get().getGameInfo().serverName;
        if (TextUtils.isEmpty(serverName)) {
            return null;
        }

        // Both parts default to 0, so (0, 0) is returned when no group name is contained in the
        // server name.
        int subCatAt = 0;
        int catId = 0;
        for (Nc2Category cat : categories) {
            if (serverName.contains(cat.categoryName)) {
                catId = cat.categoryId;

                for (int i = 0; i < cat.categories.length; ++i) {
                    Nc2Category subCat = cat.categories[i];
                    if (subCat.categoryName.equalsIgnoreCase(serverName)) {
                        subCatAt = subCat.categoryId;
                        break;
                    }
                }
                break;
            }
        }

        return new Pair<>(catId, subCatAt);
    }

    /**
     * Delegates with the session's server name, so an unset name also yields null through
     * findMatchedServer.
     */
    public static Pair<Integer, Integer> findMyServer(Nc2Category[] categories, boolean isUrlPathRequired) {
        if (!BSession.hasGameData() || (BSession.get().getGameInfo().getServerId() <= 0)) {
            return null;
        }

        return IUUtil.findMatchedServer(categories, isUrlPathRequired, BSession.get().getGameInfo().serverName);
    }

    /**
     * Fetches the server list only when a positive server id has no name yet. The name is stored
     * later in the callback, so code that reads it right after this call can still see it empty.
     */
    public static void findMyServerName() {
        if (BSession.hasGameData() && BSession.get().getGameInfo().getServerId() > 0) {
            if (TextUtils.isEmpty(BSession.get().getGameInfo().getServerName())) {
                // On a failed response nothing is stored, and the name stays empty until a later
                // call.
                Nc2CommonGameData.Server.getAll(new Nc2ApiCallback<Nc2CommonGameData.Server[]>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Nc2CommonGameData.Server[]> response) {
                        if (response.isSuccess()) {
                            for (Nc2CommonGameData.Server server : response.result) {
                                // The session is read again when the response arrives. String ids
                                // are compared against the decimal form of the numeric id, and the
                                // first match is stored.
                                if (server.serverId.equalsIgnoreCase(String.valueOf(BSession.get().getGameInfo().getServerId()))) {
                                    BSession.get().getGameInfo().setServerName(server.serverName);
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Decodes an image at reduced memory cost and turns it upright from its EXIF orientation. It
     * returns null when decoding fails or memory runs out after the retries.
     */
    public static Bitmap getResizedBitmapFromFile(Context context, File file) {
        int orientation;
        double rate = 1.0;
        int width, height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;

        // 사진 사이즈만 구함
        options.inJustDecodeBounds = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            InputStream in = IUUtil.pathToInputStream(context, file.getAbsolutePath());
            try {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled in; no
                // pixels are allocated.
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
        } else {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        width = options.outWidth;
        height = options.outHeight;

        // 사진의 회전값을 확인
        ExifInterface ei = null;
        // If EXIF reading throws, ei stays null and the image is treated as unrotated.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                InputStream in = IUUtil.pathToInputStream(context, file.getAbsolutePath());
                try {
                    ei = new ExifInterface(in);
                } finally {
                    closeQuietly(in);
                }
            } else {
                ei = new ExifInterface(file.getAbsolutePath());
            }
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
        int degree = 0;
        // Only the three pure rotation values are mapped; other orientation values, such as
        // mirrored ones, leave degree at 0.
        orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL
                : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }

        // 사진의 사이즈를 결정
        int size = 1;	// 기본값
        // The loop finds the largest power of two not above rate; with rate at 1.0, size stays 1.
        while (size * 2 <= rate) {
            size *= 2;
        }

        // 사진의 비트맵 형태를 생성
        options = new BitmapFactory.Options();
        options.inDither = true;

        options.inSampleSize = size;
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving memory but
        // dropping alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int cnt = 0;
        Bitmap retBitmap = null, rotatedBitmap = null, resizedBitmap = null;
        // Repeats until a bitmap is held, or until a handler returns null.
        while (retBitmap == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    InputStream in = IUUtil.pathToInputStream(context, file.getAbsolutePath());
                    try {
                        retBitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        closeQuietly(in);
                    }
                } else {
                    retBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                }

                // A null decode goes to the generic Exception handler, which returns null without
                // retrying.
                if (retBitmap == null) { throw new Exception(); }

                boolean scale = rate > options.inSampleSize? true : false;
                boolean rotate = degree > 0? true : false;
                // continue re-checks the loop condition; retBitmap is non-null here, so the loop
                // ends and the decoded bitmap is returned as is.
                if (!(scale || rotate)) { continue; }

                int bbWidth = (int)(width / rate);
                int bbHeight = (int)(height / rate);

                // 비트맵 사진을 회전
                if (rotate) {
                    Matrix mat = new Matrix();
                    // Rotating about the centre, createBitmap returns a new bitmap sized to the
                    // rotated bounds, so 90 and 270 degrees swap width and height.
                    mat.setRotate(degree, retBitmap.getWidth() / 2.f, retBitmap.getHeight() / 2.f);
                    rotatedBitmap = Bitmap.createBitmap(retBitmap, 0, 0, retBitmap.getWidth(), retBitmap.getHeight(), mat, false);
                }

                // 비트맵 사진의 사이즈를 조정
                if (scale) {
                    // Scales the rotated copy if one exists, so both steps build on each other.
                    resizedBitmap = Bitmap.createScaledBitmap(rotatedBitmap == null? retBitmap : rotatedBitmap, bbWidth, bbHeight, true);
                }

                // The source is recycled only after the derived bitmaps have been made from it.
                // The result is then the resized or rotated copy.
                retBitmap.recycle();
                retBitmap = resizedBitmap == null? rotatedBitmap : resizedBitmap;
            }
            catch (OutOfMemoryError e) {
                // Gives three retries, with inSampleSize doubling from 1 to 2, 4 and 8, and each
                // doubling cuts the pixel count by four. A fourth OutOfMemoryError returns null.
                if (cnt < 3) {
                    options.inSampleSize *= 2;
                    CLog.i(TAG, "Reduce Sample Size Rate => " + options.inSampleSize);
                    cnt++;
                } else {
                    CLog.e(TAG, e);
                    return null;
                }
            }
            catch (Exception e) {
                CLog.e(TAG, e);
                return null;
            }
        }

        return retBitmap;
    }

    /**
     * Case-sensitive substring checks; a null URL throws NullPointerException.
     */
    public static boolean isYoutubeThumbnailUrl(String thumbnailUrl) {
        if (thumbnailUrl.contains("youtube") || thumbnailUrl.contains("youtu.be") || thumbnailUrl.contains("i.ytimg.com")) {
            return true;
        }
        return false;
    }

    /**
     * Reads through MediaStore, not the file path. Any exception is logged and gives null, and the
     * stream is always closed.
     */
    public static Bitmap pathToBitmap(Context context, String path) {
        Bitmap retBitmap = null;
        InputStream INStream = null;
        try {
            INStream = pathToInputStream(context, path);
            retBitmap = BitmapFactory.decodeStream(INStream);
        } catch (Exception e) {
            CLog.e(TAG, e);
        } finally {
            closeQuietly(INStream);
        }
        return retBitmap;
    }

    /**
     * Accepts null, and logs close failures instead of throwing them.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
    }

    /**
     * Returns null if opening fails; the exception is logged, not thrown.
     */
    public static InputStream pathToInputStream(Context context, String path) {
        InputStream INStream = null;
        try {
            Uri uri = IUUtil.pathToInputUri(context, path);
            INStream = context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return INStream;
    }

    /**
     * Looks the path up in the external images table only, so video paths resolve to null.
     */
    public static Uri pathToInputUri(Context context, String path) {
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

        String [] proj={MediaStore.Images.Media._ID};
        // The path is used as a LIKE pattern, so % and _ in it act as wildcards.
        Cursor imageCursor = context.getContentResolver().query(uri,
                proj,
                MediaStore.Images.Media.DATA + " LIKE ?",
                new String[] {path}, null);

        if(imageCursor != null) {
            if (imageCursor.moveToFirst()) {
                long id = imageCursor.getLong(imageCursor.getColumnIndex(proj[0]));
                // The row id is appended to the table URI to form the content URI of that single
                // image.
                uri = Uri.parse(uri.toString() + "/" + id);
            } else {
                uri = null;
            }
            imageCursor.close();
        } else {
            uri = null;
        }

        return uri;
    }

    public static OutputStream pathToOutputStream(Context context, String path) {
        OutputStream OUTStream = null;
        try {
            Uri uri = IUUtil.pathToOutputUri(context, path);
            OUTStream = context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return OUTStream;
    }

    public static Uri pathToOutputUri(Context context, String path) {
        String displayName = "";
        String rSb = "";
        Uri uri = null;
        ContentValues values = new ContentValues();
        // A path matching neither directory leaves uri null, so nothing is inserted and null is
        // returned.
        if (path.indexOf(Environment.DIRECTORY_PICTURES) > 0) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            rSb = path.substring(path.indexOf(Environment.DIRECTORY_PICTURES),path.lastIndexOf("/"));
            displayName = path.substring(path.lastIndexOf("/")+1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        } else if (path.indexOf(Environment.DIRECTORY_MOVIES) > 0) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            rSb = path.substring(path.indexOf(Environment.DIRECTORY_MOVIES),path.lastIndexOf("/"));
            displayName = path.substring(path.lastIndexOf("/")+1);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        }
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, rSb);

        if(uri != null) {
            uri = context.getContentResolver().insert(uri, values);
        }
        return uri;
    }


    public static Dialog progressDialog(Context context) {
        return progressDialog(context, 0);
    }

    /**
     * The dialog is shown at once, and the caller must dismiss the returned dialog. A text id of 0
     * keeps the dialog's own text.
     */
    public static Dialog progressDialog(Context context, int progressTextId) {
        IUProgressSpinnerDialog progressDialog = new IUProgressSpinnerDialog(context);
        if(progressTextId > 0) {
            progressDialog.setText(progressTextId);
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Shown only while CLog is enabled, with a "[Debug] " prefix.
     */
    public static void showDebugToast(Context context, String message) {
        if (CLog.isEnabled()) {
            Toast.makeText(context, "[Debug] " + message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text is resolved through CommunityUI.getLocalResources(context) rather than the
     * context's own resources.
     */
    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, CommunityUI.getLocalResources(context).getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
