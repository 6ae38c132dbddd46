/*
 * Starts the album or camera activity with a request code and itself as the result listener.
 * onFragmentResult reads the returned stream, and Save decodes it with a power-of-two sample size,
 * crops it if asked, scales the longest side to at most 480 and writes a JPEG. The crop flag and
 * the camera file are fields set by the start call and read by the result, so a second start
 * before the result comes back overwrites them.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldenor.mlplayer.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the album, or takes one with the camera (which writes it to a temporary
 * file), and writes it scaled down, cut to a centred square when crop is asked, as a JPEG file
 * whose path the listener gets. Results come back through BaseActivity.startFragmentForResult.
 * The caller deletes the file when done with it.
 */
public class GetPictureUtils implements BaseActivity.OnFragmentResultListener {
	private static final int REQUEST_ALBUM = 0x501;
	private static final int REQUEST_CAMERA = 0x502;
	// 最长边的像素
	private static final int MAX_SIZE = 480;

	public interface OnSelectPicFinishListener {
		void selectPicFinish(int code, String file);
	}

	private Activity mActivity;
	private OnSelectPicFinishListener mListener;
	private boolean mCrop = false;
	private File mCameraFile = null;

	public GetPictureUtils(Activity activity, OnSelectPicFinishListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void getPicWithAlbum(boolean crop) {
		mCrop = crop;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((BaseActivity) mActivity).startFragmentForResult(intent, REQUEST_ALBUM, this);
	}

	public void getPicWithPhotograph(boolean crop) {
		mCrop = crop;
		// One fixed name, overwritten by every shot and deleted after it is read.
		mCameraFile = new File(TempDir(), "camera.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		((BaseActivity) mActivity).startFragmentForResult(intent, REQUEST_CAMERA, this);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick never reaches the listener, and neither does a failure, which the catch
		// below swallows.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String sFile = null;
		try {
			if (requestCode == REQUEST_ALBUM) {
				sFile = Save(mActivity.getContentResolver().openInputStream(data.getData()));
			} else if (requestCode == REQUEST_CAMERA) {
				sFile = Save(new FileInputStream(mCameraFile));
				mCameraFile.delete();
			}
		} catch (Exception e) {
		}
		if (sFile != null) {
			// The listener receives the request code as its code.
			mListener.selectPicFinish(requestCode, sFile);
		}
	}

	// 缩小(和裁成正方形)后存成 jpg, 不是图片时为 null
	private String Save(InputStream in) throws Exception {
		// All bytes are held in memory because the stream is decoded twice, first for the size
		// only, and a stream can't be rewound.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		byte[] data = buf.toByteArray();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 1;
		// Doubles the sample size while the next halving would still leave the longest side at 480
		// or more: a 4000×3000 photo stops at 8 and decodes to about 500×375. A non-image leaves
		// the size at -1, so the loop never runs and the decode below returns null.
		while (Math.max(opt.outWidth, opt.outHeight) / (opt.inSampleSize * 2) >= MAX_SIZE) {
			opt.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		if (mCrop) {
			int side = Math.min(w, h);
			bmp = Bitmap.createBitmap(bmp, (w - side) / 2, (h - side) / 2, side, side);
			w = h = side;
		}
		if (Math.max(w, h) > MAX_SIZE) {
			// Integer scaling of the longest side to 480 turns 500×375 into 480×360. With crop,
			// the same photo first becomes 375×375 and is then left as it is.
			bmp = Bitmap.createScaledBitmap(bmp, w * MAX_SIZE / Math.max(w, h), h * MAX_SIZE / Math.max(w, h), true);
		}
		File file = new File(TempDir(), "pic_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
		return file.getPath();
	}

	// 相机要能写入, 所以先用外部存储
	private File TempDir() {
		File dir = mActivity.getExternalCacheDir();
		return dir != null ? dir : mActivity.getCacheDir();
	}
}
