/*
 * Robolectric tests that drive AppLog and NetworkLog and check what they leave behind. Operation
 * lines are written asynchronously into timestamp-named files under files/Logs, and a line goes to
 * a new file once the newest one holds a mebibyte. Constructing AppLog prunes the folder to five
 * files, and NetworkLog tags each Logcat line with the active connection. Files are found by
 * sorting their names, so the timestamp prefix makes the last name the newest file.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's logs: operation log files under files/Logs, and the network log's connection state. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File logs = new File(context.getFilesDir(), "Logs");

    /**
     * Sorted so that the lexically last name, the one with the latest timestamp, is the newest
     * file.
     */
    private String[] names() {
        String[] names = logs.list();
        Arrays.sort(names);
        return names;
    }

    private void waitForText(File file, String text) throws Exception {
        // Writing happens off the test thread, so this polls every 20 ms and fails if the text is
        // still missing after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!(file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text))) {
            assertTrue("no log line " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void write(String name, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(logs, name))) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void linesGoToTheNewestFileUntilItReachesOneMegabyte() throws Exception {
        logs.mkdirs();
        // A 10-byte file is the newest and well under the limit, so the first line must be
        // appended to it.
        write("20000101000000_OperationLog.txt", 10);
        AppLog.info("first line");
        waitForText(new File(logs, "20000101000000_OperationLog.txt"), "[INFO]");

        // Exactly 1024 * 1024 = 1048576 bytes: a file already at the limit, named to sort after
        // the first, so the next line must open a new file.
        write("20000101000001_OperationLog.txt", 1024 * 1024);
        AppLog.error("second line");
        long end = System.currentTimeMillis() + 5000;
        // Waits until a file whose name does not start with 2000 appears, that is, one stamped
        // with the current time, which sorts after both seeded names.
        while (names()[names().length - 1].startsWith("2000") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        File newest = new File(logs, names()[names().length - 1]);
        assertFalse(newest.getName().startsWith("2000"));
        waitForText(newest, "second line");
    }

    @Test
    public void startTrimsTheOldestFileWhenMoreThanFiveAreKept() throws Exception {
        logs.mkdirs();
        // Starts empty so that files left by other tests don't count toward the five.
        for (String old : names()) {
            new File(logs, old).delete();
        }
        for (int i = 1; i <= 6; i++) {
            // Names ending 000001 to 000006, one byte each: six files in age order.
            write("2000010100000" + i + "_OperationLog.txt", 1);
        }
        // Construction alone does the trimming: six files become five, and the oldest, ending
        // 000001, is deleted.
        new AppLog();
        assertEquals(5, names().length);
        assertEquals("20000101000002_OperationLog.txt", names()[0]);
    }

    @Test
    public void networkLogTellsTheConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkLog.info("wifi");
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkLog.error("mobile");
        shadowOf(manager).setActiveNetworkInfo(null);
        NetworkLog.info("none");
        // Concatenates every message under the Logcat tag that the network log writes with.
        String all = ShadowLog.getLogsForTag("ContentValues").stream().map(l -> l.msg).reduce("", String::concat);
        // Wi-Fi, mobile and no active network each produce their own label.
        assertTrue(all, all.contains("[network:Wi-Fi]") && all.contains("[network:mobile]") && all.contains("[network:not connected]"));
        assertTrue(all.contains("[AplVer:4.1.36] [ERROR]"));
    }
}
