/*
 * Runs the scanner: while the activity is resumed and camera permission is granted, it holds the
 * camera, shows its preview on the surface, turns the laser on, and receives every preview frame
 * through onPreviewFrame. Each frame's luminance is decoded with ZXing; a frame holding a code
 * that differs from lastCode shows the text and stores it through QcodeDao with a PNG thumbnail of
 * the frame and a local timestamp. onPause clears the callback and releases the camera and laser
 * in the reverse order, and surfaceCreated restarts the preview when the surface appears after the
 * camera opened. The history control starts HistoryActivity.
 */
package com.zalmetia.agold.agoldscanning;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zalmetia.agold.agoldscanning.dao.QcodeDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The scanner: decodes the camera's preview frames while resumed, with the laser on, and saves
 * each newly decoded code to the history.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {
    private static final String TAG = "MainActivity";
    private Camera camera;
    /**
     * Read once in onResume and used for every frame, because the raw frame bytes carry no
     * dimensions.
     */
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    private TextView tvCode;
    private QcodeDao dao;
    /**
     * One reader is reused for every frame rather than built per frame.
     */
    private MultiFormatReader reader = new MultiFormatReader();
    /**
     * The last saved code; the same code seen again in the following frames is not saved again.
     */
    private String lastCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dao = new QcodeDao(this);
        tvCode = (TextView) findViewById(R.id.tv_code);
        findViewById(R.id.btn_history).setOnClickListener(this);
        holder = ((SurfaceView) findViewById(R.id.surface_preview)).getHolder();
        holder.addCallback(this);
        // Only asks here; the camera itself is opened in onResume, and only when the permission is
        // already granted.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera is held only between onResume and onPause, so another app can use it
            // while this one is in the background.
            camera = Camera.open();
            // Must be set before the preview starts, since onPreviewFrame reads its width and
            // height for each frame.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            // The surface may not exist yet on first launch; surfaceCreated then calls showPreview
            // again once it does.
            showPreview();
            AgoldNative.LaserOpen();
        }
    }

    @Override
    protected void onPause() {
        // Null when permission was missing at onResume, so the laser is only closed if it was
        // opened.
        if (camera != null) {
            // The callback is detached first so that no frame reaches onPreviewFrame for a camera
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling lets surfaceCreated skip the preview and lets the next onResume open the
            // camera fresh.
            camera = null;
            AgoldNative.LaserClose();
        }
        super.onPause();
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview is simply not started; frames then do not arrive until the
            // next resume.
            Log.e(TAG, "preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Null when paused or without permission, in which case there is nothing to display.
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Treats the first width*height bytes of the frame as luminance, which holds for the
        // default NV21 preview format; the whole frame is the crop, and false leaves it
        // unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return;
        }
        // Consecutive frames of one code are saved once; a different code in between resets this,
        // so the sequence A, B, A saves A twice.
        if (text.equals(lastCode)) {
            return;
        }
        lastCode = text;
        tvCode.setText(text);
        // The thumbnail is a grayscale image at half the frame size, so a 640x480 preview gives a
        // 320x240 image.
        Bitmap image = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored as text in the device's local time and default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        dao.insertData(text, date, png.toByteArray());
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, HistoryActivity.class));
    }
}
