package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

/**
 * Reports the QR content and its part index, part count and parity, together with a result code.
 */
public interface PrepareQRListener {
    void didFinish(int resultCode, String message, int index, int total, int parity, String content);
}
