/*
 * Builds the module matrix of one version-2, level-L QR symbol whose data begins with a
 * structured-append header. It calls the package-level steps of ZXing's encoder directly, which is
 * why the class lives in ZXing's package.
 */
package com.google.zxing.qrcode.encoder;

import com.google.zxing.common.BitArray;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import java.nio.charset.StandardCharsets;

/** Test support: one part of a structured-append QR code (ZXing's encoder writes no such header itself). */
public final class SplitQr {
    /** The modules of part index (0-based) of total, version 2-L, byte mode; true = dark. */
    public static boolean[][] encode(String part, int index, int total, int parity) throws Exception {
        Version version = Version.getVersionForNumber(2);
        ErrorCorrectionLevel ec = ErrorCorrectionLevel.L;
        BitArray bits = new BitArray();
        Encoder.appendModeInfo(Mode.STRUCTURED_APPEND, bits);
        // After the 4-bit mode come a 4-bit part index, a 4-bit count stored minus one (3 parts
        // write 2), and an 8-bit parity.
        bits.appendBits(index, 4);
        bits.appendBits(total - 1, 4);
        bits.appendBits(parity, 8);
        Encoder.appendModeInfo(Mode.BYTE, bits);
        Encoder.appendLengthInfo(part.length(), version, Mode.BYTE, bits);
        Encoder.appendBytes(part, Mode.BYTE, bits, StandardCharsets.ISO_8859_1);
        Version.ECBlocks blocks = version.getECBlocksForLevel(ec);
        // Version 2-L has 44 codewords, 10 of them for error correction, which leaves 34 data
        // bytes. The 20 header bits plus 12 bits of byte mode and length leave 30 bytes for the
        // text.
        int dataBytes = version.getTotalCodewords() - blocks.getTotalECCodewords();
        Encoder.terminateBits(dataBytes, bits);
        BitArray all = Encoder.interleaveWithECBytes(bits, version.getTotalCodewords(), dataBytes, blocks.getNumBlocks());
        int dim = version.getDimensionForVersion();
        ByteMatrix matrix = new ByteMatrix(dim, dim);
        // Mask pattern 0 is fixed rather than chosen by penalty score.
        MatrixUtil.buildMatrix(all, ec, version, 0, matrix);
        boolean[][] modules = new boolean[dim][dim];
        for (int y = 0; y < dim; y++) {
            for (int x = 0; x < dim; x++) {
                // ByteMatrix is indexed (x, y) and the array [y][x], so rows stay rows.
                modules[y][x] = matrix.get(x, y) == 1;
            }
        }
        return modules;
    }
}
