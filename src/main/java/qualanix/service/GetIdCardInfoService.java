package qualanix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;

import qualanix.utils.ImageUtils;

import net.alrinex.android.dhqq.application.AppConstants;

public class GetIdCardInfoService extends IntentService {
    private static final String GET_ID_CARD_INFO_ACTION = "com.qualanix.service.GET_ID_CARD_INFO_ACTION";
    public static final String GET_ID_INFO_QUERY_RESULT = "com.qualanix.service.GET_ID_INFO_QUERY_RESULT";
    private static final String QUERY_HOST = "http://" + AppConstants.APP_IP + ":9997";

    public GetIdCardInfoService() {
        super("GetIdCardInfoService");
    }

    public static void start(Context context, String path) {
        LogUtils.d("start GetIdCardInfoService");
        Intent intent = new Intent(context, GetIdCardInfoService.class);
        intent.setAction(GET_ID_CARD_INFO_ACTION);
        intent.putExtra("path", path);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (GET_ID_CARD_INFO_ACTION.equals(intent.getAction())) {
            LogUtils.d("onHandleIntent");
            String path = intent.getStringExtra("path");
            try {
                String info = getIdCardInfo(path);
                Intent idInfoIntent = new Intent(GET_ID_INFO_QUERY_RESULT);
                idInfoIntent.putExtra("idInfo", info);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(idInfoIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // The screen waits for the result broadcast, so a failed query sends its message
                // as the info, which the screen shows.
                Intent idInfoIntent = new Intent(GET_ID_INFO_QUERY_RESULT);
                idInfoIntent.putExtra("idInfo", e.getMessage());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(idInfoIntent);
            }
        }
    }

    private String getIdCardInfo(String path) throws IOException, HttpException {
        String info = null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        String base64 = Base64.encodeToString(ImageUtils.bitmapToByte(bitmap), Base64.NO_WRAP);
        bitmap.recycle();
        String idCardPicture = URLEncoder.encode(base64, "UTF-8");
        HttpUtils http = new HttpUtils(10000000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("c", "yb.sfz");
        params.addBodyParameter("s", "101");
        params.addBodyParameter("con", idCardPicture);
        ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.POST, QUERY_HOST, params);
        if (responseStream != null) {
            info = responseStream.readString();
        }
        return info;
    }
}
