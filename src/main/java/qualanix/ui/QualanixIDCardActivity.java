/*
 * Lets the user pick or photograph the front of an ID card, shows it, and sends it for recognition
 * before moving on to QualanixDetialActivity. The front button opens a bottom popup that offers
 * the gallery or CameraPreview. Both results go through onActivityResult into keepPicture, which
 * stores the path in the shared QualanixEntity, starts GetIdCardInfoService and shows a loading
 * dialog. A local broadcast receiver, registered in onCreate and unregistered in onDestroy, waits
 * for the query result. It then shows the result, closes the dialog, starts QualanixDetialActivity
 * and finishes. The next button goes straight to that activity without waiting.
 */
package qualanix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.yanghaofinancial.ybk.R;

import java.io.InputStream;

import qualanix.entity.QualanixEntity;
import qualanix.service.GetIdCardInfoService;
import qualanix.ui.widget.LoadingDialog;
import qualanix.utils.ResizeBitmap;
import qualanix.utils.SaveBitmapUtils;

/**
 * 开户页面，上传身份证照片。
 * 
 * 接收身份证信息查询结果的广播，收到后进入填写信息界面。
 */
public class QualanixIDCardActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult; onActivityResult matches on them to tell a
	 * gallery result from a camera result.
	 */
	public static final int PHOTOS_REQEUST_CODE = 1536;
	public static final int CAMERA_REQEUST_CODE = 1537;
	/**
	 * Popup titles indexed by side: 0 gives the front title and 1 the back title, so
	 * showChooseIdCardDialog only accepts 0 or 1.
	 */
	public static final String[] titles = { "上传身份证正面", "上传身份证反面" };

	private Context mContext;

	// 身份证正面
	private Button front;
	// 身份证正面照片
	private ImageView frontImage;
	// 拍身份证的布局，用于显示dialog
	private LinearLayout root;
	// 填写信息
	private Button next;

	/**
	 * Picture paths by side, index 0 front and 1 back; onCreate makes it length 2, so
	 * keepPicture's side must be 0 or 1.
	 */
	private String[] idCardPicturePath;

	private InnerReceiver receiver;

	/**
	 * Set by showLoadingDialog and closed by the receiver; it stays null until a picture is kept.
	 */
	private LoadingDialog dialog;

	/**
	 * Side being asked for. The front button sets it to 0, and gallery results use it because they
	 * carry no side of their own.
	 */
	int side = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qualanix);

		root = findViewById(R.id.qualanix_root);
		front = findViewById(R.id.bn_get_id_card_front);

		frontImage = findViewById(R.id.front_image);

		next = findViewById(R.id.bn_next_qualanix);
		front.setOnClickListener(this);

		next.setOnClickListener(this);

		idCardPicturePath = new String[2];

		// The same receiver instance must be passed to unregisterReceiver in onDestroy, so it is
		// kept in a field.
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GetIdCardInfoService.GET_ID_INFO_QUERY_RESULT);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_get_id_card_front:
			side = 0;
			showChooseIdCardDialog(side);
			break;
		case R.id.bn_next_qualanix:
			startActivity(new Intent(QualanixIDCardActivity.this,
					QualanixDetialActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops a late result from starting QualanixDetialActivity after this
		// activity is gone.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(receiver);
	}

	/**
	 * 显示从照片/照相得到身份证的对话框
	 * 
	 * @param side
	 *            0--正面; 1--反面
	 */
	private void showChooseIdCardDialog(final int side) {
		String title = titles[side];
	
		View view = getLayoutInflater().inflate(
				R.layout.choose_id_card_dialog, null, false);
		
		((TextView)view.findViewById(R.id.choose_id_card_title)).setText(title);
		LinearLayout fromPhotos = view
				.findViewById(R.id.photo_choose_id_card);
		LinearLayout fromCamera = view
				.findViewById(R.id.camera_choose_id_card);
		
		// The final true makes the popup focusable. The popup spans the full width at content
		// height.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));

		View.OnClickListener chooseDialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.photo_choose_id_card:
					chooseFromPhotos();
					break;
				case R.id.camera_choose_id_card:
					chooseFromCamera(side);
					break;
				default:
					break;
				}
				// The popup closes after any click on its rows, whichever choice was made.
				popupWindow.dismiss();
			}
		};

		fromPhotos.setOnClickListener(chooseDialogListener);
		fromCamera.setOnClickListener(chooseDialogListener);

		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	private void chooseFromPhotos() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, PHOTOS_REQEUST_CODE);
	}

	private void chooseFromCamera(int side) {
		Intent intent = new Intent(QualanixIDCardActivity.this, CameraPreview.class);
		// onActivityResult reads "side" back from the camera result and falls back to 0 when it is
		// absent.
		intent.putExtra("side", side);
		startActivityForResult(intent, CAMERA_REQEUST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// A gallery picture is decoded and saved the way QualanixDetialActivity does, then kept
		// like a camera picture of the side being asked for.
		case PHOTOS_REQEUST_CODE:
			LogUtils.d("get picture");
			if (data != null && data.getData() != null) {
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					// Reads the whole stream into bytes, decodes it with the 480 and 270 arguments
					// to ResizeBitmap, and saves it. The returned path becomes the picture. Any
					// exception is only printed, so no query starts for that pick.
					Bitmap bitmap = ResizeBitmap.decodeBitmapFromBytes(SaveBitmapUtils.getInstance().input2byte(inputStream), 480, 270);
					inputStream.close();
					keepPicture(side, SaveBitmapUtils.getInstance().save(mContext, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CAMERA_REQEUST_CODE:
			// 取消拍照时没有返回数据
			if (data == null) {
				break;
			}
			String picture = data.getStringExtra("picture");
			int resultSide = data.getIntExtra("side", 0);
			// With no "picture" extra nothing is kept and no loading dialog appears.
			if (picture != null) {
				keepPicture(resultSide, picture);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows and keeps the picture, then queries the ID card from it; the result broadcast
	 * dismisses the loading dialog.
	 */
	private void keepPicture(int resultSide, String picture) {
		// Only side 0 has an image view; any other side is stored without being shown.
		switch (resultSide) {
		case 0:
			frontImage.setImageBitmap(BitmapFactory
					.decodeFile(picture));
			break;
		default:
			break;
		}
		idCardPicturePath[resultSide] = picture;
		// Whatever the side, the path is written to the entity as the front image path.
		QualanixEntity.getInstance().setIdFrontImagePath(picture);
		// The service answers with a GET_ID_INFO_QUERY_RESULT broadcast, which InnerReceiver
		// handles.
		GetIdCardInfoService.start(this, picture);
		showLoadingDialog();
	}

	private void showLoadingDialog() {
		// Each call makes a new dialog and overwrites the field, so the receiver closes the latest
		// one.
		dialog = LoadingDialog.factory(mContext, "正在识别身份证");
		dialog.show(getSupportFragmentManager(), "loadingDialog");
	}

	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (GetIdCardInfoService.GET_ID_INFO_QUERY_RESULT.equals(action)) {
				String info = intent.getStringExtra("idInfo");
				LogUtils.d("get id card info:" + info);
				// Shows the raw "idInfo" extra as returned by the service.
				Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				startActivity(new Intent(QualanixIDCardActivity.this,
						QualanixDetialActivity.class));
				finish();
			}
		}
	}
}
