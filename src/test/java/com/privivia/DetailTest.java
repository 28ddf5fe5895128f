/*
 * Reaches DetailActivity through Phone's detail helper and checks what it shows, saves and shares,
 * its rating prompt and the ways the app is closed. The shown picture is read from the image
 * view's BitmapDrawable and compared with GlobalMemory's list by identity or by pixel colour.
 * Saving is checked both on external storage and through the inserts that the shadow content
 * resolver records. The share dialog is driven by item position. The close tests fake the running
 * task list and block System.exit through Phone.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The detail screen, and closing the app. */
public class DetailTest extends Phone {

	private static Bitmap shown(DetailActivity detail) {
		// Throws ClassCastException when the image view holds anything but a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	private List<ShadowContentResolver.InsertStatement> inserts() {
		// Every insert made through the app's content resolver, as Robolectric records it; a
		// gallery save shows up here.
		return shadowOf(app.getContentResolver()).getInsertStatements();
	}

	@Test
	public void showsFramedCompositeAndBannerAndSavesIntoTheGallery() {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// The detail screen starts on the framed composite, the very bitmap at index 1.
		assertSame(GlobalMemory.getBitmapList().get(1), shown(detail));
		// The ad slot is read as a TextView whose text is Ad.
		assertEquals("Ad", ((TextView) detail.findViewById(R.id.adView)).getText().toString());

		detail.findViewById(R.id.saveButton).performClick();
		// Saving writes into a Privivia folder on external storage; exactly one file is expected.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Privivia").listFiles();
		assertEquals(1, saved.length);
		Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved file keeps the horizontal composite's 960x640 size.
		assertEquals(960, file.getWidth());
		assertEquals(640, file.getHeight());
		assertEquals(1, inserts().size());
		// The gallery row points at the file's absolute path in its DATA column.
		assertEquals(saved[0].getAbsolutePath(), inserts().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());

		Locale.setDefault(Locale.GERMANY);
		// A second detail screen, built with no intent, still saves and now toasts in German under
		// the German default locale.
		Robolectric.buildActivity(DetailActivity.class).setup().get().findViewById(R.id.saveButton).performClick();
		assertEquals("Bild gespeichert!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedWriteIsNeitherSavedNorShared() throws Exception {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// A plain file named Privivia takes the folder's place, so writing into it fails;
		// createNewFile returning true proves nothing was there before.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Privivia").createNewFile());
		detail.findViewById(R.id.saveButton).performClick();
		// The failed write leaves no gallery insert and no success toast.
		assertTrue(inserts().isEmpty());
		assertFalse("Image saved!".equals(ShadowToast.getTextOfLatestToast()));
		// Sharing through item 6 must then start nothing.
		share(detail, 6);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void frameButtonTogglesUnframedAndFramed() {
		DetailActivity detail = detail(R.id.frontbackVerticalButton).get();
		List<Bitmap> list = GlobalMemory.getBitmapList();
		// The first click shows the unframed bitmap, blue at x 30; the second brings back the
		// framed one, white there.
		detail.findViewById(R.id.frameButton).performClick();
		assertSame(list.get(0), shown(detail));
		assertColor(BLUE, shown(detail).getPixel(30, 320));
		detail.findViewById(R.id.frameButton).performClick();
		assertSame(list.get(1), shown(detail));
		assertColor(0xffffffff, shown(detail).getPixel(30, 320));
	}

	@Test
	public void swapChangesTheSourcesPlacesAndBack() {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// Swap puts the back shot on the left, where x 120 of its turned half shows the lower
		// colour, green; a second swap brings front blue back.
		detail.findViewById(R.id.swapButton).performClick();
		assertColor(GREEN, shown(detail).getPixel(120, 320));
		detail.findViewById(R.id.swapButton).performClick();
		assertColor(BLUE, shown(detail).getPixel(120, 320));
	}

	@Test
	public void integrateKeepsTheSwappedOrderWhenTheFrameChanges() {
		DetailActivity detail = detail(R.id.portraitButton).get();
		// In integrate the swapped order must survive both frame clicks, green at 200,300 each
		// time, until the next swap gives blue again.
		detail.findViewById(R.id.swapButton).performClick();
		assertColor(GREEN, shown(detail).getPixel(200, 300));
		detail.findViewById(R.id.frameButton).performClick();
		assertColor(GREEN, shown(detail).getPixel(200, 300));
		detail.findViewById(R.id.frameButton).performClick();
		assertColor(GREEN, shown(detail).getPixel(200, 300));
		detail.findViewById(R.id.swapButton).performClick();
		assertColor(BLUE, shown(detail).getPixel(200, 300));
	}

	@Test
	public void transparentOffersNeitherSwapNorFrame() {
		DetailActivity detail = detail(R.id.transparentButton).get();
		// INVISIBLE, not GONE: the buttons keep their layout space but are not drawn.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.swapButton).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.frameButton).getVisibility());
	}

	/**
	 * Opens the share dialog and clicks the list item at the given position, returning the dialog
	 * to inspect.
	 */
	private AlertDialog share(DetailActivity detail, int item) {
		detail.findViewById(R.id.shareButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	@Test
	public void shareSendsASavedCopyToTheTargetApp() {
		ActivityController<DetailActivity> controller = detail(R.id.frontbackHorizontalButton);
		DetailActivity detail = controller.get();

		ListView targets = share(detail, 0).getListView();
		// Seven targets; the adapter's view for item 0 is a TextView labelled WhatsApp with the
		// WhatsApp drawable on its left.
		assertEquals(7, targets.getAdapter().getCount());
		TextView whatsapp = (TextView) targets.getAdapter().getView(0, null, targets);
		assertEquals("WhatsApp", whatsapp.getText().toString());
		assertEquals(R.drawable.whatsapp, shadowOf(whatsapp.getCompoundDrawables()[0]).getCreatedFromResId());
		// With the package missing, picking WhatsApp only toasts App nicht installiert and starts
		// nothing.
		assertEquals("App nicht installiert", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Installing a package named com.whatsapp in the shadow package manager makes the same
		// pick send the picture.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(installed);
		share(detail, 0);
		Intent send = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("com.whatsapp", send.getPackage());
		// EXTRA_STREAM carries a Uri whose path decodes to a 960-wide copy, and sharing adds no
		// gallery row.
		File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(960, BitmapFactory.decodeFile(copy.getPath()).getWidth());
		assertTrue("the copy is not put into the gallery", inserts().isEmpty());

		// Item 6 sends the same kind of intent without a package, leaving the target open.
		share(detail, 6);
		send = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNull(send.getPackage());
		// Both shares left a copy in filesToDelete; pausing must empty the list.
		assertEquals(2, detail.filesToDelete.size());

		controller.pause();
		assertTrue(detail.filesToDelete.isEmpty());
	}

	@Test
	public void shareWithoutNetworkOnlyToasts() {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// With a null active network the share stops at a toast starting with Server nicht
		// erreichbar.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		share(detail, 6);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server nicht erreichbar"));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void newPictureDropsThePairAndOpensTheCamera() {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// The flag is cleared first, so the assertion below proves that a new picture sets it
		// again.
		GlobalMemory.setWhistleAllowed(false);
		detail.findViewById(R.id.newPhotoButton).performClick();
		assertTrue(GlobalMemory.getBitmapList().isEmpty());
		assertTrue(GlobalMemory.isWhistleAllowed());
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
		assertNull(camera.getExtras());
	}

	@Test
	public void ratingPromptShowsOnceThreeSecondsLater() {
		// A detail screen destroyed before its delay runs out must show no dialog when the 3
		// seconds pass.
		detail(R.id.frontbackHorizontalButton).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue("none on a screen that is gone", ShadowDialog.getShownDialogs().isEmpty());

		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		// At 2900 ms nothing is shown; 100 ms more reach 3000 ms and the prompt appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rating), shadowOf(rating).getTitle().toString());
		assertEquals(app.getString(R.string.message), shadowOf(rating).getMessage().toString());
		assertEquals(app.getString(R.string.no), rating.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The positive button opens the app's store page through a market URI.
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.privivia", store.getDataString());

		// A third detail screen, 3 seconds later, still leaves one dialog in the shown list, which
		// keeps every dialog of the test.
		Robolectric.buildActivity(DetailActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private void runningTask(int activities, Class<?> top) {
		// Fakes the single running task ActivityManager reports: how many activities it holds and
		// which one is on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = activities;
		task.topActivity = new ComponentName(app, top);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
	}

	@Test
	public void secondBackWithinASecondClosesTheApp() {
		DetailActivity detail = detail(R.id.frontbackHorizontalButton).get();
		// Four activities, with the detail screen on top.
		runningTask(4, DetailActivity.class);
		// The first back only warns and starts nothing.
		detail.onBackPressed();
		assertEquals("Double click to close", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// The second back, right after, ends in System.exit(0), which Phone turns into an
		// exception.
		closeStoppingExit(detail::onBackPressed);
		// Robolectric hands the started intents back newest first
		assertTrue(shadowOf(detail).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// So the close started MainActivity, then StartActivity, both with Exit me true, and the
		// home screen last.
		Intent start = shadowOf(detail).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("Exit me", false));
		Intent main = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("Exit me", false));
		// Started with that intent, StartActivity is already finishing after setup.
		StartActivity closing = Robolectric.buildActivity(StartActivity.class, start).setup().get();
		assertTrue(closing.isFinishing());
		idle();
		// The interstitial field is read by reflection after idling.
		assertTrue("its ad is not shown", ReflectionHelpers.<InterstitialAd>getField(closing, "interstitial").isLoaded());
	}

	@Test
	public void backOnTheCameraScreenClosesTheApp() {
		MainActivity main = launch().get();
		// With only the camera screen in the task, back closes the app straight away.
		runningTask(1, MainActivity.class);
		closeStoppingExit(main::onBackPressed);
		// Closing finishes the activity, stops the whistle service and starts only the home
		// screen.
		assertTrue(main.isFinishing());
		assertEquals(WhistleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
