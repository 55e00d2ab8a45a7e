package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

/**
 * Reports the result code of a photo request along with the photo name.
 */
public interface PhotoReserveListener {
    void didFinish(int resultCode, String value, String photoName);
}
