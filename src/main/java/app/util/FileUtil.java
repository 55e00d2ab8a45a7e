/*
 * Helpers for reading and writing text files in Shift_JIS or UTF-8 and for listing files and
 * directories, most returning RxJava Observables. Failures while opening or writing become
 * Observable.error instead of being thrown. The write methods do their work as soon as they are
 * called, and the returned Observable only reports the outcome. readFileShiftJis opens the file at
 * call time but reads it only once subscribed, through readLines.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import io.reactivex.ObservableEmitter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.rallaza.jpokusuri.MyApplication;

/**
 * @note ファイル処理に関わるクラス
 */
public class FileUtil {

    /**
     * @note ファイルからデータを読み込みテキストを取得する
     */
    public static io.reactivex.Observable<String> readFileShiftJis(String filePath) {
        try {
            // Opening happens now, so a missing file becomes Observable.error right away, before
            // anyone subscribes.
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "Shift_JIS");
            BufferedReader reader = new BufferedReader(isr);
            return io.reactivex.Observable.create(emitter -> readLines(reader, emitter));
        } catch (Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }

    /**
     * The text is encoded before the stream opens, so an encoding failure becomes
     * Observable.error, as does an I/O error of the stream. When openOutputStream returns null,
     * nothing is written.
     */
    public static io.reactivex.Observable<Boolean> writeToUri(String text, Intent data) {
        try {
            Uri uri = data.getData();
            byte[] result = text.getBytes("SHIFT_JIS");
            try (OutputStream out = MyApplication.getAppContext().getApplicationContext()
                    .getContentResolver().openOutputStream(uri)) {
                if (out != null) {
                    out.write(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return io.reactivex.Observable.error(e);
            }
            return io.reactivex.Observable.just(true);
        } catch (Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }

    public static io.reactivex.Observable<Boolean> writeFileShiftJis(String text, String filePath) {
        try {
            // Append false truncates an existing file; closing the BufferedWriter flushes the text
            // and closes the FileOutputStream under it.
            FileOutputStream fos = new FileOutputStream(filePath, false);
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "Shift_JIS"))) {
                writer.write(text);
            }
            return io.reactivex.Observable.just(true);
        } catch (Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }

    /**
     * @note ファイルを作成する。
     */
    public static io.reactivex.Observable<Boolean> writeFileUtf8(String text, String filePath) {
        try {
            FileOutputStream fos = new FileOutputStream(filePath, false);
            // Same as writeFileShiftJis except for the UTF-8 encoding.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"))) {
                writer.write(text);
            }
            return io.reactivex.Observable.just(true);
        } catch (Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }

    /**
     * Returns null for a null path, and File.listFiles gives null when the path is not a readable
     * directory, so callers must check for null.
     */
    public static File[] listFiles(String pathName) {
        if (pathName == null) {
            return null;
        }

        return new File(pathName).listFiles();
    }

    public static io.reactivex.Observable<File> fileObservable(String filePath) {
        try {
            // emitFile emits one File for the path, whether or not it exists, and does not signal
            // completion afterwards.
            return io.reactivex.Observable.create(emitter -> emitFile(filePath, emitter));
        } catch (Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }

    /**
     * @note 外部ストレージのパスを取得する。
     */
    public static String getExternalStoragePath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath();
    }

    /**
     * @param pathName ディレクトリパス
     * @return ディレクトリ名のリスト
     * @note 指定したパスのディレクトリ配下にある、隠しでないディレクトリの一覧を取得します。
     */
    public static List<String> listDirectories(String pathName) {
        List<String> files = new ArrayList<String>();
        File[] fs = listFiles(pathName);
        // A null or unlistable path gives an empty list rather than null.
        if (fs == null) {
            return files;
        }
        for (File file : fs) {
            if (file.isDirectory() && !file.isHidden()) {
                files.add(file.getName());
            }
        }
        // Sorted in String natural order, which puts upper-case names before lower-case ones.
        Collections.sort(files);
        return files;
    }

    /**
     * @note 対象となるファイルが存在するか否かを確認します。
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Emits the whole file as one string in a single onNext, each line followed by CR LF, then
     * completes. The reader is closed whether or not reading fails.
     */
    private static void readLines(BufferedReader reader, ObservableEmitter<String> emitter) throws Exception {
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            // readLine strips "\n", "\r" or "\r\n", and a CR LF is added after every line, so
            // "a\nb" becomes "a\r\nb\r\n", with a line end after the last line too.
            while ((line = reader.readLine()) != null) {
                // On Android, whose default charset is UTF-8, this encode-and-decode round trip
                // leaves the line unchanged.
                byte[] bytes = line.getBytes();
                builder.append(new String(bytes, "UTF-8"));
                builder.append("\r\n");
            }
        } finally {
            reader.close();
        }
        emitter.onNext(builder.toString());
        emitter.onComplete();
    }

    private static void emitFile(String filePath, ObservableEmitter<File> emitter) throws Exception {
        File file = new File(filePath);
        emitter.onNext(file);
    }
}
