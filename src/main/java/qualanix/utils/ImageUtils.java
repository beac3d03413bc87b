/*
 * Turns a bitmap into JPEG bytes at full quality by compressing it into an in-memory buffer and
 * returning the buffer's contents.
 */
package qualanix.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 图片转为 JPEG 字节 (quality 100).
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
