package qualanix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResizeBitmap {

    /**
     * 按要求的宽高缩小解码图片. inSampleSize is the largest power of two that keeps both sides at
     * least reqWidth x reqHeight, so the bitmap comes out about that size (never smaller unless the
     * picture is).
     */
    public static Bitmap decodeBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
