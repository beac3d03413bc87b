/*
 * Collects three photos (front of the ID card, back of the ID card and the bank card), each from
 * the gallery or the camera, then starts an upload once all three are present. Tapping a slot
 * opens a bottom popup, and the chosen source turns into a request code. onActivityResult then
 * decodes the picked or captured image, saves it through SaveBitmapUtils, stores the saved path in
 * the shared QualanixEntity instance and shows a preview. The confirm button checks those three
 * paths before starting UploadQualanixInfoService. That service reports back through local
 * broadcasts, which InnerReceiver turns into closing the loading dialog and showing a success or
 * error dialog.
 */
package qualanix.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.util.LogUtils;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.InputStream;

import qualanix.entity.QualanixEntity;
import qualanix.service.UploadQualanixInfoService;
import qualanix.ui.widget.LoadingDialog;
import qualanix.ui.widget.TwoButtonDialog;
import qualanix.utils.ResizeBitmap;
import qualanix.utils.SaveBitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 : 拍照片
 */
public class TakePhotoFragment extends QualanixBaseFragment {

    /**
     * Set to the host activity in onCreateView. The dialog methods cast it to FragmentActivity, so
     * the host must be one.
     */
    private Context mContext;

    /**
     * Filled by the generated ViewBinder in onCreateView and nulled by ButterKnife.unbind in
     * onDestroyView, so these views are usable only between those two calls.
     */
    @Bind(R.id.bn_frag_front_id) Button bnFragFrontId;
    @Bind(R.id.image_frag_front_id) ImageView imageFragFrontId;
    @Bind(R.id.bn_frag_back_id) Button bnFragBackId;
    @Bind(R.id.image_frag_back_id) ImageView imageFragBackId;
    @Bind(R.id.bn_frag_bank) Button bnFragBank;
    @Bind(R.id.image_frag_bank) ImageView imageFragBank;
    @Bind(R.id.frag_take_photo_scrollView) ScrollView root;
    @Bind(R.id.qualanix_bn_confirm) Button bnConfirm;

    /**
     * Indexed by the PICTURE_TYPE_* values below, so the order must match them: index 1 is the
     * bank card and index 2 is the back of the ID card.
     */
    public static final String[] titles = {"身份证正面", "银行卡正面", "身份证背面"};
    public static final int PICTURE_TYPE_ID_CARD = 0;
    public static final int PICTURE_TYPE_BANK_CARD = 1;
    public static final int PICTURE_TYPE_ID_CARD_BACK = 2;
    /**
     * Each picture type has one gallery code and one camera code. onActivityResult tells source
     * and slot apart only by these six values, so they must stay distinct.
     */
    public static final int ID_CARD_GALLERY_REQEUST_CODE = 0x600;
    public static final int BANK_CARD_GALLERY_REQEUST_CODE = 0x601;

    public static final int ID_CARD_CAMERA_REQEUST_CODE = 0x602;
    public static final int BANK_CARD_CAMERA_REQEUST_CODE = 0x603;
    public static final int ID_CARD_BACK_CAMERA_REQEUST_CODE = 0x604;
    public static final int ID_CARD_BACK_GALLERY_REQEUST_CODE = 0x605;
    /**
     * Registered in onCreateView and unregistered in onDestroyView; it closes the loading dialog
     * and opens the result dialogs.
     */
    private InnerReceiver receiver;
    private LoadingDialog loadingDialog;
    private TwoButtonDialog successUploadDialog;
    private TwoButtonDialog httpErrorDialog;

