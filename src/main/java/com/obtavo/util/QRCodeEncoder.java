package com.obtavo.util;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a barcode (a QR code unless another zxing format is named), black on white.
 */
public class QRCodeEncoder {

    public static final String TEXT_TYPE = "TEXT_TYPE";
    /**
     * Side length in pixels used by getQRBitmap.
     */
    private static final int DEFAULT_DIMENSION = 320;

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    /**
     * @param pData      the text to encode
     * @param pBundle    extra data of other content types; text needs none
     * @param pType      the content type; only TEXT_TYPE is used
     * @param pFormat    a zxing BarcodeFormat name, e.g. "QR_CODE"
     * @param pDimension width and height in pixels
     */
    public QRCodeEncoder(String pData, Bundle pBundle, String pType, String pFormat, int pDimension) {
        mContents = pData;
        // A null format means QR. A name that is not a BarcodeFormat constant makes valueOf throw
        // IllegalArgumentException.
        mFormat = pFormat == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(pFormat);
        mDimension = pDimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> lHints = new EnumMap<>(EncodeHintType.class);
        // Without this hint zxing encodes QR text as ISO-8859-1, so characters outside it would
        // not survive.
        lHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix lMatrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, lHints);
        // The matrix can be larger than requested when the code needs more modules, so the actual
        // size is read back.
        int lWidth = lMatrix.getWidth();
        int lHeight = lMatrix.getHeight();
        // Row-major order: pixel (x, y) is stored at y * width + x. Set modules are opaque black
        // and all others opaque white.
        int[] lPixels = new int[lWidth * lHeight];
        for (int y = 0; y < lHeight; y++) {
            for (int x = 0; x < lWidth; x++) {
                lPixels[y * lWidth + x] = lMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap lBitmap = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
        lBitmap.setPixels(lPixels, 0, lWidth, 0, 0, lWidth, lHeight);
        return lBitmap;
    }

    /**
     * The QR code of the text, or null when there is no text or it cannot be encoded.
     */
    public static Bitmap getQRBitmap(String pData) {
        // Checked first because empty contents make zxing throw IllegalArgumentException, which
        // the catch below does not handle.
        if (pData == null || pData.isEmpty()) {
            return null;
        }
        try {
            // Text needs no bundle, and the type is ignored.
            return new QRCodeEncoder(pData, null, TEXT_TYPE, BarcodeFormat.QR_CODE.toString(), DEFAULT_DIMENSION).encodeAsBitmap();
        } catch (WriterException e) {
            return null;
        }
    }
}
