/*
 * Holds the outcome of one native decode: a raw return code, the flags isDecorded, isJANCord, isQr
 * and isAppendQr, total, index and parity counts, and the payload bytes. The nested Code enum maps
 * the raw int back to a named constant, and any value it does not list becomes UNKNOWN. isSuccess
 * and canContinueFailed classify the result through that mapping. getContent decodes the payload
 * to text: it picks the first of UTF-8, Shift_JIS and ISO-8859-1 under which the bytes survive a
 * decode and re-encode.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib;

import android.util.Log;

import com.google.android.gms.common.util.Hex;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class MsResult {
    private int mReturnCode;
    private boolean mIsDecorded;
    private boolean mIsJANCord;
    private boolean mIsQr;
    private boolean mIsAppendQr;
    private int mNumTotal;
    private int mNumIndex;
    private int mParity;
    private byte[] mByteData;

    /**
     * Starts with the UNKNOWN code and an empty payload, so toString and getContent have bytes to
     * work on.
     */
    MsResult() {
        mReturnCode = Code.UNKNOWN.getCode();
        mByteData = new byte[0];
    }

    /**
     * The byte array is kept by reference, and getByteData hands back that same array.
     */
    public MsResult(final int code, final boolean isDecorded,
                    final boolean isJANCord, final boolean isQr, final boolean isAppendQr,
                    final int numTotal, final int numIndex,
                    final int parity, final byte[] byteData) {
        mReturnCode = Code.UNKNOWN.getCode();
        mReturnCode = code;
        mIsDecorded = isDecorded;
        mIsJANCord = isJANCord;
        mIsQr = isQr;
        mIsAppendQr = isAppendQr;
        mNumTotal = numTotal;
        mNumIndex = numIndex;
        mParity = parity;
        mByteData = byteData;
    }

    /**
     * Each constant wraps the exact int carried in a result, and from() maps an int back by
     * equality.
     */
    enum Code {
        SUCCESS(0x00000000),   ///< 成功
        BR_FAILED(0x01000000),   ///< 失敗
        BR_FAIL_NOT_FOUND_SYMBOL(0x01000004),   ///< 未検出
        BR_FAIL_BAD_PARAM(0x01000001),   ///< 引数エラー
        BR_FAIL_BAD_IMAGE(0x01000002),   ///< 画像エラー
        BR_FAIL_NOT_ENOUGH_MEMORY(0x01000003),   ///< メモリ不足
        BR_FAIL_ANALYZE_DATA(0x01000005),   ///< 変換エラー

        MI_FAILED(0x02000000),   ///< 失敗
        MI_FAIL_BAD_PARAM(0x02000001),   ///< 引数エラー
        MI_FAIL_BAD_IMAGE(0x02000002),   ///< 画像エラー
        MI_FAIL_UNSUPPORTED_IMAGE_TYPE(0x02000003),   ///< サポートされていない画像タイプ
        MI_FAIL_FILE_OPEN(0x02000004),   ///< ファイルオープンエラー
        MI_FAIL_READ_FILE(0x02000005),   ///< ファイル読み取りエラー
        MI_FAIL_WRITE_FILE(0x02000006),   ///< ファイル書き込みエラー
        MI_FAIL_NOT_ENOUGH_MEMORY(0x02000007),   ///< メモリ不足
        MI_FAIL_NOT_ENOUGH_DISK_CAPACITY(0x02000008),   ///< 空きディスク容量不足

        BI_FAIL(0x03000000),   ///< 失敗
        BI_FAIL_BAD_PARAM(0x03000001),   ///< 引数エラー
        BI_FAIL_NOT_ENOUGH_MEMORY(0x03000002),   ///< メモリ不足
        BI_FAIL_NOT_DATA(0x03000003),   ///< 変換データなし

        UNKNOWN(0x10000000 - 1);

        private final int code;

        Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Does a linear scan over all constants. Any value that is not listed, such as 0x01000006,
         * returns UNKNOWN, and so does UNKNOWN's own value.
         */
        public static Code from(int code) {
            final Code[] values = Code.values();

            for (int i = 0; i < values.length; i++) {
                if (values[i].getCode() == code) {
                    return values[i];
                }
            }

            return Code.UNKNOWN;
        }
    }

    /**
     * Calls getContent, so charset detection runs again on every call, and prints the payload both
     * as text and as uppercase hex.
     */
    @Override
    public String toString() {
        return "MsResult[" +
                "mReturnCode = 0x" + String.format("%x", mReturnCode) +
                ",mIsDecorded = " + mIsDecorded +
                ",mIsJANCord = " + mIsJANCord +
                ",mIsQr = " + mIsQr +
                ",mIsAppendQr = " + mIsAppendQr +
                ",mNumTotal = " + mNumTotal +
                ",mNumIndex = " + mNumIndex +
                ",mParity = " + mParity +
                ",Contents = " + getContent() +
                ",mByteData = " + Hex.bytesToStringUppercase(mByteData) +
                "]";
    }

    /**
     * Converts the raw code on each call rather than caching it; isSuccess and canContinueFailed
     * both depend on it.
     */
    Code getReturnCode() {
        return Code.from(mReturnCode);
    }

    /**
     * Returns true for SUCCESS, the three generic failures, not-found and analyze errors. It
     * returns false for parameter, image, memory and file errors and for UNKNOWN. For example,
     * 0x01000004 gives true, 0x01000003 gives false, and an unlisted value maps to UNKNOWN and
     * gives false.
     */
    public boolean canContinueFailed() {
        Code code = getReturnCode();

        switch (code) {
            case SUCCESS:
            case BR_FAILED:
            case BI_FAIL:
            case MI_FAILED:
            case BR_FAIL_NOT_FOUND_SYMBOL:
            case BR_FAIL_ANALYZE_DATA:
                return true;
            default:
                return false;
        }
    }

    public boolean isDecorded() {
        return mIsDecorded;
    }

    public boolean isJANCord() {
        return mIsJANCord;
    }

    public boolean isQr() {
        return mIsQr;
    }

    public boolean isAppendQr() {
        return mIsAppendQr;
    }

    public int getTotal() {
        return mNumTotal;
    }

    public int getIndex() {
        return mNumIndex;
    }

    public int getParity() {
        return mParity;
    }

    public byte[] getByteData() {
        return mByteData;
    }

    /**
     * Only an exact SUCCESS code counts; the isDecorded flag is not consulted.
     */
    public boolean isSuccess() {
        MsResult.Code code = getReturnCode();
        return Code.SUCCESS == code;
    }

    /**
     * Detects the charset and then decodes with it; both steps work on mByteData.
     */
    public String getContent() {
        String charaSet = getCharaSet(mByteData);
        return getContent(charaSet);
    }

    /**
     * Returns the first candidate whose decode and re-encode gives back identical bytes. UTF-8
     * comes first, so ASCII-only or empty payloads match it. ISO-8859-1 comes last because it maps
     * every byte value and would match anything. The returned display name goes to getContent.
     */
    private String getCharaSet(byte[] inBytes) {
        List<Charset> maybeList = Arrays.asList(
                Charset.forName("utf8"),
                Charset.forName("Shift_JIS"),
                Charset.forName("ISO-8859-1"));
        for (Charset cs : maybeList) {
            if (Arrays.equals(new String(inBytes, cs).getBytes(cs), inBytes)) {
                return cs.displayName();
            }
        }
        return Charset.forName("utf8").displayName();
    }

    /**
     * Decodes with the named charset when the platform supports it. An unsupported name, or an
     * UnsupportedEncodingException, falls back to the platform default charset.
     */
    public String getContent(String charaSet) {
        String content;
        byte[] inBytes = mByteData;
        if (Charset.isSupported(charaSet)) {
            try {
                content = new String(inBytes, charaSet);
            } catch (UnsupportedEncodingException e) {
                Log.w("QRData", e.getMessage());
                content = new String(inBytes);
            }
        } else {
            content = new String(inBytes);
        }
        return content;
    }
}
