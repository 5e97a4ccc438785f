/*
 * Renders text as a QR code into an ImageView by copying the encoded matrix into a pixel array.
 */
package com.weldatra.paysdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weldatra.paysdk.utils.MCLog;

public class Util {

    /** Shows a width × height QR code of text in the image view. */
    public static void zxing(String text, ImageView imageView, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixels are laid out row by row: with width 4, the point x=1, y=2 lands
                    // at index 2·4+1 = 9.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // On an encoding error the view keeps its previous image.
            MCLog.e("Util", "fun#zxing " + e);
        }
    }
}
