/*
 * Stand-in for the device's EGL library (not rebuilt), beside EGLImpl: the platform's context class
 * makes a GL of native calls when it is created, which the host can't (EGL10.EGL_NO_CONTEXT is one).
 * Here a context carries no GL: drawing is played by host.gpu.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
