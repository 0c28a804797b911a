/*
 * Drives the profile editor end to end under Robolectric with native graphics. A new teacher is
 * added to the shared backend store and logged in, and the Me tab opens ChangeMessageActivity.
 * Each of the name, sex, teaching-years and introduction dialogs is checked for its rejection
 * toasts and then for the value it writes to the store. The avatar is then set twice, once from a
 * gallery file Uri and once from a camera thumbnail. Each upload is checked in the store, on the
 * edit screen and in the IM user info, and finally on the Me tab after MainActivity is restarted.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bm.dingdongteacher.activity.ChangeMessageActivity;
import com.bm.dingdongteacher.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/** Edit my profile (name, sex, teaching years, introduction) and upload an avatar from the gallery or the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.AndroidMedia.class)
public class ProfileTest extends JobTestBase {

	/** Robolectric's MediaStore.Images.Media.getBitmap answers a blank bitmap; Android decodes the Uri's content. */
	@Implements(MediaStore.Images.Media.class)
	public static class AndroidMedia {
		/**
		 * Gives the gallery branch the bitmap actually encoded in the picked file, so the red
		 * centre check after the gallery upload has real pixels to find.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			InputStream in = cr.openInputStream(url);
			try {
				// decodeStream returns null for data it cannot decode, and that null is what the
				// caller then receives.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
	}

	@Test
	public void profileEditsAndAvatarShowOnScreenMeTabAndIm() throws Exception {
		final Store store = BackendServer.store();
		final Store.Teacher t = newTeacher(store, "13800000391", "赵云");
		// setup() runs create, start and resume, so the Me tab row exists before it is clicked.
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class, loginAs(t.cellphone)).setup();
		final MainActivity main = mainCtl.get();
		click(main, R.id.rlyout_my);
		waitFor(() -> text(main, R.id.my_fragment_name).equals("赵云"));
		click(main, R.id.mine_change_message);
		final ChangeMessageActivity a = launch(ChangeMessageActivity.class, waitStarted(main));
		// MainActivity is stopped while the edit screen is in front, so the later
		// restart().resume() is what the final Me-tab check depends on.
		mainCtl.pause().stop();
		waitFor(() -> text(a, R.id.change_message_tv_name).equals("赵云"));
		// A teacher created without sex or schoolAge shows these defaults.
		assertEquals("请选择", text(a, R.id.change_message_tv_sex));
		assertEquals("0年", text(a, R.id.change_message_tv_year));

		click(a, R.id.change_message_name);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog stays open after a rejected input, so the same instance d is confirmed again
		// without reopening it.
		confirm(d, "");
		waitToast("请输入姓名");
		confirm(d, "赵");
		waitToast("姓名长度过短");
		confirm(d, "赵子龙");
		waitFor(() -> text(a, R.id.change_message_tv_name).equals("赵子龙"));

		click(a, R.id.change_message_sex);
		// The store check further down expects sex 2 after this second option is picked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_two).performClick();
		waitFor(() -> text(a, R.id.change_message_tv_sex).equals("女"));

		click(a, R.id.change_message_tearch_year);
		d = ShadowDialog.getLatestDialog();
		confirm(d, "");
		waitToast("请输入教龄");
		confirm(d, "12");
		waitFor(() -> text(a, R.id.change_message_tv_year).equals("12年"));

		click(a, R.id.change_message_mine);
		d = ShadowDialog.getLatestDialog();
		confirm(d, "");
		waitToast("请输入简介");
		confirm(d, "爱带学生读书");
		waitFor(() -> text(a, R.id.change_message_tv_mine).equals("爱带学生读书"));
		synchronized (store) {
			// The four fields are joined into one string so a mismatch shows all of them at once.
			assertEquals("赵子龙 2 12 爱带学生读书", t.teacherName + " " + t.sex + " " + t.schoolAge + " " + t.teacherInfo);
		}

		// the gallery hands back a file Uri of the picked image
		Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Popup item 1 is the gallery, and it must start an ACTION_PICK request.
		ShadowActivity.IntentForResult pick = chooseHeadSource(a, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload is done once headImg starts with the store's upload URL prefix.
		waitFor(() -> headImg(store, t).startsWith(Store.UPLOAD_URL));
		final String galleryUrl = headImg(store, t);
		synchronized (store) {
			// The stored file's key is the URL from "upload/" onwards, for example
			// ".../upload/a.jpg" is looked up as "upload/a.jpg".
			Store.StoredFile f = store.files.get(galleryUrl.substring(galleryUrl.indexOf("upload/")));
			assertEquals("image/jpeg", f.contentType);
			// The first two bytes FF D8 are the JPEG start-of-image marker, so the PNG that was
			// picked is re-encoded as JPEG before upload.
			assertEquals(0xFFD8, ((f.bytes[0] & 0xFF) << 8) | (f.bytes[1] & 0xFF));
		}
		waitFor(() -> centreIs((ImageView) a.findViewById(R.id.change_message_head_img), Color.RED));
		UserInfo im = RongIM.getInstance().getUserInfo(App.rongId);
		// The IM profile must carry the new name with its "老师-" prefix and the uploaded URL as its
		// portrait.
		assertEquals("老师-赵子龙 " + galleryUrl, im.getName() + " " + im.getPortraitUri());

		// the camera hands back its thumbnail in the "data" extra
		Bitmap blue = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		ShadowActivity.IntentForResult shot = chooseHeadSource(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera result carries the bitmap itself in the "data" extra and has no Uri.
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", blue));
		// A different headImg shows the second upload replaced the first.
		waitFor(() -> !headImg(store, t).equals(galleryUrl));
		waitFor(() -> centreIs((ImageView) a.findViewById(R.id.change_message_head_img), Color.BLUE));

		a.finish();
		mainCtl.restart().resume();
		waitFor(() -> text(main, R.id.my_fragment_name).equals("赵子龙")
				&& centreIs((ImageView) main.findViewById(R.id.my_fragment_img), Color.BLUE));
	}

	static Store.Teacher newTeacher(Store store, String phone, String name) {
		synchronized (store) {
			Store.Teacher t = new Store.Teacher();
			t.id = store.nextId();
			t.cellphone = phone;
			t.password = "123456";
			t.teacherName = name;
			t.schoolId = store.school.id;
			store.teachers.add(t);
			return t;
		}
	}

	/**
	 * The name, years and introduction dialogs share the same EditText and confirm-button ids, so
	 * this one helper serves all three; idle() lets the click's work and any toast run.
	 */
	private static void confirm(Dialog d, String input) {
		((EditText) d.findViewById(R.id.change_name_dialog_nickname)).setText(input);
		d.findViewById(R.id.change_name_dialog_confirm).performClick();
		idle();
	}

	/** Taps the avatar row, then the popup's item (0 camera, 1 gallery); returns the request it starts. */
	private static ShadowActivity.IntentForResult chooseHeadSource(Activity a, int item) {
		click(a, R.id.change_message_head);
		((ViewGroup) popup()).getChildAt(item).performClick();
		idle();
		// Returns the next start-for-result the shadow recorded, or null if the tap started none.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * waitFor polls this while the app's requests update the teacher, so it is read under the
	 * store's lock.
	 */
	private static String headImg(Store store, Store.Teacher t) {
		synchronized (store) {
			return t.headImg;
		}
	}

	/** Picasso hands its results over after a short delay on the looper clock, so the clock moves on while waiting. */
	private static boolean centreIs(ImageView v, int color) {
		// Moving the main looper on 100 ms per poll lets Picasso's delayed posts arrive.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A placeholder or missing drawable counts as not yet matching.
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The summed channel difference must stay under 60, which tolerates JPEG shifts: against
		// pure red, a pixel (240,10,12) gives 15+10+12=37 and passes.
		return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
				+ Math.abs(Color.blue(p) - Color.blue(color)) < 60;
	}
}
