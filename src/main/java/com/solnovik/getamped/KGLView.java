package com.solnovik.getamped;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The view the KGL engine draws into. The engine runs on its own thread, kglthread: every call
 * into the engine, and every answer sent back to a script, is queued there and runs in order.
 */
public class KGLView extends SurfaceView {
	private static final String KXR_FOLDER = "bin";
	private static final String MAIN_KXR = "main.kxr";

	static {
		System.loadLibrary("kgl");
	}

	KGLThread kglthread = new KGLThread();
	private volatile int copyAssetSize = 0;
	private volatile boolean copyAssetEnd = false;

	public KGLView(Context context, KGLActivity activity) {
		super(context);
	}

	private static native void startKGL_n(String[] args);

	private static native void stopKGL_n();

	private static native void pushKeyEvent_n(int type, int keyCode, int x, int y, int count);

	public void startKGL(final String[] args) {
		kglthread.start();
		kglthread.queueEvent(new Runnable() { public void run() {
			startKGL_n(args);
		}});
	}

	/**
	 * Stops the engine on its thread, then waits for the thread to end.
	 */
	public void stopKGL() throws InterruptedException {
		kglthread.queueEvent(new Runnable() { public void run() {
			stopKGL_n();
			kglthread.running = false;
		}});
		kglthread.join();
	}

	public void pushKeyEvent(final int type, final int keyCode, final int x, final int y, final int count) {
		kglthread.queueEvent(new Runnable() { public void run() {
			pushKeyEvent_n(type, keyCode, x, y, count);
		}});
	}

	/**
	 * The names of the .kxr files in the assets' bin folder, main.kxr included.
	 */
	public String[] getAssetKxrFiles() {
		ArrayList<String> names = new ArrayList<String>();
		try {
			for (String name : getContext().getAssets().list(KXR_FOLDER)) {
				if (name.endsWith(".kxr")) names.add(name);
			}
		} catch (IOException e) {
			Log.e("KGLView", "getAssetKxrFiles", e);
		}
		return names.toArray(new String[0]);
	}

	public boolean isHaveCopyAssetFile() {
		for (String name : getAssetKxrFiles()) {
			if (!name.equals(MAIN_KXR)) return true;
		}
		return false;
	}

	/**
	 * Copies every .kxr but main.kxr into the folder path, on a thread of its own.
	 * getCopyAssetSize tells the bytes copied so far, isCopyAssetEnd whether it has finished.
	 */
	public void copyAssetKxrFiles(final String path) {
		copyAssetSize = 0;
		copyAssetEnd = false;
		new Thread(new Runnable() { public void run() {
			AssetManager assets = getContext().getAssets();
			byte[] buf = new byte[8192];
			try {
				new File(path).mkdirs();
				for (String name : getAssetKxrFiles()) {
					if (name.equals(MAIN_KXR)) continue;
					try (InputStream in = assets.open(KXR_FOLDER + "/" + name);
							OutputStream out = new FileOutputStream(new File(path, name))) {
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							copyAssetSize += n;
						}
					}
				}
			} catch (IOException e) {
				Log.e("KGLView", "copyAssetKxrFiles", e);
			}
			copyAssetEnd = true;
		}}).start();
	}

	public int getCopyAssetSize() {
		return copyAssetSize;
	}

	public boolean isCopyAssetEnd() {
		return copyAssetEnd;
	}

	/**
	 * The engine's thread: runs the queued events one after another until the engine stops.
	 */
	class KGLThread extends Thread {
		private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
		private volatile boolean running = true;

		KGLThread() {
			super("KGLThread");
		}

		public void queueEvent(Runnable r) {
			events.add(r);
		}

		@Override
		public void run() {
			try {
				while (running) {
					events.take().run();
				}
			} catch (InterruptedException e) {
				Log.i("KGLView", "KGLThread interrupted");
			}
		}
	}
}
