/*
 * Stand-in for the device camera's image sensor and JPEG encoder (not rebuilt): a picture of the
 * size the camera's parameters ask for, in one plain colour, encoded as a JPEG of their quality, as
 * a device's camera hands it to a picture callback. The host's camera (host.ShadowCameraPicture in
 * the tests) delivers it; the app's own code never names it.
 */
package host.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public final class StandInCamera {

    private StandInCamera() {
    }

    public static byte[] takePicture(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 120, 150));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }
}
