/*
 * Checks the device-facing script calls: device id, language and silent mode, push token,
 * location, clipboard, screen modes and vibration. Each test calls an SQVM function with VM and
 * reads either the value pushed on the VM stack or the alert event that reaches the engine. The
 * location tests drive Robolectric's shadow location manager by enabling providers, simulating
 * fixes, calling listeners directly and advancing the main looper's clock.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.Locale;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystem;

/**
 * Uses the shadow below for this class's tests in place of the default LocationManager shadow.
 */
@Config(shadows = DeviceTest.GpsStatusLocationManager.class)
public class DeviceTest extends AppTestBase {

	/** Android lets an app that targets an SDK before R (this one targets 22) use GpsStatus. */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reports the listener as added without keeping it, so it is never called.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	@Test
	public void deviceIdIsKeptUntilRemade() {
		SQVM.getUUID(VM);
		String id = pushed();
		// The id is 32 lowercase hex digits, and getMADR pushes that same id. remakeUUID pushes a
		// new id, which getUUID then returns, so an id lasts until it is remade.
		assertTrue(id.matches("[0-9a-f]{32}"));
		SQVM.getMADR(VM);
		assertEquals(id, pushed());
		SQVM.remakeUUID(VM);
		String remade = pushed();
		assertNotEquals(id, remade);
		SQVM.getUUID(VM);
		assertEquals(remade, pushed());
	}

	@Test
	public void languageTellsTheLocaleAndSilentMode() {
		SQVM.getLang(VM);
		assertEquals(Locale.getDefault().toString(), pushed());
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Once the ringer is set to vibrate, the string gains a "__MANNER__" prefix, for example
		// "__MANNER__en_US" instead of "en_US".
		SQVM.getLang(VM);
		assertEquals("__MANNER__" + Locale.getDefault(), pushed());
	}

	@Test
	public void deviceTokenIsSentOrItsError() throws Exception {
		SQVM.startGetDeviceToken(VM);
		// Events print as "alert <vm> <text> <value>"; a token answer carries value 0.
		assertEquals("alert 7 DT_TOKEN@" + FirebaseInstanceId.getInstance().getToken() + " 0", await("DT_TOKEN").toString());
		PlatformManager.getInstance().setRegistrationID(null);
		SQVM.startGetDeviceToken(VM);
		// Index 1, because the first token answer is still in the list. With the id set to null,
		// the answer becomes the error.
		assertEquals("DT_TOKEN@error", KGLEngine.events.get(1).text);
	}

	/**
	 * Makes a fix at fixed coordinates whose time is age ms before the shadow clock's now, so a
	 * test can make a fix recent or stale.
	 */
	static Location fix(String provider, long age) {
		Location location = new Location(provider);
		location.setLatitude(35.5);
		location.setLongitude(139.25);
		location.setTime(ShadowSystem.currentTimeMillis() - age);
		return location;
	}

	/**
	 * Sets the enabled state of both the GPS and network providers and returns the shadow, so the
	 * test can simulate fixes.
	 */
	ShadowLocationManager location(boolean gps, boolean network) {
		ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		return shadow;
	}

	@Test
	public void locationSendsTheFirstFix() throws Exception {
		ShadowLocationManager shadow = location(true, true);
		SQVM.startGetLocation(VM);
		shadow.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 0));
		// The first fix is answered as "latitude,longitude" with value 0.
		assertEquals("alert 7 DT_LOCATION@35.5,139.25 0", await("DT_LOCATION").toString());
	}

	@Test
	public void locationErrors() throws Exception {
		// With neither provider enabled, the request fails at once with NotProviderEnabled.
		location(false, false);
		SQVM.startGetLocation(VM);
		assertEquals("DT_LOCATION@error,NotProviderEnabled", await("DT_LOCATION").text);

		// Cleared so that await can't match the earlier error.
		KGLEngine.events.clear();
		ShadowLocationManager shadow = location(true, false);
		SQVM.startGetLocation(VM);
		for (LocationListener listener : shadow.getLocationUpdateListeners()) {
			// Reporting GPS out of service through each registered listener yields the
			// OUTOFSERVICE error.
			listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		}
		assertEquals("DT_LOCATION@error,OUTOFSERVICE", await("DT_LOCATION").text);
	}

	@Test
	public void after15SecondsARecentLastFixIsSentElseAnError() throws Exception {
		ShadowLocationManager shadow = location(true, false);
		// The passive provider's last fix is 60 s old.
		shadow.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 60000));
		SQVM.startGetLocation(VM);
		// At 14.9 s of looper time, and with the engine queue drained, nothing has been answered
		// yet. The extra 100 ms reaches 15 s, when the 60 s old fix is sent and the update
		// listeners are removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
		drain();
		assertTrue(KGLEngine.events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("DT_LOCATION@35.5,139.25", await("DT_LOCATION").text);
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());

		KGLEngine.events.clear();
		// A 16-minute-old fix counts as stale, so at 15 s the answer is the bare error.
		shadow.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 16 * 60000));
		SQVM.startGetLocation(VM);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("DT_LOCATION@error", await("DT_LOCATION").text);
	}

	@Test
	public void pasteStrPutsTheTextOnTheClipboard() {
		SQVM.pasteStr(VM, "ABC123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void screenModesApplyOnResumeFocusAndAfterTheWait() {
		View decor = activity.getWindow().getDecorView();
		// The launch already set the immersive sticky flag.
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		SQVM.setFullScreenMode(VM, 0);
		controller.pause().resume();
		// Mode 0, applied when the activity resumes, leaves exactly LOW_PROFILE. The whole value
		// is compared, not a masked bit.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
		SQVM.setFullScreenMode(VM, 1);
		activity.onWindowFocusChanged(true);
		// Mode 1 is applied when the window gains focus and includes FULLSCREEN.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		SQVM.setFullScreenMode(VM, 0);
		// The mode set here takes effect only after the 500 ms wait has run on the looper.
		activity.waitToSetScreenMode(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());

		// Keep-screen mode 1 sets FLAG_KEEP_SCREEN_ON and mode 0 clears it.
		SQVM.setKeepScreenMode(VM, 1);
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SQVM.setKeepScreenMode(VM, 0);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void shortVibrateVibrates15Ms() {
		SQVM.shortVibrate(VM);
		// The shadow vibrator records the duration of the last vibration.
		assertEquals(15, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
