/*
 * Exercises UpdateManager.checkForUpdate against the CW0301 update check served by PlatformServer,
 * with CardRoutes.offerVersion choosing the offered version, whether it is forced, and the file to
 * download. waitForDialog polls for the confirm dialog that names version 2, and click presses its
 * buttons by resource id. For forced updates, trapExit installs a SecurityManager whose checkExit
 * throws ExitTrapped, so the app's System.exit reaches the test as an exception. tearDown removes
 * it again.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.fragment.SettingFragment;
import com.zalneno.stub.CardRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.function.BooleanSupplier;

/**
 * Update check and download as SettingFragment's "update" row runs it (updateManager.checkForUpdate(getActivity(), true)),
 * against mobileOperation CW0301 and the update file of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	/** Turns System.exit (the app's "end the app") into an exception the test can see. */
	static class ExitTrapped extends SecurityException {
	}

	private Activity activity;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		// A static flag that can survive from an earlier test is cleared here so each check starts
		// from no known update.
		AppContext.haveNewVersion = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Removes the exit trap so later tests and the JVM can exit normally; this works because
		// the trap's checkPermission allows every permission.
		System.setSecurityManager(null);
	}

	static void waitFor(BooleanSupplier cond) {
		com.zalneno.smw.ContentTestSupport.waitFor(cond);
	}

	/** The offer: the confirm dialog whose message names the new version (after the "checking" progress dialog). */
	private Dialog waitForDialog() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog can be the earlier "checking" progress dialog, so the poll waits
			// for a showing dialog whose dialog_message text contains "新版本 2".
			View msg = d == null || !d.isShowing() ? null : d.findViewById(ResourceHelper.getInstance(activity).getId("dialog_message"));
			return msg instanceof TextView && ((TextView) msg).getText().toString().contains("新版本 2");
		});
		return ShadowDialog.getLatestDialog();
	}

	private void click(Dialog d, String id) {
		d.findViewById(ResourceHelper.getInstance(activity).getId(id)).performClick();
	}

	private static void trapExit() {
		// checkPermission is overridden to allow everything, so only System.exit is intercepted;
		// ExitTrapped extends SecurityException, which is what checkExit is allowed to throw.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrapped();
			}
		});
	}

	@Test
	public void noNewerVersionSaysSo() {
		new UpdateManager().checkForUpdate(activity, true);
		waitFor(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With no offerVersion call after reset, the server still has to be asked for CW0301
		// before the up-to-date toast is shown.
		assertTrue(PlatformServer.getRequestLog().contains("moperationservice/CW0301"));
	}

	@Test
	public void newerVersionDownloadsAndInstalls() {
		AccountScreens.start();
		CardRoutes.offerVersion("2", 0, "app/smw.apk");
		activity = AccountScreens.host(new SettingFragment(null));
		AccountScreens.click(activity, "llUpdate");
		Dialog offer = waitForDialog();
		// The first child of the dialog's content frame must have a background, so the message is
		// drawn on its own panel.
		assertNotNull(((android.view.ViewGroup) offer.findViewById(android.R.id.content)).getChildAt(0).getBackground()); // its text on its own panel
		click(offer, "positive_bt");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The install intent's data path must point at the complete downloaded file of 20000
		// bytes.
		assertEquals(20000, apk.length());
	}

	/** The offer of a forced update, the app's end trapped. */
	private Dialog forcedOffer() {
		CardRoutes.offerVersion("2", 1, "app/smw.apk");
		new UpdateManager().checkForUpdate(activity, true);
		Dialog offer = waitForDialog();
		// The trap is installed only after the offer is on screen, so the check and the dialog run
		// without it.
		trapExit();
		return offer;
	}

	@Test
	public void forcedUpdateDeclinedEndsTheApp() {
		Dialog offer = forcedOffer();
		try {
			click(offer, "negative_bt");
			// Declining a forced update must exit while the click is handled; reaching fail means
			// no exit happened.
			fail("the app goes on");
		} catch (ExitTrapped expected) {
		}
	}

	/** A forced update: its progress bar counts the download, and at its end the file is installed and the app ends. */
	@Test
	public void forcedUpdateInstallsAndEndsTheAppAtItsEnd() {
		Dialog offer = forcedOffer();
		click(offer, "positive_bt");
		// A condition that is never true means the wait can only end through the ExitTrapped
		// raised while it runs, and assertThrows fails on any other outcome; the install intent
		// must already have been started before that exit.
		assertThrows(ExitTrapped.class, () -> waitFor(() -> false));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(20000, new File(install.getData().getPath()).length());
	}

	@Test
	public void forcedDownloadThatFailsSaysSo() {
		CardRoutes.offerVersion("2", 1, "app/missing.apk");
		new UpdateManager().checkForUpdate(activity, true);
		click(waitForDialog(), "positive_bt");
		waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
