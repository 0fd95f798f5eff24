/*
 * Drives one embedded WebView per instance from a non-UI caller thread, by posting each view
 * change to the activity's UI thread. createWindow and close wait on a latch until that UI work
 * has finished, while the other methods post their work and return at once. A static FrameLayout,
 * added to the activity only once, holds every instance's WebView. Other calls do nothing until
 * createWindow has set the webview field. Every method except isLoading returns 0.
 */
package com.solnovik.getamped;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;

public class KGLWebViewAndroid {
	 /**
	  * Shared by all instances; created on the first createWindow and never removed from the
	  * activity, so later WebViews stack inside it.
	  */
	 private static FrameLayout sLayout = null;
	 
	 /**
	  * Written on the UI thread and read on the caller thread; null before createWindow and after
	  * close.
	  */
	 private WebView webview;

	 private int loadingflag = 0;

	/**
	 * Must not be called on the UI thread, because await would block the thread the posted
	 * Runnable needs to run on.
	 */
	public int createWindow() {
  		System.err.println("[KGLWebViewAndroid#createWindow] in");
  		
		CountDownLatch latch = new CountDownLatch(1);
		KGLActivity.getInstance().runOnUiThread(new Runnable() {  public void run() {
       		System.err.println("[KGLWebViewAndroid#createWindow] webview in");
			webview = new WebView( KGLActivity.getInstance() );
			webview.setFocusable(true);
			webview.setFocusableInTouchMode(true);
			

            // Only the first window adds the container to the activity; later calls reuse it.
            if (sLayout == null) {
                sLayout = new FrameLayout(KGLActivity.getInstance());
                sLayout.setFocusable(true);
                sLayout.setFocusableInTouchMode(true);
                KGLActivity.getInstance().addContentView(sLayout,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
            }

            webview.setWebChromeClient(new WebChromeClient() {
            });
                
            webview.setWebViewClient(new WebViewClient() {
            });

            webview.getSettings().setSupportZoom(false);
            // JavaScript must stay enabled for eval to have any effect.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setUseWideViewPort(false);
            webview.getSettings().setLoadWithOverviewMode(true);

			// Fills the container until setRect gives it explicit bounds.
			sLayout.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
			// Released only after addView, so when createWindow returns the view is already
			// attached.
			latch.countDown();
			System.err.println("[KGLWebViewAndroid#createWindow] webview end");
		}});
		try {
			System.err.println("[KGLWebViewAndroid#createWindow] Signal wait");
			latch.await();
			System.err.println("[KGLWebViewAndroid#createWindow] Signal wait end");
		} catch (InterruptedException e) {
			// On interrupt the field is cleared, so the guarded methods skip their work, but 0 is
			// still returned.
			webview = null;
		}
				
		return 0;
	}
	
	/**
	 * The type argument is ignored.
	 */
	public int setType(int type) {
		return 0;
	}
	
	public int show() {
		if (webview != null) {
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				// Checked again on the UI thread, because close may have cleared the field after
				// this Runnable was posted.
				if (webview != null) {
					webview.setVisibility(View.VISIBLE);
					sLayout.requestFocus();
					webview.requestFocus();
                }
			}});
		}
		return 0;
	}
	
	public int hide() {
		if (webview != null) {
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				if (webview != null) {
					webview.setVisibility(View.GONE);
				}
			}});
		}
		return 0;
	}
	
	/**
	 * Blocks like createWindow, so webview is null once this returns.
	 */
	public int close() {
		if (webview != null) {
			final Activity act = KGLActivity.getInstance();
			CountDownLatch latch = new CountDownLatch(1);
			act.runOnUiThread(new Runnable() {  public void run() {
				if (webview != null) {
					webview.setVisibility(View.GONE);
					// Only the WebView is detached; the shared container stays for the next
					// createWindow.
					sLayout.removeView(webview);
					webview = null;
				}
				latch.countDown();
			}});
			try {
				latch.await();
			} catch (InterruptedException e) {
			}
		}
		return 0;
	}
	
	/**
	 * Places the view by its top-left margins, e.g. (10, 20, 300, 200) gives a 300x200 view
	 * shifted 10 right and 20 down.
	 */
	public int setRect(final int x, final int y, final int width, final int height) {
        System.out.println("in setRect:"+x+","+y+","+width+","+height);
		if (webview != null) {
			Activity act = KGLActivity.getInstance();
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
			params.setMargins(x, y, 0, 0);
			
			// The display size is only logged and never used in the layout.
			Display disp = ((WindowManager)act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			// getSize needs API 13 or later; older devices use the width and height getters
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				disp.getSize(size);
			}
			else {
				size.x = disp.getWidth();
				size.y = disp.getHeight();
			}
			System.out.println("in disp:"+size.x+","+size.y);
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				webview.setLayoutParams(params);
			}});
		}
		return 0;
	}
	
	public int eval(final String js) {
		if (webview != null) {
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				// Passing a null callback discards the script's result.
				webview.evaluateJavascript(js, null);
			}});
		}
		return 0;
	}

	/**
	 * The headers are only logged and are not passed to loadUrl.
	 */
	public int openURL(final String url, String headers) {
		System.out.println("url:"+url);
		System.out.println("headers:"+headers);
		if (webview != null) {
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
               System.out.println("[KGLWebViewAndroid#openURL] url:"+url);
				webview.loadUrl(url);
			}});
		}

		// Set even when no window exists, so isLoading reports 1 even if nothing was loaded.
		loadingflag = 1;
		return 0;
	}
	
	public int loadData(final String data, final String mime) {
		System.err.println("[KGLWebViewAndroid#loadData] data:"+data+ " mine:"+mime);
		if (webview != null) {
			KGLActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
            	System.out.println("[KGLWebViewAndroid#loadData]");
            	// The content is loaded with a null base URL and null history URL, and treated as
            	// UTF-8.
            	webview.loadDataWithBaseURL(null, data, mime, "utf-8", null);
        	
			}});
		}
		loadingflag = 1;
        return 0;
	}

	// 0: 初期値
	// 1: openURL / loadData 呼び出し後
	public int isLoading() {
		// Nothing resets the flag, so it stays 1 after the page finishes loading.
		return loadingflag;
	}


}
