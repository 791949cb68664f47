/*
 * Robolectric tests that drive the account screens against the stub platform server: the nickname
 * prompt at login, the personal info page with its logout, and the avatar flow of gallery pick,
 * crop, upload and display. Each test logs in through AccountScreens.login and hosts a
 * PersonalInfoFragment through AccountScreens.host, then checks three places: the server's request
 * log, its StoredRecords tables and the local AccountsDbAdapter profile. Both avatar tests start
 * from choosePictureFromGallery, which leaves the gallery request as the activity's next started
 * activity-for-result. The tests then answer it with shadowOf(a).receiveResult, which makes the
 * fragment start the crop request.
 */
package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.StoredRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** A user without a nickname is asked for one at login; it is saved (CW0111) and kept in the profile. */
	@Test
	public void nicknameIsSetAtFirstLogin() throws Exception {
		// setup() creates, starts and resumes the login screen, so its fields can be typed into at
		// once.
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(a, "et_username", "13800000002");
		AccountScreens.type(a, "et_password", "123456");
		AccountScreens.click(a, "btn_login");
		// The nickname field appears only once the login response has led to the nickname screen,
		// so the title check that follows runs on that screen.
		AccountScreens.waitFor(() -> AccountScreens.view(a, "etNickName") != null);
		assertEquals("设置昵称", ((TextView) AccountScreens.view(a, "tv_toptitle")).getText().toString());
		AccountScreens.type(a, "etNickName", "小明");
		AccountScreens.click(a, "btnSave");
		// The stored profile is read only after the screen is finishing, so the check sees the
		// nickname as saved after the save completed.
		AccountScreens.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("小明", AccountsDbAdapter.getInstance(a).getActiveProfile().getmNickname());
	}

	/** The personal info page shows the profile; its logout button ends the session on the platform and here. */
	@Test
	public void personalInfoShowsProfileAndLogsOut() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new PersonalInfoFragment());
		assertEquals("演示用户", ((TextView) AccountScreens.view(a, "tvNickName")).getText().toString());
		assertEquals("男", ((TextView) AccountScreens.view(a, "tvSex")).getText().toString());
		AccountScreens.click(a, "logout_button");
		// Only the presence of both logout requests is awaited, not their order in the log.
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().contains("sso/CW6032")
				&& PlatformServer.getRequestLog().contains("pushserver/CW0104"));
		// After logout there is no active profile, and the stored access ticket reads as an empty
		// string.
		assertNull(AccountsDbAdapter.getInstance(a).getActiveProfile());
		assertEquals("", PrefsUtil.getString(a, "current_access_ticket"));
		assertTrue(PlatformServer.getRequestLog().contains("pushserver/CW0104"));
		assertTrue(PlatformServer.getRequestLog().contains("sso/CW6032"));
	}

	/**
	 * Personal info → head: a picture picked from the gallery is cropped, uploaded (CW7002) and kept by the platform,
	 * which serves it at the profile's avatar address; the page shows it from there.
	 */
	@Test
	public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
		FragmentActivity a = choosePictureFromGallery();
		// Taking the next started activity consumes it, so the next call returns the crop request
		// that the picked result triggers.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		File picture = new File(a.getCacheDir(), "picture.png");
		// ImageIO runs on the test JVM and writes a 320×320 RGB PNG; the width of 320 is what the
		// displayed drawables are later compared with.
		ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The picked result is returned as a file Uri, as a gallery might return it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// The cropped bitmap is decoded from the same file and returned in the "data" extra;
		// receiving it starts the upload (CW7002).
		Bitmap cropped = BitmapFactory.decodeFile(picture.getPath());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().contains("userservice/CW7002"));

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The expected server bytes are this bitmap compressed as JPEG at quality 75, so the
		// upload must encode it the same way to match byte for byte.
		cropped.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);
		// The first row of the users table is the logged-in account, whose headphotourl the upload
		// sets to the relative avatar path.
		JsonObject u = StoredRecords.table("users").get(0).getAsJsonObject();
		assertEquals("image/get/system/avatar/10001.jpg", u.get("headphotourl").getAsString());
		// The avatar is fetched over the stub server's HTTP, at the avatar base URL plus the file
		// name.
		try (InputStream in = new URL(ServerConfig.getAvatarUrl() + "10001.jpg").openStream()) {
			assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
		}

		// The stored profile holds the avatar address: the page shows the upload at once.
		ImageView shown = (ImageView) AccountScreens.view(a, "rcivHead");
		AccountScreens.waitFor(() -> shown.getDrawable().getIntrinsicWidth() == 320);

		// The profile, loaded again at the next login, holds the address; the page shows the picture served there.
		AccountScreens.login("13800000000", "123456");
		assertEquals("image/get/system/avatar/10001.jpg", AccountsDbAdapter.getInstance(a).getActiveProfile().getmHeaderPhotoUrl());
		FragmentActivity b = AccountScreens.host(new PersonalInfoFragment());
		ImageView head = (ImageView) AccountScreens.view(b, "rcivHead");
		AccountScreens.waitFor(() -> head.getDrawable().getIntrinsicWidth() == 320);
		assertEquals(320, head.getDrawable().getIntrinsicWidth());
	}

	/** A picture picked from Downloads, whose document id is its path ("raw:/..."), goes on to the crop screen. */
	@Test
	public void avatarPickedFromDownloadsIsCropped() throws Exception {
		ProviderInfo downloads = new ProviderInfo();
		downloads.authority = "com.android.providers.downloads.documents";
		downloads.packageName = "com.android.providers.downloads";
		downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
		// A provider with this authority and the documents-provider intent filter lets
		// DocumentsContract treat the picked Uri as a document Uri.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(downloads);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
				new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		FragmentActivity a = choosePictureFromGallery();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();

		File picture = new File(a.getCacheDir(), "picture.png");
		// The document id is "raw:" plus the absolute path. The file is never written here,
		// because only the crop request's Uri is checked.
		Uri picked = DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + picture.getPath());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
	}

	/** Logged in, personal info → head → 从相册选择; the gallery request is the screen's next started activity. */
	private static FragmentActivity choosePictureFromGallery() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new PersonalInfoFragment());
		// Tapping the head row opens the chooser popup, which the shadow application reports as
		// its latest popup window.
		AccountScreens.click(a, "llHead");
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The button's id is resolved by name through the resources, because it lives in the
		// popup's own content view.
		chooser.getContentView().findViewById(a.getResources().getIdentifier("select_pic_bt", "id", a.getPackageName())).performClick();
		return a;
	}
}
