/*
 * Forwards each GLSurfaceView renderer callback to a native routine: surface creation to init,
 * size changes to resize, and each frame to draw. OnDestroy triggers native teardown. The GL and
 * size arguments are not passed on.
 */
package com.torrorix.highencoder;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPlayerRenderer implements GLSurfaceView.Renderer {

	public native void NativeRenderInit();
	public native void NativeRenderResize();
	public native void NativeRenderFrame();
	public native void NativeRenderFinit();
	
	/**
	 * Unlike the other three, this is not a renderer callback, so the owner must call it.
	 */
	public void OnDestroy()
	{
		NativeRenderFinit();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		NativeRenderFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeRenderResize();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NativeRenderInit();
	}

}
