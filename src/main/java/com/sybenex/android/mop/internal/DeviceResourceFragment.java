/*
 * Runs without a view of its own to fetch one image, from the camera or the gallery, and returns
 * it Base64 encoded through InternalCallbackHelper under GET_DEVICE_RESOURCE. onCreate reads the
 * request type and image format from the arguments and starts either the permission check and
 * capture into a temp file, or a gallery pick. onActivityResult decodes the image, rotates camera
 * shots by their EXIF tag, compresses and encodes it, and delivers the result. Cancel and failure
 * paths clear isFinished after finish(), so onDestroy then reports a user cancellation.
 */
package com.sybenex.android.mop.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DeviceResourceFragment extends BaseNcFragment {

	private static final String TAG = DeviceResourceFragment.class.getSimpleName();

	public static final String TYPE         = "type";
	public static final String IMAGE_SIZE   = "image_size";
	public static final String IMAGE_FORMAT = "image_format";
	/**
	 * Each value is used both as the TYPE argument and as the request code of the activity it
	 * starts.
	 */
	public static final int REQUEST_FROM_CAMERA  = 1000;
	public static final int REQUEST_FROM_GALLERY = 1001;

	private int mType;
	private int mImageSize;
	private String mImageFormat;
	private File mTempFile;

	@Override
	protected int getLayoutResId() {
		return -1;
	}

	private File createImageFile() throws IOException {
		// File.createTempFile adds a unique part between the prefix and ".jpg", so two captures in
		// the same second still get distinct files in the app's external pictures folder.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "JPG_" + timestamp + "_";
		return File.createTempFile(imageFileName, ".jpg", getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	/**
	 * Only the three pure rotations map to a non-zero angle. Mirrored or transposed orientations,
	 * like normal ones, give 0 and are not corrected.
	 */
	private int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	private void getPhotoFromCamera() {
		NcPlatformSdk.checkRuntimePermission(getActivity(), Manifest.permission.CAMERA, new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				LogUtils.d(TAG, result.toJsonString());
				if (result.getData().optBoolean("is_granted_all")) {
					takePhoto();
				} else {
					// A denied permission sends an error callback with RESOURCE_DENY. isFinished
					// is not cleared here, unlike the cancel paths.
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, false, NcError.Error.RESOURCE_DENY.getErrorCode(), "permission error");
					finish();
				}
			}
		});
	}

	private void getPhotoFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType(MediaStore.Images.Media.CONTENT_TYPE);
		String[] mimeTypes = { "image/*" };
		// EXTRA_MIME_TYPES is only added on API 19 and later; older versions rely on the type set
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		}
		startActivityForResult(i, REQUEST_FROM_GALLERY);
	}

	/**
	 * Returns a Base64 string, not bytes. Returns null for a null uri, a detached fragment, a null
	 * descriptor, an image that cannot be decoded or an IOException.
	 */
	private String processImageToBytes(Uri originImageUri, ExifInterface exifInterface) {
		String stringImage = null;
		if (originImageUri == null || getContext() == null) {
			return null;
		}

		try {
			// The descriptor is closed as soon as the full-size bitmap is decoded into memory.
			ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(originImageUri, "r");
			if (parcelFileDescriptor == null) {
				return null;
			}
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
			if (image == null) {
				return null;
			}

			Bitmap rotatedImage = image;
			if (exifInterface != null) {
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int degree = exifOrientationToDegrees(orientation);
				rotatedImage = rotate(image, degree);
			}

			Bitmap.CompressFormat jpgOrPng = Bitmap.CompressFormat.JPEG;
			if (TextUtils.equals(mImageFormat, "png")) {
				jpgOrPng = Bitmap.CompressFormat.PNG;
			}

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The image is compressed at quality 100. PNG ignores that value and JPEG keeps it as
			// its highest quality. Base64.DEFAULT wraps the output with line breaks.
			rotatedImage.compress(jpgOrPng, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			stringImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
		} catch (IOException e) {
			LogUtils.e(TAG, "Error image to byteString");
		}

		return stringImage;
	}

	private Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the centre, and createBitmap sizes the result to the rotated bounds,
			// so a 4000x3000 image turned 90 degrees becomes 3000x4000.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can return the same instance, so the source is recycled only when a
				// new bitmap came back. On OutOfMemoryError the unrotated original is returned.
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError e) {
				LogUtils.e(TAG, "OutOfMemoryError");
			}
		}
		return bitmap;
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// If the file cannot be created, mTempFile stays unset, the camera is not started and
			// the request ends as cancelled.
			mTempFile = createImageFile();
		} catch (IOException e) {
			LogUtils.e(TAG, "takePhoto ioException");
			finish();
			isFinished = false;
		}
		if (mTempFile != null) {
			Uri photoURI = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = Objects.requireNonNull(getActivity()).getPackageName() + ".ncmop_image";
				photoURI = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), authority, mTempFile);
			} else {
				photoURI = Uri.fromFile(mTempFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			startActivityForResult(intent, REQUEST_FROM_CAMERA);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(TAG, "requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data);
		if (data != null) {
			LogUtils.d(TAG, "data.getData()=%s", data.getData());
		}

		// Any result other than OK, for either request, deletes a pending camera file and ends as
		// cancelled.
		if (resultCode != Activity.RESULT_OK) {
			if (mTempFile != null && mTempFile.exists()) {
				if (mTempFile.delete()) {
					LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
				}
			}
			mTempFile = null;

			finish();
			isFinished = false;
			return;
		}

		switch (requestCode) {
			case REQUEST_FROM_CAMERA:
				// The fragment reads its own temp file, so a plain file Uri works here on every
				// API level. If ExifInterface cannot be created, the photo is encoded without
				// rotation.
				Uri originImageUri = Uri.fromFile(mTempFile);
				ExifInterface exifInterface = null;
				try {
					exifInterface = new ExifInterface(mTempFile.getAbsolutePath());
				} catch (IOException e) {
					LogUtils.e(TAG, "Couldn't create ExifInterface object: ", e.getMessage());
				}
				String cameraImageString = processImageToBytes(originImageUri, exifInterface);
				// The temp file is deleted whether or not encoding succeeded, before the result is
				// checked.
				if (mTempFile != null && mTempFile.exists()) {
					if (mTempFile.delete()) {
						LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
					}
				}
				mTempFile = null;
				if (cameraImageString == null) {
					finish();
					isFinished = false;
					return;
				}
				InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, true, cameraImageString);
				break;

			case REQUEST_FROM_GALLERY:
				Uri selectedImgURI = data != null ? data.getData() : null;
				String galleryImageString = processImageToBytes(selectedImgURI, null);
				if (galleryImageString == null) {
					finish();
					isFinished = false;
					return;
				}
				InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, true, galleryImageString);
				break;

			// An unknown request code returns without calling finish().
			default:
				return;
		}

		finish();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The fragment cannot run without arguments, so it fails at once.
		if (bundle == null) {
			throw new NullPointerException("getIntent() is null.");
		}

		mType = bundle.getInt(TYPE);
		mImageSize = bundle.getInt(IMAGE_SIZE);
		// A missing format defaults to "png". Any other value, such as "jpg", makes
		// processImageToBytes produce JPEG.
		mImageFormat = bundle.getString(IMAGE_FORMAT) == null ? "png" : bundle.getString(IMAGE_FORMAT);

		LogUtils.d(TAG, "type=%s, image size=%s, image format=%s", mType, mImageSize, mImageFormat);
		switch (mType) {
			case REQUEST_FROM_CAMERA:
				getPhotoFromCamera();
				break;

			case REQUEST_FROM_GALLERY:
				getPhotoFromGallery();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sends a user-cancel callback unless finish() left isFinished set.
		if (isFinished) return;

		InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE);
	}
}
