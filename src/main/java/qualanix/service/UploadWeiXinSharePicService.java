package qualanix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import qualanix.utils.FormHttpUtil;
import qualanix.utils.SaveBitmapUtils;

public class UploadWeiXinSharePicService extends IntentService {

    public UploadWeiXinSharePicService() {
        super("UploadWeiXinSharePicService");
    }

    public static void startUploadWeiXinSharePic(Context context, String title, String content, boolean friends) {
        Intent intent = new Intent(context, UploadWeiXinSharePicService.class);
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_UPLOAD_SHARE_PIC_TITLE", title);
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_UPLOAD_SHARE_PIC_CONTENT", content);
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_UPLOAD_SHARE_PIC_FRIENDS", friends);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uploadUrl = "http://share.app.example:81/Upload";
        FormHttpUtil.uploadBitmap(uploadUrl, SaveBitmapUtils.getInstance().screenPicEntity.screenImage, SaveBitmapUtils.getInstance().screenPicEntity.name);
    }
}
