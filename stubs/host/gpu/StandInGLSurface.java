/*
 * Stand-in for the device's EGL surface and GL thread (not rebuilt): under Robolectric nothing calls a
 * GLSurfaceView's renderer, so this plays its part for each libGDX view that an activity shows: the
 * surface is created, then changed to the view's size, then a frame is drawn every 16 ms on the main
 * looper while the activity is resumed, on a StandInGL20. While the activity pauses (or finishes) a
 * thread of its own answers libGDX's pause and destroy hand-shakes, as the GL thread does on a device.
 * The host (tests, start command) registers it; the app's own code never names it.
 */
package host.gpu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

public class StandInGLSurface implements Application.ActivityLifecycleCallbacks {

    private static final long FRAME_MS = 16;

    /** The GL10 that the renderer's callbacks receive: libGDX only asks it for version strings. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null;
                }
            });

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The libGDX views whose surface is created. */
    private final Set<AndroidGraphics> mCreated =
            Collections.newSetFromMap(new WeakHashMap<AndroidGraphics, Boolean>());
    private final Map<Activity, HandshakeThread> mHandshakes = new WeakHashMap<Activity, HandshakeThread>();
    /** The libGDX views that draw frames: those of resumed activities. */
    private final List<AndroidGraphics> mResumed = new ArrayList<AndroidGraphics>();
    private boolean mFrameScheduled;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFrameScheduled = false;
            for (AndroidGraphics graphics : new ArrayList<AndroidGraphics>(mResumed)) {
                View view = graphics.getView();
                if (!mCreated.contains(graphics)) {
                    if (view.getWidth() == 0) {
                        continue;
                    }
                    graphics.onSurfaceCreated(GL, null);
                    graphics.setGL20(new StandInGL20());
                    graphics.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
                    mCreated.add(graphics);
                }
                graphics.onDrawFrame(GL);
            }
            scheduleFrame();
        }
    };

    private void scheduleFrame() {
        if (!mResumed.isEmpty() && !mFrameScheduled) {
            mFrameScheduled = true;
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    /** The libGDX graphics that an activity shows: its own, or those of its libGDX fragments. */
    private static List<AndroidGraphics> graphicsOf(Activity activity) {
        List<AndroidGraphics> result = new ArrayList<AndroidGraphics>();
        if (activity instanceof AndroidApplication) {
            result.add((AndroidGraphics) ((AndroidApplication) activity).getGraphics());
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AndroidFragmentApplication) {
                    result.add((AndroidGraphics) ((AndroidFragmentApplication) fragment).getGraphics());
                }
            }
        }
        result.remove(null);
        return result;
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        for (AndroidGraphics graphics : graphicsOf(activity)) {
            if (!mResumed.contains(graphics)) {
                mResumed.add(graphics);
            }
        }
        scheduleFrame();
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        List<AndroidGraphics> graphics = graphicsOf(activity);
        mResumed.removeAll(graphics);
        HandshakeThread handshake = new HandshakeThread(graphics);
        mHandshakes.put(activity, handshake);
        handshake.start();
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        HandshakeThread handshake = mHandshakes.remove(activity);
        if (handshake != null) {
            handshake.finish();
        }
    }

    /** Draws a frame whenever libGDX waits for one to pause or to dispose, until the activity has paused. */
    private static class HandshakeThread extends Thread {
        private final List<AndroidGraphics> mGraphics;
        private volatile boolean mDone;

        HandshakeThread(List<AndroidGraphics> graphics) {
            super("GLThread stand-in");
            mGraphics = graphics;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                Field pause = AndroidGraphics.class.getDeclaredField("pause");
                Field destroy = AndroidGraphics.class.getDeclaredField("destroy");
                pause.setAccessible(true);
                destroy.setAccessible(true);
                while (!mDone) {
                    boolean waited = false;
                    for (AndroidGraphics graphics : mGraphics) {
                        if (pause.getBoolean(graphics) || destroy.getBoolean(graphics)) {
                            graphics.onDrawFrame(GL);
                            waited = true;
                        }
                    }
                    if (!waited) {
                        Thread.sleep(1);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        void finish() {
            mDone = true;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
