package qualanix.utils;

import android.graphics.Bitmap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import net.alrinex.android.dhqq.application.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FormHttpUtil {

    /**
     * 以表单(multipart)上传图片. The bitmap is written as JPEG to a cache file called name and
     * posted as the "file" field. Blocks, so call it off the main thread.
     *
     * @return 服务器返回的文本, 失败时为 null
     */
    public static String uploadBitmap(String url, Bitmap bitmap, String name) {
        File file = new File(AppContext.CONTEXT.getCacheDir(), name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }

            RequestParams params = new RequestParams();
            params.addBodyParameter("file", file);
            ResponseStream responseStream = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, url, params);
            return responseStream.readString();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
