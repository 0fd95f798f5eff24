/*
 * Drives one KGLWebViewAndroid through its life: no loading before a window exists, one
 * JavaScript-enabled WebView added under the content view, placement, loading, script evaluation,
 * hiding, and closing, which detaches the view.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;

public class WebViewTest extends AppTestBase {

	@Test
	public void windowLoadsShowsEvaluatesAndCloses() {
		KGLWebViewAndroid window = new KGLWebViewAndroid();
		assertEquals(0, window.isLoading());
		window.createWindow();
		List<WebView> webViews = views(activity.findViewById(android.R.id.content), WebView.class);
		assertEquals(1, webViews.size());
		WebView web = webViews.get(0);
		assertTrue(web.getSettings().getJavaScriptEnabled());

		window.setRect(10, 20, 300, 200);
		// setRect(x, y, width, height) becomes left and top margins plus size: 10, 20, 300, 200.
		FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(300, rect.width);
		assertEquals(200, rect.height);
		assertEquals(10, rect.leftMargin);
		assertEquals(20, rect.topMargin);

		window.openURL("https://example.test/news", "");
		assertEquals("https://example.test/news", shadowOf(web).getLastLoadedUrl());
		// Loading reports 1 once a URL is opened.
		assertEquals(1, window.isLoading());
		window.loadData("<p>hi</p>", "text/html");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		window.eval("update(1)");
		assertEquals("update(1)", shadowOf(web).getLastEvaluatedJavascript());

		window.hide();
		assertEquals(View.GONE, web.getVisibility());
		window.show();
		assertEquals(View.VISIBLE, web.getVisibility());
		window.close();
		assertEquals(null, web.getParent());
		// After close, eval no longer reaches the view, so the last script stays "update(1)".
		window.eval("after()");
		assertEquals("update(1)", shadowOf(web).getLastEvaluatedJavascript());
	}
}
