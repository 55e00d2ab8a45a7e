/*
 * Builds one HTML page from the text files under the app's licenses asset folder and hands it out
 * through an RxJava Observable. Subscribing runs emitLicenseHtml, which wraps the output of
 * buildLicenseHtml in a page header. buildLicenseHtml lists the assets, reads each one with
 * readAssetText and adds a titled, boxed section per file. Listing or read failures turn into
 * empty text rather than errors.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicenseLoader {
	public static Observable<String> createLicenseObservable(Context ctx) {
		// The work runs on whichever thread subscribes, and the emitter receives the whole page in
		// a single onNext.
		return Observable.create(
				emitter -> emitLicenseHtml(ctx, emitter));
	}

	private static String buildLicenseHtml(Context ctx) {
		final String dir = "licenses";
		final String[] listFile = listLicenseAssets(ctx);
		// If there are no license files, or the listing fails, the body is empty and the page
		// shows only the heading.
		if (listFile == null || listFile.length == 0) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (String s : listFile) {
			// Names from list() are relative to the folder, hence the "licenses/" prefix. A file
			// that can't be read still gets its title with an empty box.
			String text = readAssetText(ctx, dir + "/" + s);
			if (TextUtils.isEmpty(text)) {
				text = "";
			}
			builder.append("<b style=\"padding-left: 10px;\"><i>");
			builder.append(s);
			builder.append("</i></b></br>");
			builder.append("<div style=\"background-color: rgb(244,244,244); padding: 10px; margin: 10px; border: 1px solid rgb(211,211,211);\"><i>");
			builder.append(text);
			builder.append("</div><i></br>");
		}

		return builder.toString();
	}

	private static void emitLicenseHtml(Context ctx, ObservableEmitter<String> emitter)
			throws Exception {

		// The %s and %% sequences are not substituted here and reach subscribers as written.
		final String text = "<meta name=\"viewport\"content=\"width=device-width\"><body style=\"margin: 0 %spx;\"><div style=\"margin: 10px 0; font-family: roboto;font-size: 100%%; word-wrap: break-word\"><h1 style=\"padding-left: 10px\"><b><i>Licenses</b></i></h1>" +
				buildLicenseHtml(ctx) +
				"</div></body>";
		emitter.onNext(text);
	}

	/**
	 * assetに指定したファイルの内容をテキストとして取得する
	 */
	private static String readAssetText(Context context, String assetFileName) {
		AssetManager assetmanager = context.getAssets();
		BufferedReader bufreader = null;
		String line;
		StringBuilder builder;

		try {
			bufreader = new BufferedReader(new InputStreamReader(
					assetmanager.open(assetFileName), "UTF-8"));
			builder = new StringBuilder();

			// readLine drops line endings, so each line is followed by </br>: lines a and b become
			// a</br>b</br>.
			while( (line=bufreader.readLine()) != null){
				builder.append(line);
				builder.append("</br>");
			}

			return builder.toString();
		} catch (IOException e) {
			return "";
		} finally{
			if (bufreader != null) {
				try {
					bufreader.close();
				} catch (IOException e) {
					Log.e("ContentValues", e.toString());
				}
			}
		}
	}

	private static String[] listLicenseAssets(Context context) {
		final AssetManager assetManager = context.getAssets();
		try {
			return assetManager.list("licenses");
		} catch (Exception e) {
			// Any listing failure becomes null, which buildLicenseHtml treats like an empty
			// folder.
			return null;
		}
	}
}
