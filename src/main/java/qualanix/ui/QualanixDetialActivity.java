/*
 * Drives an account-opening form. onCreate binds the views, fills the phone field from the shared
 * QualanixEntity singleton, fills two linked spinners from ExchangeParserUtil, and registers a
 * local receiver for upload results. Each photo slot opens a popup that launches either a gallery
 * pick or a camera capture, with its own request code; onActivityResult shrinks the image, saves
 * it, records its path in QualanixEntity and shows it. Confirm validates the entity, starts
 * UploadQualanixInfoService and shows a loading dialog until InnerReceiver gets a result broadcast
 * and picks the success or error dialog.
 */
package qualanix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.util.LogUtils;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import qualanix.adapter.MySpinnerAdapter;
import qualanix.entity.ExchangeEntity;
import qualanix.entity.QualanixEntity;
import qualanix.service.UploadQualanixInfoService;
import qualanix.ui.widget.LoadingDialog;
import qualanix.ui.widget.TwoButtonDialog;
import qualanix.utils.ExchangeParserUtil;
import qualanix.utils.ResizeBitmap;
import qualanix.utils.SaveBitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the account-opening details: phone number, exchange and bank choices, and photos of the
 * ID card front, ID card back and bank card. Everything is written into the shared QualanixEntity,
 * which the upload service sends.
 */
