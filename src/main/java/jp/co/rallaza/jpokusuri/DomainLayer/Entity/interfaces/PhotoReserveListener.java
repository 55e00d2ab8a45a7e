package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

/**
 * Reports the result code of a photo request along with the photo in Base64.
 */
public interface PhotoReserveListener {
    void didFinish(int resultCode, String message, String base64);
}
