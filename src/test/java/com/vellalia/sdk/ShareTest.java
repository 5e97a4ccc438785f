/*
 * Checks the share feature: ShareImageProcess fetching the share data, ShareImageActivity drawing
 * the card and its QR code, saving the image with and without storage permission, and sharing to
 * QQ and WeChat, which first need those apps installed. Helpers open the card directly from a
 * built bean, tap buttons by resource name, grant storage and install fake packages in
 * Robolectric's package manager.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.ShareImageBean;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.FileUtil;
import com.weldatra.share.AppUtils;
import com.weldatra.share.ShareImageActivity;
import com.weldatra.share.ShareImageProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends SdkTestBase {
	/**
	 * The JSON of a ShareImageBean with its url left to String.format, the same fields the
	 * server's /sdk/share/image gives apart from avatar and bg.
	 */
	private static final String BEAN = "{\"nickname\":\"\",\"uid_code\":\"7\",\"tip\":\"扫码一起玩\",\"url\":\"%s\"}";

	private static String share() {
		List<String> heard = new ArrayList<>();
		new ShareImageProcess().post(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A ShareImageBean answer is reduced to its uid_code; any other answer shows as
				// is.
				heard.add(msg.what + " " + (msg.obj instanceof ShareImageBean ? ((ShareImageBean) msg.obj).getUid_code() : msg.obj));
			}
		});
		await(() -> !heard.isEmpty());
		return heard.get(0);
	}

	private static Activity screen(String url) {
		// The bean rides in the "shareImageBean" extra, so the screen opens without any request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
				.putExtra("shareImageBean", new Gson().fromJson(String.format(BEAN, url), ShareImageBean.class));
		return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
	}

	private static void tap(Activity activity, String button) {
		// The id is looked up by resource name at run time, so a button is named as a string.
		activity.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName())).performClick();
	}

	private static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static void install(String packageName, String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// One signature per package; a check that compares signatures sees exactly this value.
		info.signatures = new Signature[] {new Signature(signature)};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void shareRequestAnswersBeanFailureOrBadUrl() throws Exception {
		loggedIn("ivan");
		// ivan is the first account on a fresh server, which numbers uids from 10000, so the
		// bean's uid_code is 10000.
		assertEquals("134 10000", share());
		// An unknown uid makes the server answer plain text, and the expected result is 135 with
		// the network message.
		PersonalCenterModel.getInstance().userId = "nobody";
		assertEquals("135 网络异常", share());
		MCHConstant.getInstance().setSdkUrl("");
		// An empty sdk url is expected to fail at once with 84.
		assertEquals("84 参数异常", share());
	}

	@Test
	public void floatingBallOpensShareScreen() {
		Activity activity = loggedIn("judy");
		ball(activity).performClick();
		// Item 0 of the ball's menu opens the share screen by an Intent the test then starts
		// itself.
		shadowOf(dialog()).clickOnItem(0);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity card = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
		TextView name = card.findViewById(com.weldatra.paysdk.R.id.tv_name);
		// The name comes from the logged-in account and the ID from uid 10000.
		assertEquals("Hi，我是judy ID:10000", name.getText().toString());
		ImageView qr = card.findViewById(com.weldatra.paysdk.R.id.iv_qr);
		// A 350-pixel-wide bitmap is what the screen draws as the code for a non-empty url; the
		// empty-url test checks it is absent.
		assertEquals(350, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		tap(card, "tv_share_image_cancel");
		assertTrue(card.isFinishing());
	}

	@Test
	public void cardWithoutUrlShowsNoGeneratedCode() {
		Activity card = screen("");
		assertEquals("扫码一起玩", ((TextView) card.findViewById(com.weldatra.paysdk.R.id.tv_share_image_tips)).getText().toString());
		ImageView qr = card.findViewById(com.weldatra.paysdk.R.id.iv_qr);
		assertFalse(qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 350);
	}

	@Test
	public void saveAsksPermissionThenSavesOrReportsFailure() throws Exception {
		Activity card = screen("http://example.invalid/x");
		tap(card, "tv_share_image_save");
		// Without storage permission the save button only asks for it, and the save folder is not
		// created.
		assertEquals(ShareImageActivity.REQUEST_PERMISSION_CODE, shadowOf(card).getLastRequestedPermission().requestCode);
		assertFalse(new File(FileUtil.getRootFilePath()).exists());
		grantStorage();
		tap(card, "tv_share_image_save");
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// One tap with permission writes one file.
		assertEquals(1, new File(FileUtil.getRootFilePath()).list().length);
		for (File f : new File(FileUtil.getRootFilePath()).listFiles()) {
			f.delete();
		}
		new File(FileUtil.getRootFilePath()).delete();
		// A plain file now sits where the folder must be, so the next save cannot write and must
		// report failure.
		assertTrue(new File(FileUtil.getRootFilePath()).createNewFile());
		tap(card, "tv_share_image_save");
		await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void qqShareNeedsQqAndHandsItTheImage() {
		grantStorage();
		Activity card = screen("http://example.invalid/x");
		tap(card, "tv_share_image_qq");
		// With no QQ package installed, a toast asks for the QQ client first.
		assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
		// Any signature passes for QQ here; only the package name is looked up.
		install("com.tencent.mobileqq", "00");
		tap(card, "tv_share_image_qq");
		await(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent sent = shadowOf(card).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		// The stream extra must point at an image file that exists.
		assertTrue(new File(((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void weChatShareNeedsWeChatAndCallsTheGame() throws Exception {
		grantStorage();
		List<String> paths = new ArrayList<>();
		// The game's share callback is expected to receive the saved image's path.
		MCApiFactory.getMCApi().initShareCallback((bitmap, path) -> paths.add(path));
		Activity card = screen("http://example.invalid/x");
		tap(card, "tv_share_image_we_chat");
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		// The WeChat check compares the installed signature with the Open SDK's WX_APP_SIGNATURE,
		// so the test reads that private constant by reflection and installs com.tencent.mm with
		// it.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		install("com.tencent.mm", (String) signature.get(null));
		tap(card, "tv_share_image_circle");
		await(() -> !paths.isEmpty());
		// A share to the circle ends with the path of an existing file and the card finishing.
		assertTrue(new File(paths.get(0)).isFile() && card.isFinishing());
	}

	@Test
	public void appUtilsTellInstalledFromMissing() {
		install("com.example.installed", "00");
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Both checks must agree on an installed and a missing package.
		assertTrue(AppUtils.checkAppInstalled(context, "com.example.installed"));
		assertTrue(AppUtils.checkAppInstalledTwo(context, "com.example.installed"));
		assertFalse(AppUtils.checkAppInstalled(context, "com.example.missing"));
		assertFalse(AppUtils.checkAppInstalledTwo(context, "com.example.missing"));
	}
}
