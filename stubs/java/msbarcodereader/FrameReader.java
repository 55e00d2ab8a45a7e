package msbarcodereader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatUPCEANReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in: the Java half of the native barcode library MsBarcodeReaderIF that MsDecoder loads (the
 * vendor's library can't be had). The C half (stubs/native/MsBarcodeReaderIF.c) cuts the finder
 * region's luminance out of the camera frame and calls read() here, which runs ZXing on it; the C
 * side then turns the reading into an MsResult.
 * <p>
 * One reading of a finder region: whether a QR code or a JAN (EAN-13/EAN-8) code was found, its
 * structured-append sequence and parity, and the payload bytes.
 */
public final class FrameReader {
    public static final int FOUND = 0;
    /** No symbol in the region. */
    public static final int NOT_FOUND = 1;
    /** A symbol was seen but its data could not be read. */
    public static final int UNREADABLE = 2;

    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");

    public int status = NOT_FOUND;
    public boolean qr;
    public boolean jan;
    /** The structured-append symbol sequence byte (position << 4 | total - 1), -1 for a whole code. */
    public int sequence = -1;
    public int parity;
    public byte[] data = new byte[0];

    /**
     * Reads a width x height luminance region: QR first, then JAN along the rows and, for a code
     * seen sideways (the preview is turned a quarter for the portrait screen), along the columns.
     */
    public static FrameReader read(byte[] luminance, int width, int height) {
        FrameReader reading = new FrameReader();
        LuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        reading.readQr(source);
        if (reading.status != FOUND) {
            reading.readJan(source);
        }
        if (reading.status != FOUND) {
            reading.readJan(new PlanarYUVLuminanceSource(rotate(luminance, width, height), height, width, 0, 0, height, width, false));
        }
        return reading;
    }

    private void readQr(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Byte segments come back one char per byte, so the payload bytes can be had again
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            status = FOUND;
            qr = true;
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            if (metadata != null && metadata.containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
                sequence = (Integer) metadata.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
                parity = (Integer) metadata.get(ResultMetadataType.STRUCTURED_APPEND_PARITY);
            }
            data = payloadBytes(result.getText());
        } catch (ChecksumException | FormatException e) {
            status = UNREADABLE;
        } catch (NotFoundException e) {
            // keep the status
        }
    }

    private void readJan(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
        try {
            Result result = new MultiFormatUPCEANReader(hints).decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            status = FOUND;
            jan = true;
            data = payloadBytes(result.getText());
        } catch (FormatException e) {
            if (status == NOT_FOUND) {
                status = UNREADABLE;
            }
        } catch (NotFoundException e) {
            // keep the status
        }
    }

    /**
     * Latin-1 chars are the bytes of byte, numeric and alphanumeric segments; anything above comes
     * from a kanji segment (or an ECI segment) and goes back to its Shift_JIS bytes.
     */
    private static byte[] payloadBytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= 0xFF) {
                out.write(c);
            } else {
                byte[] bytes = String.valueOf(c).getBytes(SHIFT_JIS);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    /** Turns a width x height region a quarter clockwise into a height x width one. */
    private static byte[] rotate(byte[] luminance, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = luminance[y * width + x];
            }
        }
        return rotated;
    }
}
