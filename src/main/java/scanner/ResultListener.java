/*
 * Both callbacks take an MsResult, so a failure can carry what the reader saw, just as a success
 * does.
 */
package scanner;

import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsResult;

/**
 * Receives the outcome of a barcode scan: the accepted code, or the result that ended the scan
 * with an error (null when the reader gave no result).
 */
public interface ResultListener {
    void onResult(MsResult result);

    void onError(MsResult result);
}
