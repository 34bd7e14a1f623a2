/*
 * Stand-in for the device's GPU (a renderer is not rebuilt): libGDX's AndroidGL20 on the host's GLES20,
 * which draws nothing, with the answers a working driver gives: compiled shaders, linked programs,
 * uniform locations and fresh object ids. Used by StandInGLSurface, never by the app's own code.
 */
package host.gpu;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.IntBuffer;

public class StandInGL20 extends AndroidGL20 {

    private int lastId;

    private int nextId() {
        return ++lastId;
    }

    private void fill(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) {
            ids.put(ids.position() + i, nextId());
        }
    }

    @Override
    public int glCreateShader(int type) {
        return nextId();
    }

    @Override
    public int glCreateProgram() {
        return nextId();
    }

    @Override
    public int glGenTexture() {
        return nextId();
    }

    @Override
    public int glGenBuffer() {
        return nextId();
    }

    @Override
    public int glGenFramebuffer() {
        return nextId();
    }

    @Override
    public int glGenRenderbuffer() {
        return nextId();
    }

    @Override
    public void glGenTextures(int n, IntBuffer textures) {
        fill(n, textures);
    }

    @Override
    public void glGenBuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    @Override
    public void glGenFramebuffers(int n, IntBuffer framebuffers) {
        fill(n, framebuffers);
    }

    @Override
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        fill(n, renderbuffers);
    }

    @Override
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_COMPILE_STATUS ? GL_TRUE : 0);
    }

    @Override
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_LINK_STATUS ? GL_TRUE : 0);
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Override
    public String glGetProgramInfoLog(int program) {
        return "";
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        return nextId();
    }

    @Override
    public int glCheckFramebufferStatus(int target) {
        return GL_FRAMEBUFFER_COMPLETE;
    }
}
