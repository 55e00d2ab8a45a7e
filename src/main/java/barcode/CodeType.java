/*
 * Two constants, one for each kind of code a scan screen can read.
 */
package barcode;

/**
 * The kind of code a scan screen reads: QR codes, or bar codes on the JAN screen.
 */
public enum CodeType {
    QRCode,
    Codabar,
}
