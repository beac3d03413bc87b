/*
 * Lazily created singleton for saving and converting bitmaps. save compresses a bitmap to JPEG in
 * the file chosen by getSavePathFile. That file has a timestamp name and sits under an
 * external-storage pictures folder, or in the app's private files directory when storage was not
 * mounted. save recycles the bitmap whatever the outcome and returns the path or null.
 * pathToString reads a saved file back as URL-encoded Base64 through ImageUtils.bitmapToByte.
 * compressImage and input2byte are standalone helpers, and screenPicEntity holds one screenshot
 * named the same way as saved files.
 */
package qualanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveBitmapUtils {

    /**
     * Read once when the singleton is built, so getSavePathFile reflects the mount state at that
     * moment, not at each call.
     */
    private final String          sdState= Environment .getExternalStorageState();    //SD卡状态
    private final String sdCardRoot = Environment.getExternalStorageDirectory() + "/";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SaveBitmapUtils instance = null;

    public ScreenPicEntity screenPicEntity = new ScreenPicEntity();

    /**
     * Inner, non-static class, so each entity belongs to the singleton that created it.
     */
    public class ScreenPicEntity{
         public Bitmap      screenImage;
         public String      name;

        public void setScreenImage(Bitmap screenImage){
            this.screenImage = screenImage;
            Date date = new Date();
            SimpleDateFormat date_sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            name = date_sdf.format(date) + "_youbi.jpg";
        }
    }

    private SaveBitmapUtils(){}

    public static SaveBitmapUtils  getInstance(){
        if(instance == null){
            synchronized (SaveBitmapUtils.class){
                if(instance == null){
                    instance = new SaveBitmapUtils();
                }
            }
        }
        return instance;
    }

    /***
     * 保存图片到本地
     * @param context 上下文
     * @param bitmap  截图
     * @return        图片路径
     */
    public String save(Context context, Bitmap bitmap) {
        // Delegates with JPEG quality 80.
        return save(context, bitmap, 80);
    }

    /***
     * 保存图片到本地
     * @param context 上下文
     * @param bitmap 截图
     * @param quality 压缩质量，1 - 100
     * @return        图片路径
     */
    public String save(Context context, Bitmap bitmap, int quality) {
        File savePathFile = getSavePathFile(context);
        FileOutputStream fos = null;
        String picPath = null;
        try {
            fos = new FileOutputStream(savePathFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            // The path is set only after compress and flush succeed, so an IOException leaves the
            // return value null.
            picPath = savePathFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on success and failure alike, so the caller's bitmap is recycled and must not
            // be drawn after save returns.
            bitmap.recycle();
        }

        return picPath;
    }

    /***
     * 本地图片转String
     * @param path 照片路径
     */
    public String pathToString(String path) throws IOException {
        // NO_WRAP keeps the Base64 on one line, and URL encoding escapes its +, / and = for use in
        // a query string. The decoded bitmap is recycled here. A missing or undecodable picture
        // throws.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException("no picture at " + path);
        }
        String base64 = Base64.encodeToString(ImageUtils.bitmapToByte(bitmap), Base64.NO_WRAP);
        bitmap.recycle();
        return URLEncoder.encode(base64, "UTF-8");
    }

    /**
     * 将inputstream转化为byte[]
     */
    public final byte[] input2byte(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        // Copies in 1024-byte chunks until read returns -1. The stream is not closed here.
        while ((rc = inputStream.read(buff)) != -1) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    /***
     * 得到图片保存的路径
     * @param context 上下文
     * @return
     */
    public File getSavePathFile(Context context) {

        File dir;
        // When external storage is not mounted, files go to the app-private files directory.
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            // The path is the external storage root, then the package name, then pictures. mkdirs
            // creates any missing parent directories.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/pictures");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = context.getFilesDir();
        }

        Date date = new Date();
        SimpleDateFormat date_sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name resolves only to the second. Two saves in the same second get the same name,
        // and the later write replaces the earlier file.
        String fileName = date_sdf.format(date) + "_youbi.jpg";

        return new File(dir, fileName);

    }

    /**
     * 压缩图片
     */
    public Bitmap compressImage(Bitmap image,int quality) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The input bitmap is not recycled. The result is a new bitmap decoded from the JPEG
        // bytes, with any compression loss.
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }
}
