package host;

import android.app.Application;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dalsatec.dbmanager.DatabaseManager;

import host.gpu.StandInGLSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * The host's part for libGDX under Robolectric (not the app's code): libGDX's Android backend loads
 * its natives as on a device, which a JVM can't. The desktop natives of gdx-platform are loaded
 * instead, chosen by os.arch, into this sandbox's class loader; Matrix4's natives, which those
 * builds lack, run in Java in {@link ShadowMatrix4}. The device's GL surface is played by
 * {@link StandInGLSurface}, so libGDX screens create and render as on a device.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        loadGdxNatives();
        registerActivityLifecycleCallbacks(new StandInGLSurface());
        forgetDatabaseManager();
    }

    /**
     * Each test starts the app as a new process would: the app's DatabaseManager singleton, which
     * outlives a test here, is dropped, so it opens this test's database.
     */
    private static void forgetDatabaseManager() {
        try {
            Field manager = DatabaseManager.class.getDeclaredField("mDBManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void loadGdxNatives() {
        if (GdxNativesLoader.disableNativesLoading) {
            return;
        }
        GdxNativesLoader.disableNativesLoading = true;
        String arch = System.getProperty("os.arch");
        String name = arch.contains("aarch64") || arch.contains("arm") ? "libgdxarm64.so" : "libgdx64.so";
        try (InputStream in = HostApplication.class.getClassLoader().getResourceAsStream(name)) {
            // a file of its own for each sandbox: a library loads into one class loader only
            File file = File.createTempFile("gdx", ".so");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            System.load(file.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("libGDX natives for " + arch, e);
        }
    }
}
