/*
 * Starts MainActivity through the manifest's launcher intent under Robolectric, with or without
 * camera permission granted. It feeds synthetic NV21 frames to the shadow camera's preview
 * callback to check that a code is decoded, shown and stored once with its thumbnail. It also
 * checks that the laser is logged on and off, that the camera is released on pause, that the
 * history control opens HistoryActivity, and that without the permission the activity asks for it
 * and opens no camera.
 */
package com.zalmetia.agold.agoldscanning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmetia.agold.agoldscanning.dao.QcodeDao;
import com.zalmetia.agold.agoldscanning.domain.QCode;
import com.zalmetia.agold.agoldscanning.utlis.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> launch(boolean cameraGranted) {
        // The grant must precede setup(), because both onCreate and onResume check the permission.
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalmetia.agold.agoldscanning");
        // Confirms that the manifest's launcher entry resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * An NV21 preview frame of the shadow camera's 640x480 size, with text as a QR code in it.
     */
    static byte[] frame(String text) throws Exception {
        // NV21 is 640*480 luminance bytes followed by half as many chroma bytes, giving 460800
        // bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Chroma at 128 is neutral, so the frame is plain gray-scale white before the code is
        // drawn.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        if (text != null) {
            // The 300x300 matrix is written into the luminance plane at x 170, y 90, which centers
            // it: (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules become 0 on the white
            // background.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    nv21[(y + 90) * 640 + x + 170] = (byte) (qr.get(x, y) ? 0 : 255);
                }
            }
        }
        return nv21;
    }

    private static List<QCode> history() {
        return new QcodeDao(RuntimeEnvironment.getApplication()).queryAllDatas();
    }

    @Test
    public void scannedCodeIsShownAndSavedOnceWithTheFrameImage() throws Exception {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        // The camera field is private, so the shadow camera is reached by reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // The first AgoldNative log entry is expected to come from the laser being turned on in
        // onResume.
        assertEquals("LaserOpen...", ShadowLog.getLogsForTag("AgoldNative").get(0).msg);

        // A blank frame takes the no-code path, so nothing is stored and the history is still
        // null.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull(history());

        shadowOf(camera).invokePreviewCallback(frame("https://example.com/a"));
        // The same code in two frames in a row is stored only once, because of lastCode.
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/a"));
        assertEquals("https://example.com/a", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());
        List<QCode> rows = history();
        assertEquals(1, rows.size());
        assertEquals("https://example.com/a", rows.get(0).getCodestr());
        QCode detail = new QcodeDao(activity).queryDetailById(rows.get(0).getId());
        // The thumbnail is half the frame width: 640 / 2 = 320.
        assertEquals(320, Utils.byt2BitMap(detail.getBarCodeImg()).getWidth());

        controller.pause();
        // The second log entry comes from onPause turning the laser off.
        assertEquals("LaserClose...", ShadowLog.getLogsForTag("AgoldNative").get(1).msg);
        assertEquals(true, shadowOf(camera).isReleased());
    }

    @Test
    public void historyControlOpensHistory() {
        MainActivity activity = launch(true).get();
        activity.findViewById(R.id.btn_history).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionItAsksAndOpensNoCamera() {
        MainActivity activity = launch(false).get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without the grant, onResume skips opening the camera, but the layout is still set up.
        assertNull(ReflectionHelpers.getField(activity, "camera"));
        assertNotNull(activity.findViewById(R.id.tv_code));
    }
}
