package kgl.engine;

import com.solnovik.getamped.KGLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the native KGL engine's view side: a Robolectric shadow of KGLView's native
 * methods, handing them to KGLEngine.
 */
@Implements(KGLView.class)
public class ShadowKGLView extends ShadowSurfaceView {

	@Implementation
	protected static void startKGL_n(String[] args) {
		KGLEngine.start(args);
	}

	@Implementation
	protected static void stopKGL_n() {
		KGLEngine.stop();
	}

	@Implementation
	protected static void pushKeyEvent_n(int type, int keyCode, int x, int y, int count) {
		KGLEngine.record("key", 0, String.valueOf(keyCode), type);
	}
}