public class QualanixDetialActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Picture types double as indexes into titles, so their order must match it: 0 is the ID
     * front, 1 the bank card, 2 the ID back.
     */
    public static final int PICTURE_TYPE_ID_CARD = 0;
    public static final int PICTURE_TYPE_BANK_CARD = 1;
    public static final int PICTURE_TYPE_ID_CARD_BACK = 2;
    /**
     * Each photo slot has one gallery and one camera request code, and onActivityResult uses the
     * code alone to tell which slot an image belongs to, so all six must stay distinct.
     */
    public static final int ID_CARD_GALLERY_REQEUST_CODE = 1536;
    public static final int BANK_CARD_GALLERY_REQEUST_CODE = 1537;
    public static final int ID_CARD_CAMERA_REQEUST_CODE = 1538;
    public static final int BANK_CARD_CAMERA_REQEUST_CODE = 1539;
    public static final int ID_CARD_BACK_CAMERA_REQEUST_CODE = 1540;
    public static final int ID_CARD_BACK_GALLERY_REQEUST_CODE = 1541;

    /**
     * Popup titles, indexed by picture type.
     */
    public static final String titles[] = {"身份证正面","银行卡正面","身份证背面"};


    /**
     * Set to this in initObj; the adapters, dialogs and content resolver calls all go through it,
     * so it must be set before initExchangeAndBank runs.
     */
    private Context mContext;

    /**
     * Package-private so the view binder can assign them; they are null again after
     * ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.qualanix_phone_no_edit)
    EditText qualanixPhoneNoEdit;
    @Bind(R.id.qualanix_bn_confirm)
    Button qualanixBnConfirm;
    @Bind(R.id.qualanix_detail_root)
    LinearLayout root;
    @Bind(R.id.qualanix_bank_card_image)
    ImageView bankCardFrontImage;
    @Bind(R.id.qualanix_id_card_font_image)
    ImageView idCardFrontImage;
    @Bind(R.id.bn_qualanix_detail_back)
    ImageButton back;
    @Bind(R.id.bn_id_card_front)
    Button bnIdFrontCard;
    @Bind(R.id.bn_bank_card)
    Button bnBankCard;
    @Bind(R.id.bn_id_card_back)
    Button idCardBackBn;
    @Bind(R.id.qualanix_id_card_back_image)
    ImageView idCardBackImage;
    @Bind(R.id.qualanix_phone_no_text)
    TextView tvPhoneNo;

    private Spinner exchangeSpinner,bankSpinner;

    /**
     * bankList holds the list the bank spinner currently shows, because onItemSelected turns a
     * bank position into a name by indexing it.
     */
    private  ArrayList<String> exchangesName, bankList;
    private ArrayList<ExchangeEntity> exchanges;
    private MySpinnerAdapter exchangeAdapter,bankAdapter;

    /**
     * File uris handed to the camera app, kept until its result arrives: slot 1 for the bank card
     * request code, slot 0 for any other camera code.
     */
    private Uri systemCameraUris[];
    private LoadingDialog loadingDialog;
    private TwoButtonDialog failUploadDialog,successUploadDialog,httpErrorDialog;
    private InnerReceiver receiver;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initObj sets mContext and creates systemCameraUris, which
        // initExchangeAndBank and the restore below both need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualanix_detial);
        ButterKnife.bind(this);
        initObj();
        initExchangeAndBank();
        // The camera app may outlive this activity: its uri comes back with the saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelableArray("SystemCameraUris") != null) {
            Parcelable[] saved = savedInstanceState.getParcelableArray("SystemCameraUris");
            // Copies into the array made by initObj instead of replacing it; a saved array of two
            // entries fills both slots.
            System.arraycopy(saved, 0, systemCameraUris, 0, saved.length);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera uris so a camera result that arrives after the activity is
        // recreated can still find its file.
        outState.putParcelableArray("SystemCameraUris", systemCameraUris);
    }

    /**
     * Both spinners start on their first entry, so the entity is given the first exchange and that
     * exchange's first bank to match what is shown. The exchange list and the first exchange's
     * bank list must be non-empty, or get(0) throws.
     */
    private void initExchangeAndBank(){
        exchangeSpinner = findViewById(R.id.qualanix_choose_exchange_spinner);
        bankSpinner = findViewById(R.id.qualanix_choose_bank_spinner);
       exchanges = ExchangeParserUtil.getInstance().getExchanges();
        exchangesName = new ArrayList<String>();
        for(ExchangeEntity exchange :exchanges){
            exchangesName.add(exchange.name);
        }

        exchangeAdapter = new MySpinnerAdapter(mContext);
        exchangeAdapter.setDatas(exchangesName);
        exchangeSpinner.setAdapter(exchangeAdapter);

        bankList =  exchanges.get(0).bankList;
        bankAdapter = new MySpinnerAdapter(mContext);
        bankAdapter.setDatas(bankList);
        bankSpinner.setAdapter(bankAdapter);

        // Both spinners share this activity as listener; onItemSelected tells them apart by view
        // id.
        exchangeSpinner.setOnItemSelectedListener(this);
        bankSpinner.setOnItemSelectedListener(this);

        QualanixEntity.getInstance().setExchangeName(exchangesName.get(0));
        QualanixEntity.getInstance().setBankName(bankList.get(0));
    }

    private void initObj(){
        mContext = this;
        // Prefills the field from the entity, so a number set earlier is shown again.
        qualanixPhoneNoEdit.setText(QualanixEntity.getInstance().getRegisteredPhoneNo());
        qualanixPhoneNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Hides the keyboard when the field loses focus; onClick triggers this by clearing
                // focus after every click it handles.
                if(!hasFocus)
                {
                    InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);  //强制隐藏键盘
                }


            }
        });
        SpannableString spannableString = new SpannableString("手机号码\n(必填)");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);

        // Indices 6 to 8 cover the two characters inside the parentheses after the line break,
        // which are painted red.
        spannableString.setSpan(span,6, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPhoneNo.setText(spannableString);


        // Confirm and back get plain listeners here; the view binder wires only the six photo
        // views and buttons, with debouncing.
        qualanixBnConfirm.setOnClickListener(this);
        back.setOnClickListener(this);
        bankCardFrontImage.setClickable(true);
        idCardFrontImage.setClickable(true);
        idCardBackImage.setClickable(true);

        // Two slots only; chooseFromCamera decides which request code writes which slot.
        systemCameraUris = new Uri[2];
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT");
        filter.addAction("com.qualanix.ACTION_UPLOAD_QUALANIX_ERROR_RESULT");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // with either action reach InnerReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound views, so nothing may touch them after this point.
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    @OnClick({R.id.bn_id_card_back,R.id.qualanix_bank_card_image,R.id.qualanix_id_card_back_image,R.id.bn_bank_card,R.id.qualanix_id_card_font_image,R.id.bn_id_card_front})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bn_qualanix_detail_back:
                finish();
                break;
            case R.id.bn_id_card_front:
            case R.id.qualanix_id_card_font_image:
                showChooseIdCardDialog(PICTURE_TYPE_ID_CARD);
                break;
            case R.id.bn_id_card_back:
            case R.id.qualanix_id_card_back_image:
                showChooseIdCardDialog(PICTURE_TYPE_ID_CARD_BACK);
                break;
            case R.id.bn_bank_card:
            case R.id.qualanix_bank_card_image:
                showChooseIdCardDialog(PICTURE_TYPE_BANK_CARD);
                break;
            case R.id.qualanix_bn_confirm:
                // Copies the edit text into the entity first, so the checks below see what is on
                // screen.
                updateQualanixEntity();
                // Checks run in this order: ID front photo, bank card photo, ID back photo, phone
                // present, phone format. Only the first failure is shown.
                if("".equals(QualanixEntity.getInstance().getIdFrontImagePath())){

                    Toast.makeText(QualanixDetialActivity.this,"请拍摄身份证正面的照片",Toast.LENGTH_SHORT).show();
                }else if("".equals(QualanixEntity.getInstance().getBankImagePath())) {
                    Toast.makeText(QualanixDetialActivity.this, "请拍摄银行卡正面照片", Toast.LENGTH_SHORT).show();
                }else if("".equals(QualanixEntity.getInstance().getIdBackImagePath())) {
                    Toast.makeText(QualanixDetialActivity.this, "请拍摄身份证背面的照片", Toast.LENGTH_SHORT).show();
                }else if("".equals(QualanixEntity.getInstance().getRegisteredPhoneNo())) {
                    Toast.makeText(QualanixDetialActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else{
                    // On a bad format both the field and the entity are cleared, so the next
                    // confirm stops at the empty-phone check until a new number is typed.
                    if(!isPhoneNoCorrect()){
                        Toast.makeText(QualanixDetialActivity.this, "手机号格式不正确！请重新输入", Toast.LENGTH_SHORT).show();
                        qualanixPhoneNoEdit.setText("");
                        QualanixEntity.getInstance().setRegisteredPhoneNo("");
                    }else {
                        // The upload starts only when every check passes; InnerReceiver dismisses
                        // the loading dialog when either result action arrives.
                        UploadQualanixInfoService.startUploadQualanixInfo(mContext);
                        showLoadingDialog();
                    }
                }
                break;
        }

        // Dropping focus hides the keyboard through the listener set in initObj, whichever view
        // was clicked.
        try{
            qualanixPhoneNoEdit.clearFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accepts only 11-digit numbers whose first digit is not zero. The loop rejects any non-digit
     * first, so signs and spaces never reach parseLong. Long division already truncates, so a is
     * phoneNo / 10^10 and b is phoneNo / 10^11, and a >= 1 with b < 1 means 10^10 <= phoneNo <
     * 10^11. Example: 12345678901 gives a = 1, b = 0 and passes; 1234567890 gives a = 0 and fails;
     * 01234567890 parses to 1234567890 and fails too.
     */
    private boolean isPhoneNoCorrect(){
        boolean isCorrect = false;
        String phoneStr = QualanixEntity.getInstance().getRegisteredPhoneNo();
        for(int i=0;i<phoneStr.length();i++){
            char c = phoneStr.charAt(i);
            if(c<'0' || c>'9'){
                return  isCorrect;
            }
        }

        // An empty string passes the loop but makes parseLong throw, as does a digit string too
        // long for a long; both end as false.
        try{
            long phoneNo = Long.parseLong(phoneStr);
            double a = Math.floor(phoneNo/(10*1000l*1000l*1000l));
            double b = Math.floor(phoneNo/(100l*1000l*1000l*1000l));
            if(a>=1 && b<1 ){
                isCorrect = true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return isCorrect;
    }
    private void updateQualanixEntity() {
        // The only place the phone number moves from the view into the entity.
        QualanixEntity.getInstance().setRegisteredPhoneNo( qualanixPhoneNoEdit.getText().toString());

        LogUtils.d(QualanixEntity.getInstance().toString());
    }

    /**
     * Handles the two actions registered in initObj. The result action carries the server reply
     * under uploadResult: field r of 1 shows the success dialog, 0 or a reply that is not valid
     * JSON shows the error dialog, and any other r value only dismisses the loading dialog. The
     * error action only dismisses it.
     */
    private class InnerReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.qualanix.ACTION_UPLOAD_QUALANIX_INFO_RESULT".equals(action)){
                String info = intent.getStringExtra("uploadResult");
                LogUtils.d("get upload info:"+info);
                // loadingDialog stays null until the first confirm that passes every check.
                if(loadingDialog != null)
                    loadingDialog.dismiss();
                try{
                    JSONObject jsonObject = new JSONObject(info);
                    String r = jsonObject.getString("r");
                    if("1".equals(r)){
                        showUploadSuccessDialog();
                    }
                    else if("0".equals(r)){
                        showHttpErrorDialog();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    showHttpErrorDialog();
                }
            }else if("com.qualanix.ACTION_UPLOAD_QUALANIX_ERROR_RESULT".equals(action)){
                if(loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }
    }




    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.qualanix_choose_exchange_spinner:
                bankList = exchanges.get(position).bankList;
                QualanixEntity.getInstance().setBankName(bankList.get(0));
                bankAdapter.setDatas(bankList);
                bankAdapter.notifyDataSetChanged();
                QualanixEntity.getInstance().setExchangeName(exchangesName.get(position));
                break;
            case R.id.qualanix_choose_bank_spinner:
                QualanixEntity.getInstance().setBankName(bankList.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * pictureType picks the title and, through the two mapping methods, the request code. The
     * popup is focusable and anchored to the bottom of root; either choice launches its intent and
     * then dismisses the popup.
     */
    private void showChooseIdCardDialog(final int pictureType){

        String title = titles[pictureType];
        View view  = getLayoutInflater().inflate(R.layout.choose_id_card_dialog,null,false);
        TextView tvTitle = view.findViewById(R.id.choose_id_card_title);
        tvTitle.setText(title);
        LinearLayout fromPhotos = view.findViewById(R.id.photo_choose_id_card);
        LinearLayout fromCamera = view.findViewById(R.id.camera_choose_id_card);


        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xdd000000));

        View.OnClickListener chooseDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.photo_choose_id_card:
                        int requestCode = getGalleryRequestCode(pictureType);
                        chooseFromPhotos(requestCode);
                        break;
                    case R.id.camera_choose_id_card:
                        requestCode = getCameraRequestCode(pictureType);
                        chooseFromCamera(requestCode);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };
        fromPhotos.setOnClickListener(chooseDialogListener);

        fromCamera.setOnClickListener(chooseDialogListener);

        popupWindow.showAtLocation(root, Gravity.BOTTOM,0,0);

    }

    /**
     * Maps a picture type to its gallery request code; an unknown type gives 0, which
     * onActivityResult falls through to its default and ignores.
     */
    private int getGalleryRequestCode(int pictureType){
        int requestCode = 0;
        switch (pictureType){
            case PICTURE_TYPE_ID_CARD:
                requestCode = ID_CARD_GALLERY_REQEUST_CODE;
                break;
            case PICTURE_TYPE_BANK_CARD:
                requestCode = BANK_CARD_GALLERY_REQEUST_CODE;
                break;
            case PICTURE_TYPE_ID_CARD_BACK:
                requestCode = ID_CARD_BACK_GALLERY_REQEUST_CODE;
                break;
            default:
                break;
        }
        return requestCode;
    }

    /**
     * Camera counterpart of getGalleryRequestCode, with the same 0 for an unknown type.
     */
    private int getCameraRequestCode(int pictureType){
        int requestCode = 0;
        switch (pictureType){
            case PICTURE_TYPE_ID_CARD:
                requestCode = ID_CARD_CAMERA_REQEUST_CODE;
                break;
            case PICTURE_TYPE_BANK_CARD:
                requestCode = BANK_CARD_CAMERA_REQEUST_CODE;
                break;
            case PICTURE_TYPE_ID_CARD_BACK:
                requestCode = ID_CARD_BACK_CAMERA_REQEUST_CODE;
                break;
            default:
                break;
        }
        return requestCode;
    }


    /**
     * Any image picker may answer; the picked content uri comes back as the result intent's data.
     */
    private void chooseFromPhotos(int requestCode) {

        Intent intent = new Intent();
        intent.setType("image/*");
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        // 取得相片后返回本画面
        startActivityForResult(intent, requestCode);
    }

    /**
     * The camera writes straight to a file from SaveBitmapUtils and the result intent is not used
     * to find the picture, so the uri is stored before launching. The ID front keeps type 0, the
     * bank card gets 1, and any other code also stays at 0.
     */
    private void chooseFromCamera(int requestCode) {
        File savePathFile =  SaveBitmapUtils.getInstance().getSavePathFile(mContext);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(savePathFile);
        camera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        int type = 0;
        if(requestCode == ID_CARD_CAMERA_REQEUST_CODE){
            type = 0;
        }else if(requestCode == BANK_CARD_CAMERA_REQEUST_CODE){
            type = 1;
        }
        systemCameraUris[type] = uri;
        startActivityForResult(camera, requestCode);
    }




    /**
     * Gallery results check only for a non-null data uri, camera results only for RESULT_OK. Both
     * paths read the image, shrink it by passing 480 and 270 to ResizeBitmap, save the shrunken
     * copy, record that path for the slot the request code names and show the saved file. An
     * exception before the path is set leaves the entity unchanged, so confirm keeps asking for
     * that photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri ;
        switch (requestCode){
            case ID_CARD_GALLERY_REQEUST_CODE:
            case BANK_CARD_GALLERY_REQEUST_CODE:
            case ID_CARD_BACK_GALLERY_REQEUST_CODE:
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        LogUtils.d("get picture uri:"+uri.toString());
                        try {
                            InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
                            Bitmap bitmap = ResizeBitmap.decodeBitmapFromBytes(SaveBitmapUtils.getInstance().input2byte(inputStream),480,270);
                            inputStream.close();
                            String savePath = SaveBitmapUtils.getInstance().save(mContext,bitmap);

                            if(ID_CARD_GALLERY_REQEUST_CODE == requestCode){
                                QualanixEntity.getInstance().setIdFrontImagePath(savePath);
                                idCardFrontImage.setImageBitmap(BitmapFactory.decodeFile(savePath));

                            }else if(BANK_CARD_GALLERY_REQEUST_CODE == requestCode){
                                QualanixEntity.getInstance().setBankImagePath(savePath);
                                bankCardFrontImage.setImageBitmap(BitmapFactory.decodeFile(savePath));
                            }else if(ID_CARD_BACK_GALLERY_REQEUST_CODE == requestCode){
                                QualanixEntity.getInstance().setIdBackImagePath(savePath);
                                idCardBackImage.setImageBitmap(BitmapFactory.decodeFile(savePath));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case ID_CARD_CAMERA_REQEUST_CODE:
            case BANK_CARD_CAMERA_REQEUST_CODE:
            case ID_CARD_BACK_CAMERA_REQEUST_CODE:
                if(resultCode == RESULT_OK){
                    LogUtils.d("拍照成功");
                    // Same slot choice as chooseFromCamera, so the uri read back is the one stored
                    // for this request code.
                    int  type = 0;
                    if(requestCode == ID_CARD_CAMERA_REQEUST_CODE){
                        type = 0;
                    }else if(requestCode == BANK_CARD_CAMERA_REQEUST_CODE){
                        type = 1;
                    }
                    uri = systemCameraUris[type];
                    LogUtils.d("get picture uri:"+uri.toString());
                    try {
                        InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
                        Bitmap bitmap = ResizeBitmap.decodeBitmapFromBytes(SaveBitmapUtils.getInstance().input2byte(inputStream),480,270);
                        inputStream.close();
                        String savePath = SaveBitmapUtils.getInstance().save(mContext,bitmap);
                        if(ID_CARD_CAMERA_REQEUST_CODE == requestCode){
                            QualanixEntity.getInstance().setIdFrontImagePath(savePath);
                            idCardFrontImage.setImageBitmap(BitmapFactory.decodeFile(savePath));
                        }else if(BANK_CARD_CAMERA_REQEUST_CODE == requestCode){
                            QualanixEntity.getInstance().setBankImagePath(savePath);
                            bankCardFrontImage.setImageBitmap(BitmapFactory.decodeFile(savePath));
                        }else if(ID_CARD_BACK_CAMERA_REQEUST_CODE == requestCode){
                            QualanixEntity.getInstance().setIdBackImagePath(savePath);
                            idCardBackImage.setImageBitmap(BitmapFactory.decodeFile(savePath));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }



    private void showLoadingDialog(){
        // Kept in a field so InnerReceiver can dismiss it.
        loadingDialog = LoadingDialog.factory(mContext,"正在上传开户资料");
        loadingDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(),"loadingDialog");

    }
    /**
     * The left button closes the form, the right one dismisses the dialog so the user stays. The
     * listener reads successUploadDialog, which is assigned below before the dialog is shown, so
     * it is set by the time a button can be pressed.
     */
    private void showUploadSuccessDialog(){
        TwoButtonDialog.DialogClickListener listener = new TwoButtonDialog.DialogClickListener() {
            @Override
            public void onLeftBnClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                successUploadDialog.dismiss();
            }
        };
        successUploadDialog = TwoButtonDialog.newInstance("开户申请提交成功\n工作人员会尽快帮您开户","返回","继续开户",listener);
        successUploadDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(),"uploadSuccessDialog");
    }

    /**
     * Same buttons and field pattern as the success dialog, with the failure message; shown for r
     * of 0 or a reply that is not valid JSON.
     */
    private void showHttpErrorDialog(){
        TwoButtonDialog.DialogClickListener listener = new TwoButtonDialog.DialogClickListener() {
            @Override
            public void onLeftBnClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                httpErrorDialog.dismiss();
            }
        };
        httpErrorDialog = TwoButtonDialog.newInstance("开户申请失败,请重试!","返回","继续开户",listener);
        httpErrorDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(),"httpErrorDialog");
    }

}
