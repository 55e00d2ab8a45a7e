package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

/**
 * Reports the QR content and its width, height and margin, together with a result code.
 */
public interface PrepareQRListener {
    void didFinish(int resultCode, String content, int qrWidth, int qrHeight, int margin, String photoName);
}
