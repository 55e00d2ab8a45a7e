/*
 * Turns a photo into a single-line Base64 JPEG string and reports it to a PhotoReserveListener;
 * the photo comes from the camera, a gallery URI or a Bitmap. Every path ends in encodeBase64,
 * which scales the image so its shorter side is 1000 pixels, compresses it at JPEG quality 75 and
 * strips line breaks. Success is reported as didFinish(0, "", data) and a URI read failure as
 * didFinish(-1, "error", ""). setListener must therefore be called before any encode method.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.PhotoReserveListener;

import util.CameraHelper;
import app.util.NetworkLog;

/**
 * 写真サムネイルとbase64エンコード処理
 */
public class PhotoEncoder {
	private static final String TAG = "jp.co.rallaza.jpokusuri.DomainLayer.UseCase.PhotoEncoder";
	private PhotoReserveListener listener = null;

	private String encodeBase64(final Bitmap bitmap) {
		// Base64.DEFAULT wraps its output with line breaks; removing them leaves one continuous
		// string.
		return Base64.encodeToString(compressJpeg(scaleBitmap(bitmap)), Base64.DEFAULT).replaceAll("[\r|\n]", "");
	}

	private byte[] compressJpeg(final Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		return stream.toByteArray();
	}

	/**
	 * 指定したuriの画像からサムネイルを読み込み.
	 *
	 * @param context the context
	 * @param uri     the uri.
	 */
	private void loadFromUri(final Context context, final Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			// An undecodable stream gives a null bitmap, which fails inside scaleBitmap and ends
			// in the catch as an error callback.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			notifySuccess(encodeBase64(bitmap));
		} catch (Exception e) {
			Log.e(TAG, "Could not resolve URI");
			// The device log gets a fixed message, while NetworkLog also records which URI failed.
			NetworkLog.error("Could not resolve URI [" + uri.toString() + "]");
			notifyError();
		}
	}

	/**
	 * カメラで取得した画像からサムネイル読み込み.
	 *
	 * @param context the context.
	 */
	private void loadFromCamera(final Context context) {
		// The image is read from whatever URI CameraHelper reports after prepareCapture, through
		// the same path as a gallery pick.
		CameraHelper.prepareCapture(context);
		Uri uri = CameraHelper.getCaptureUri();
		loadFromUri(context, uri);
	}

	private Bitmap scaleBitmap(final Bitmap src) {
		final int srcWidth = src.getWidth();
		final int srcHeight = src.getHeight();
		final int minPixel = Math.min(srcWidth, srcHeight);
		// A 4000x3000 image gives a scale of 1000/3000, about 0.333, and an output near 1333x1000.
		// A 500x400 image is enlarged by 2.5 to 1250x1000.
		final float scale = 1000f / minPixel;
		final Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The last argument false turns off bilinear filtering during the scale.
		return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false);
	}

	/**
	 * エラー通知.
	 */
	private void notifyError() {
		listener.didFinish(-1, "error", "");
	}

	/**
	 * 成功の通知.
	 *
	 * @param base64String the Base64 response.
	 */
	private void notifySuccess(String base64String) {
		listener.didFinish(0, "", base64String);
	}

	/**
	 * 写真選択処理.
	 *
	 * @param context     the Context.
	 * @param requestCode the requestCode.
	 * @param data        the Intent.
	 */
	public void encodeActivityResult(final Context context, final int requestCode, final Intent data) {
		// Any other request code, and a gallery result without data, produce no listener callback
		// at all.
		switch (requestCode) {
			case 1001:
				// カメラ撮影
				loadFromCamera(context);
				break;
			case 1002:
				// ギャラリー取得
				if (data != null && data.getData() != null) {
					loadFromUri(context, data.getData());
				}
				break;
		}
	}

	/**
	 * Bitmapから写真選択処理.
	 *
	 * @param bitmap the Bitmap.
	 */
	public void  encodeBitmap(final Bitmap bitmap) {
		notifySuccess(encodeBase64(bitmap));
	}

	/**
	 * リスナーのセット.
	 *
	 * @param listener リスナー.
	 */
	public void setListener(PhotoReserveListener listener) {
		this.listener = listener;
	}
}
