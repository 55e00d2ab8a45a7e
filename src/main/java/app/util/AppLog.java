/*
 * Writes timestamped log lines to logcat and to text files under filesDir/Logs. Each level method
 * formats a line with its level and calling frame, stamps it with the time, queues it and starts a
 * background thread unless one is already writing. That thread drains the queue into one batch and
 * appends it to the newest log file, starting a new timestamp-named file once the newest reaches 1
 * MiB. The static state is set up by the eagerly created instance, whose constructor also deletes
 * the oldest file when more than five exist.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.rallaza.jpokusuri.MyApplication;

/**
 * @note 動作ログを出力する
 */
public class AppLog {

    /**
     * Created during class initialization, so the constructor's values for dateFormat and
     * pendingLines are the ones later calls use; those fields appear after this line, so giving
     * them their own initializers would overwrite these values.
     */
    static AppLog instance = new AppLog();
    private static SimpleDateFormat dateFormat;
    /**
     * A concurrent queue, so any thread may add lines while the writer thread polls them.
     */
    private static Queue<String> pendingLines;
    /**
     * Guarded by the class lock in flushAsync so that at most one writer thread is started at a
     * time.
     */
    private static boolean writing;
    private static boolean enabled = true;

    /**
     * Needs MyApplication.getAppContext() to return a context already when AppLog is first used,
     * since trimOldLogs lists files through it.
     */
    AppLog() {
        trimOldLogs(MyApplication.getAppContext());
        dateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss.SSS]");
        pendingLines = new ConcurrentLinkedQueue<>();
    }

    public static void debug(String message) {
        enqueue(formatLine("[DEBUG]", message));
    }

    public static void error(String message) {
        enqueue(formatLine( "[ERROR]", message));
    }

    public static void fatal(String message) {
        enqueue(formatLine( "[FATAL]", message));
    }

    public static void info(String message) {
        enqueue(formatLine( "[INFO]", message));
    }

    private static String formatLine(String level, String message) {
        // The fixed index 4 depends on the exact call depth from a level method into formatLine,
        // so adding or removing a wrapper between them changes which frame is reported. File name
        // and line number are joined with no separator, as in "Foo.java42".
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return level + " "
                + caller.getFileName() + caller.getLineNumber() + " " + caller.getMethodName() + " "
                + message
                + "\n";
    }

    private static String logFilePath(Context context){
        StringBuffer fileName = new StringBuffer();
        // the file name must not contain '/', so it uses a path-safe timestamp
        fileName.append(new SimpleDateFormat("yyyyMMddHHmmss_").format(new Date()));
        fileName.append("OperationLog.txt");

        StringBuffer filePath = new StringBuffer();
        filePath.append(context.getFilesDir().getPath());
        filePath.append("/");
        filePath.append("Logs");
        filePath.append("/");
        filePath.append(fileName.toString());
        return filePath.toString();
    }

    private static ArrayList<String> listLogFiles(Context context) {
        // The Logs directory is created here if missing, so callers need not check for it.
        String logsDirPath = context.getFilesDir().getPath() + "/" + "Logs";
        File file = new File(logsDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        String[] filenameList = file.list();
        ArrayList<String> filenameListSrc = new ArrayList<>();
        for (String name : filenameList) {
            if (name.endsWith("OperationLog.txt")) {
                filenameListSrc.add(name);
            }
        }
        // Names start with a yyyyMMddHHmmss timestamp, so text order is age order: the first name
        // is the oldest, the last the newest.
        Collections.sort(filenameListSrc);
        return filenameListSrc;
    }

    private static void enqueue(String line) {
        String logLineWithTimeStamp;
        // SimpleDateFormat is not thread-safe, and log calls may come from any thread, so
        // formatting is serialized on the shared instance.
        synchronized (dateFormat) {
            logLineWithTimeStamp = dateFormat.format(new Date()) + line;
        }
        if (enabled) {
            pendingLines.offer(logLineWithTimeStamp);
            flushAsync();
        }
        // Logcat gets the line even when enabled is false; only the file output is switched off.
        Log.d("", logLineWithTimeStamp);
    }

    private synchronized static void trimOldLogs(Context context){
        /*
         * Count the Logs
         */
        ArrayList<String> filenameListSrc = listLogFiles(context);
        /*
         * If number of the Logs is over 5 => Delete the oldest Log
         */
        if (filenameListSrc.size() > 5) {
            Collections.sort(filenameListSrc);//Sort ascending order
            new File(context.getFilesDir().getPath() + "/" + "Logs" + "/" + filenameListSrc.get(0)).delete();
        }
    }

    /**
     * A line queued after the writer thread has drained the queue but before it resets writing
     * stays queued until a later log call starts a new thread.
     */
    private synchronized static void flushAsync() {
        try {
            if (!writing) {
                writing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer lines = new StringBuffer();
                        while (!pendingLines.isEmpty()) {
                            String s = pendingLines.poll();
                            if (s != null) {
                                lines.append(s);
                            }
                        }
                        appendToLog(MyApplication.getAppContext(), lines);
                        writing = false;
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e("", "Log Write failed", e);
        }
    }

    private synchronized static void appendToLog(Context context, StringBuffer data) {
        // An empty batch writes nothing, so no empty log file is created.
        if (data == null || data.length() == 0) return;
        try {
            ArrayList<String> filenameListSrc = listLogFiles(context);
            if (filenameListSrc.size() == 0) {
                try (FileOutputStream output = new FileOutputStream(logFilePath(context), /*append*/true)) {
                    output.write(data.toString().getBytes());
                }
            } else {
                String fileName = filenameListSrc.get(filenameListSrc.size() - 1);
                StringBuffer filePath = new StringBuffer();
                filePath.append(context.getFilesDir().getPath());
                filePath.append("/");
                filePath.append("Logs");
                filePath.append("/");
                filePath.append(fileName);
                // 1024 * 1024 = 1,048,576 bytes; the newest file keeps receiving whole batches
                // until its length reaches this, so it can end up somewhat larger.
                int maxFileSize = 1024 * 1024;
                File file = new File(filePath.toString());
                if (file.length() < maxFileSize) {
                    try (FileOutputStream output = new FileOutputStream(filePath.toString(), /*append*/true)) {
                        output.write(data.toString().getBytes());
                    }
                } else {
                    // A new file named with the current timestamp starts once the newest one is
                    // full.
                    try (FileOutputStream output = new FileOutputStream(logFilePath(context), /*append*/true)) {
                        output.write(data.toString().getBytes());
                    }
                }
            }
        } catch (IOException ioe) {
            Log.e("", "Log Write failed", ioe);
        }
    }
}
