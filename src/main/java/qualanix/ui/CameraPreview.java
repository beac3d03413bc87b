/*
 * Full-screen camera activity that opens the camera on resume, releases it on pause, and ties the
 * preview to the surface. The preview starts from whichever comes second: onResume opening the
 * camera while a surface exists, or surfaceCreated arriving while the camera is open. A shutter
 * press captures one JPEG, and its callback saves it, sets the result and finishes.
 */
package qualanix.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qualanix.utils.SaveBitmapUtils;

/**
 * 拍照页面: 相机预览和快门. The JPEG goes to SaveBitmapUtils.getSavePathFile, and the result
 * carries RESULT_OK with extras "picture" (its path) and "side" (the side it was started with).
 */
public class CameraPreview extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int side;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_preview);
        // side only goes back out in the result, and is 0 when the extra is missing.
        side = getIntent().getIntExtra("side", 0);

        SurfaceView surfaceView = findViewById(R.id.camera_surface_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.bn_camera_shutter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-argument Camera.open() takes the first back-facing camera. It is reopened on
        // every resume because onPause releases it.
        camera = Camera.open();
        // The surface survives pause and resume, so it may already be there.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Releasing before super.onPause frees the camera while this screen is hidden, and nulls
        // the field so later callbacks skip it.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Does nothing if onPause already released, because releaseCamera checks and clears the
        // field.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps onResume from starting a preview on a surface that no longer
        // exists.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        if (camera != null) {
            // One picture per screen: the shutter stays off once pressed.
            v.setEnabled(false);
            camera.takePicture(null, null, jpegCallback);
        }
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File file = SaveBitmapUtils.getInstance().getSavePathFile(CameraPreview.this);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                Intent intent = new Intent();
                intent.putExtra("picture", file.getAbsolutePath());
                intent.putExtra("side", side);
                setResult(RESULT_OK, intent);
            } catch (IOException e) {
                // 保存失败: 不返回数据, 调用方按取消处理
                e.printStackTrace();
            }
            finish();
        }
    };

    /**
     * Needs both a camera and a surface, and each caller checks whichever of the two it did not
     * just set.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
