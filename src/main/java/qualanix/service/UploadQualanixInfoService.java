package qualanix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.Collections;

import qualanix.entity.BrokerEntity;
import qualanix.entity.ExchangeEntity2;
import qualanix.entity.QualanixEntity;
import qualanix.utils.BrokerUtil;
import qualanix.utils.ExchangeParserUtil;
import qualanix.utils.ExchangeUtil;
import qualanix.utils.SaveBitmapUtils;
import qualanix.utils.ServerHttp;

public class UploadQualanixInfoService extends IntentService {

    public UploadQualanixInfoService() {
        super("UploadQualanixInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(QualanixEntity.getInstance().toString());
        String uploadResult;
        try {
            uploadResult = upload();
            if (!TextUtils.isEmpty(uploadResult)) {
                Intent uploadFinishedAction = new Intent("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT");
                uploadFinishedAction.putExtra("uploadResult", uploadResult);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadFinishedAction);
            } else {
                Intent uploadFinishedAction = new Intent("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT");
                uploadFinishedAction.putExtra("uploadResult", "http error");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadFinishedAction);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A picture that cannot be read ends the upload. The screens close their loading dialog.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.qualanix.ACTION_UPLOAD_QUALANIX_ERROR_RESULT"));
        }
    }

    private String upload() throws IOException {
        String idCardImageStr = SaveBitmapUtils.getInstance().pathToString(QualanixEntity.getInstance().getIdFrontImagePath());
        String bankCardImageStr = SaveBitmapUtils.getInstance().pathToString(QualanixEntity.getInstance().getBankImagePath());
        String idCardBackImageStr = SaveBitmapUtils.getInstance().pathToString(QualanixEntity.getInstance().getIdBackImagePath());
        String httpUrl = ExchangeParserUtil.getInstance().getRandomUrl();

        LogUtils.d("upload url:" + httpUrl);
        return httpUpload(idCardImageStr, idCardBackImageStr, bankCardImageStr, httpUrl);
    }

    private String httpUpload(String idCardFrontImageStr, String idCardBackImageStr, String bankCardImageStr, String httpUrl) {
        String response = null;
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("c", "ybkh.kh");
            requestParams.addBodyParameter("exchange", ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getExchangeId());
            requestParams.addBodyParameter("bank", ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getBankList().get(ExchangeUtil.getInstance().getCurrentBankPosition()));
            requestParams.addBodyParameter("jjscode", QualanixEntity.getInstance().getBrokerCode());
            requestParams.addBodyParameter("phonen", QualanixEntity.getInstance().getRegisteredPhoneNo());
            requestParams.addBodyParameter("mail", QualanixEntity.getInstance().getMail());
            requestParams.addBodyParameter("sfz_z", idCardFrontImageStr);
            requestParams.addBodyParameter("sfz_f", idCardBackImageStr);
            requestParams.addBodyParameter("yh", bankCardImageStr);

            Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);
            response = ServerHttp.sendSync(ExchangeParserUtil.getInstance().uploadHttp, requestParams);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public static void startUploadQualanixInfo(Context context) {
        Intent intent = new Intent(context, UploadQualanixInfoService.class);
        context.startService(intent);
    }
}
