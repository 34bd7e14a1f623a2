package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import host.camera.StandInCamera;

/**
 * The host's camera (not the app's code): Robolectric's hands takePicture an empty picture; this
 * one hands the JPEG callback what host.camera.StandInCamera takes, as a device's camera does.
 * Registered for all tests in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {

    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(StandInCamera.takePicture(realCamera.getParameters()), realCamera);
        }
    }
}