    /**
     * Index 1 holds the uri for the bank-card camera request and index 0 holds it for every other
     * camera request. The array is written to the Bundle under SystemCameraUris.
     */
    private Uri[] systemCameraUris;//临时存放拍照结果uri

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_qualanix_take_photo, container, false);
        setTitle("身份证、银行卡照片");
        systemCameraUris = new Uri[2];
        // The camera app may outlive this view or the whole process: its uri comes back with the
        // saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelableArray("SystemCameraUris") != null) {
            Parcelable[] saved = savedInstanceState.getParcelableArray("SystemCameraUris");
            System.arraycopy(saved, 0, systemCameraUris, 0, saved.length);
        }
        // Binding must happen before any click can reach onClick and before the popup uses root as
        // its anchor.
        ButterKnife.bind(this, view);
        // Clearing all three paths makes every newly created view start with no photos, so confirm
        // demands three photos until onActivityResult fills them again.
        QualanixEntity.getInstance().setBankImagePath("");
        QualanixEntity.getInstance().setIdFrontImagePath("");
        QualanixEntity.getInstance().setIdBackImagePath("");
        receiver = new InnerReceiver();
        // Both actions come from the upload flow: the result action carries a JSON reply in an
        // extra, while the error action only makes the receiver close the loading dialog.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT");
        filter.addAction("com.qualanix.ACTION_UPLOAD_QUALANIX_ERROR_RESULT");
        // Registered on the application context's LocalBroadcastManager; onDestroyView unregisters
        // from that same instance.
        LocalBroadcastManager.getInstance(mContext.getApplicationContext())
            .registerReceiver(receiver, filter);
        return view;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera uris so that onCreateView can restore them if the fragment is
        // recreated while the camera app is in front.
        outState.putParcelableArray("SystemCameraUris", systemCameraUris);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, and unregistering stops upload
        // broadcasts from reaching this fragment.
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext())
            .unregisterReceiver(receiver);
    }

    @OnClick({
        R.id.bn_frag_back_id, R.id.image_frag_back_id, R.id.bn_frag_bank, R.id.image_frag_bank,
        R.id.bn_frag_front_id, R.id.image_frag_front_id, R.id.qualanix_bn_confirm
    })
    public void onClick(View v) {
        // The button and the image of each slot open the same popup. Confirm checks the stored
        // paths in the order front, back, bank, and stops at the first empty one with a toast.
        switch (v.getId()) {
            case R.id.qualanix_bn_confirm://点击确定,去上传服务器
                if ("".equals(QualanixEntity.getInstance().getIdFrontImagePath())) {
                    Toast.makeText(mContext, "请拍摄身份证正面的照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(QualanixEntity.getInstance().getIdBackImagePath())) {
                    Toast.makeText(mContext, "请拍摄身份证背面的照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(QualanixEntity.getInstance().getBankImagePath())) {
                    Toast.makeText(mContext, "请拍摄银行卡正面照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when all three paths are non-empty. The loading dialog stays up
                // until InnerReceiver gets one of the two registered actions.
                UploadQualanixInfoService.startUploadQualanixInfo(mContext);//开启上传服务,开始上传信息
                showLoadingDialog();//显示上传中的对话框
                break;
            case R.id.image_frag_front_id://身份证正面
            case R.id.bn_frag_front_id:
                showChooseIdCardDialog(PICTURE_TYPE_ID_CARD);//显示身份证正面拍照选择对话框
                break;
            case R.id.image_frag_back_id://身份证背面
            case R.id.bn_frag_back_id:
                showChooseIdCardDialog(PICTURE_TYPE_ID_CARD_BACK);//显示身份证背面拍照选择对话框
                break;
            case R.id.image_frag_bank://银行卡图片
            case R.id.bn_frag_bank:
                showChooseIdCardDialog(PICTURE_TYPE_BANK_CARD);//显示银行卡正面拍照的选择对话框
                break;
        }
    }

    /**
     * 显示拍照的选择对话框
     */
    private void showChooseIdCardDialog(final int pictureType) {
        // pictureType indexes titles directly, so it must be 0, 1 or 2; for example, 2 selects the
        // ID-card-back title.
        String title = titles[pictureType];
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.choose_id_card_dialog,
            null, false);
        TextView tvTitle = dialogView.findViewById(R.id.choose_id_card_title);
        tvTitle.setText(title);
        LinearLayout llPhoto =
            dialogView.findViewById(R.id.photo_choose_id_card);
        LinearLayout llCamera = dialogView.findViewById(R.id.camera_choose_id_card);
        // Full-width popup with wrapped height, focusable through the last argument and shown at
        // the bottom of the screen over a translucent dark background.
        final PopupWindow popupWindow =
            new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xdd000000));
        // pictureType is captured from the enclosing call, so the popup's listener knows which
        // slot it serves. The popup is dismissed after either choice.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.photo_choose_id_card://从相册选择
                        int requestCode = getGalleryRequestCode(pictureType);
                        chooseFromPhotos(requestCode);
                        break;
                    case R.id.camera_choose_id_card://用相机拍照
                        int cameraRequestCode = getCameraRequestCode(pictureType);
                        chooseFromCamera(cameraRequestCode);
                        break;
                }
                popupWindow.dismiss();
            }
        };
        llPhoto.setOnClickListener(clickListener);
        llCamera.setOnClickListener(clickListener);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取获取图片的请求码
     */
    private int getGalleryRequestCode(int pictureType) {
        // Maps a picture type to its gallery code: 0 gives 0x600, 1 gives 0x601 and 2 gives 0x605.
        // Any other type returns 0, which onActivityResult does not handle.
        int requestCode = 0;
        switch (pictureType) {
            case PICTURE_TYPE_ID_CARD:
                requestCode = ID_CARD_GALLERY_REQEUST_CODE;
                break;
            case PICTURE_TYPE_BANK_CARD:
                requestCode = BANK_CARD_GALLERY_REQEUST_CODE;
                break;
            case PICTURE_TYPE_ID_CARD_BACK:
                requestCode = ID_CARD_BACK_GALLERY_REQEUST_CODE;
                break;
        }
        return requestCode;
    }

    /**
     * 获取相机拍照的请求码
     */
    private int getCameraRequestCode(int pictureType) {
        // Same mapping for the camera: 0 gives 0x602, 1 gives 0x603 and 2 gives 0x604, while
        // unknown types return 0.
        int requestCode = 0;
        switch (pictureType) {
            case PICTURE_TYPE_ID_CARD:
                requestCode = ID_CARD_CAMERA_REQEUST_CODE;
                break;
            case PICTURE_TYPE_BANK_CARD:
                requestCode = BANK_CARD_CAMERA_REQEUST_CODE;
                break;
            case PICTURE_TYPE_ID_CARD_BACK:
                requestCode = ID_CARD_BACK_CAMERA_REQEUST_CODE;
                break;
        }
        return requestCode;
    }

    /**
     * 从相册中获取照片
     */
    private void chooseFromPhotos(int requestCode) {
        // ACTION_PICK with an image MIME type; the chosen item comes back as the data uri of the
        // result Intent.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 用相机拍照
     */
    private void chooseFromCamera(int requestCode) {
        // EXTRA_OUTPUT tells the camera app to write the picture into this file, so the result
        // Intent is not used to find the image; the uri is kept in systemCameraUris instead.
        File savePathFile = SaveBitmapUtils.getInstance().getSavePathFile(mContext);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(savePathFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Example: 0x603 selects slot 1, while 0x602 and 0x604 both leave type at 0.
        int type = 0;
        if (requestCode == ID_CARD_CAMERA_REQEUST_CODE) {
            type = 0;
        } else if (requestCode == BANK_CARD_CAMERA_REQEUST_CODE) {
            type = 1;
        }
        //此处保存后续拍照结果的uri
        systemCameraUris[type] = uri;
        // The uri is stored before the camera starts, because the result may arrive after
        // recreation, when only the saved systemCameraUris still holds it.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示正在加载的对话框
     */
    private void showLoadingDialog() {
        // Kept in a field so that InnerReceiver can dismiss it when the upload reports back.
        loadingDialog = LoadingDialog.factory(mContext, "正在上传开户资料");
        loadingDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
            "loadingDialog");
    }

    //接受相册和相机传送来的图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        Bitmap bitmap = null;
        String filePath;
        // The request code alone picks the branch: the gallery branch reads its uri from data, and
        // the camera branch reads it from systemCameraUris.
        switch (requestCode) {
            case ID_CARD_GALLERY_REQEUST_CODE://从相册选择身份证正面
            case BANK_CARD_GALLERY_REQEUST_CODE://从相册选择银行卡正面
            case ID_CARD_BACK_GALLERY_REQEUST_CODE://从相册选择身份证背面
                try {
                    // If no data or no uri comes back, break leaves the slot's current path and
                    // preview unchanged.
                    if (data == null) break;
                    uri = data.getData();
                    if (uri == null) break;
                    LogUtils.d("get picture uri:" + uri.toString());
                    // Reads every byte of the picked image, passes them with 480 and 270 to
                    // ResizeBitmap, and saves the resulting bitmap; the returned file path becomes
                    // the slot's value.
                    InputStream fileStream = mContext.getContentResolver().openInputStream(uri);
                    bitmap = ResizeBitmap.decodeBitmapFromBytes(
                        SaveBitmapUtils.getInstance().input2byte(fileStream), 480, 270);
                    fileStream.close();
                    filePath = SaveBitmapUtils.getInstance().save(mContext, bitmap);
                    // The saved file, not the picked original, is what the entity stores for
                    // upload and what the preview decodes.
                    if (ID_CARD_GALLERY_REQEUST_CODE == requestCode) {
                        QualanixEntity.getInstance().setIdFrontImagePath(filePath);
                        imageFragFrontId.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    } else if (BANK_CARD_GALLERY_REQEUST_CODE == requestCode) {
                        QualanixEntity.getInstance().setBankImagePath(filePath);
                        imageFragBank.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    } else if (ID_CARD_BACK_GALLERY_REQEUST_CODE == requestCode) {
                        QualanixEntity.getInstance().setIdBackImagePath(filePath);
                        imageFragBackId.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ID_CARD_CAMERA_REQEUST_CODE://拍照身份证正面
            case BANK_CARD_CAMERA_REQEUST_CODE://拍照银行卡正面
            case ID_CARD_BACK_CAMERA_REQEUST_CODE://拍照身份证背面
                // Only RESULT_OK is processed, so a cancelled capture keeps whatever photo the
                // slot already had.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtils.d("拍照成功");
                    // Uses the same slot choice as chooseFromCamera, so the uri read here is the
                    // one stored when the capture started: 0x603 reads slot 1, and the other two
                    // codes read slot 0.
                    int type = 0;
                    if (requestCode == ID_CARD_CAMERA_REQEUST_CODE) {
                        type = 0;
                    } else if (requestCode == BANK_CARD_CAMERA_REQEUST_CODE) {
                        type = 1;
                    }
                    //得到拍照结果的uri
                    uri = systemCameraUris[type];
                    LogUtils.d("get picture uri:" + uri.toString());
                    try {
                        // From here on the steps match the gallery branch: read the bytes, resize,
                        // save, store the path and show the preview.
                        InputStream fileStream = mContext.getContentResolver().openInputStream(uri);
                        bitmap = ResizeBitmap.decodeBitmapFromBytes(
                            SaveBitmapUtils.getInstance().input2byte(fileStream), 480, 270);
                        fileStream.close();
                        filePath = SaveBitmapUtils.getInstance().save(mContext, bitmap);
                        if (ID_CARD_CAMERA_REQEUST_CODE == requestCode) {
                            QualanixEntity.getInstance().setIdFrontImagePath(filePath);
                            imageFragFrontId.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        } else if (BANK_CARD_CAMERA_REQEUST_CODE == requestCode) {
                            QualanixEntity.getInstance().setBankImagePath(filePath);
                            imageFragBank.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        } else if (ID_CARD_BACK_CAMERA_REQEUST_CODE == requestCode) {
                            QualanixEntity.getInstance().setIdBackImagePath(filePath);
                            imageFragBackId.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The left button finishes the host activity; the right button closes only the dialog, leaving
     * this screen open for another submission.
     */
    private void showUploadSuccessDialog() {
        TwoButtonDialog.DialogClickListener clickListener =
            new TwoButtonDialog.DialogClickListener() {
                @Override public void onLeftBnClick() {
                    getActivity().finish();
                }

                @Override public void onRightClick() {
                    // The field is assigned below before show, so it is set by the time either
                    // button can be clicked.
                    successUploadDialog.dismiss();
                }
            };
        successUploadDialog = TwoButtonDialog.newInstance("开户申请提交成功\n工作人员会尽快帮您开户",
            "返回", "继续开户", clickListener);
        successUploadDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
            "uploadSuccessDialog");
    }

    private void showHttpErrorDialog(String msg) {
        TwoButtonDialog.DialogClickListener clickListener =
            new TwoButtonDialog.DialogClickListener() {
                @Override public void onLeftBnClick() {
                    getActivity().finish();
                }

                @Override public void onRightClick() {
                    httpErrorDialog.dismiss();
                }
            };
        // A null message falls back to a default failure text.
        httpErrorDialog = TwoButtonDialog.newInstance(msg == null ? "开户申请失败,请重试!" : msg, "返回",
            "继续开户", clickListener);
        httpErrorDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
            "httpErrorDialog");
    }

    /**
     * Deliveries from LocalBroadcastManager arrive on the main thread, so the receiver can touch
     * dialogs directly.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The uploadResult extra is parsed as JSON. Field r equal to "1" means success, and
            // "0" means failure with an optional message in m; any other r value only closes the
            // loading dialog.
            if ("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT".equals(action)) {
                //资料上传完成
                String info = intent.getStringExtra("uploadResult");
                LogUtils.d("get upload info:" + info);
                // Null until confirm has been pressed at least once, hence the guard.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    JSONObject json = new JSONObject(info);
                    String r = json.getString("r");
                    if ("1".equals(r)) {
                        showUploadSuccessDialog();//上传成功
                    } else if ("0".equals(r)) {
                        String msg = null;
                        if (json.has("m")) {
                            msg = json.getString("m");
                        }
                        showHttpErrorDialog(msg);//上传失败,显示错误对话框
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showHttpErrorDialog(null);//上传失败,显示错误对话框
                }
            } else if ("com.qualanix.ACTION_UPLOAD_QUALANIX_ERROR_RESULT".equals(action)) {
                //请求网络失败
                if (loadingDialog != null) {
                    // For the error action only the loading dialog is closed; no message or dialog
                    // is shown.
                    loadingDialog.dismiss();
                }
            }
        }
    }
}
