/*
 * One static call that rewrites line breaks and leaves all other text as it is.
 */
package helpers;

/**
 * Brings scanned QR text into the form the page receives imported text in: each line break
 * becomes the four characters \r\n, as the import path writes them.
 */
public class QrContentConverter {

    public static String convert(String content) {
        // \r\n is tried first, so a CRLF turns into one escape, not two.
        return content.replaceAll("\r\n|\r|\n", "\\\\r\\\\n");
    }
}
