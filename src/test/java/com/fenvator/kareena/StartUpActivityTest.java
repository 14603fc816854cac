/*
 * Robolectric tests that drive the image-browsing activity through its views, options menu and
 * dialogs. They check the drawable shown, the toasts, which arrow buttons are enabled, the files
 * written to external storage and the intents started. Each test starts from a fresh activity
 * built in the @Before method, and the helpers find views by id, choose menu items through the
 * window's options panel, and read the latest dialog and toast from Robolectric's shadows.
 * Slide-show tests move the main looper's clock with idle, so each timed check depends on the
 * milliseconds summed over the earlier idle calls.
 */
package com.fenvator.kareena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	/**
	 * The controller is kept as a field so a test can run the later lifecycle steps, as the pause,
	 * stop and destroy calls in the stop test do.
	 */
	private ActivityController<StartUpActivity> controller;
	private StartUpActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume to visible, so its views and
		// options menu exist before any test touches them.
		controller = Robolectric.buildActivity(StartUpActivity.class).setup();
		activity = controller.get();
	}

	private int shownImage() {
		ImageView img = (ImageView) activity.findViewById(R.id.imgMain);
		// The image is identified by the resource id its drawable was created from, which the
		// shadow records, so tests compare ids such as R.drawable.k2 rather than pixels.
		return ((ShadowDrawable) Shadow.extract(img.getDrawable())).getCreatedFromResId();
	}

	private boolean enabled(int id) {
		return activity.findViewById(id).isEnabled();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the options menu and chooses an item, as the window does on a menu-key press. */
	private boolean choose(int itemId) {
		// Returns false when the item is not in the menu as currently built, which lets a test
		// check that an item is hidden during a slide show.
		return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	private Dialog chooseDialog(int itemId) {
		assertTrue(choose(itemId));
		// getLatestDialog returns the last dialog created by anything, so the isShowing check
		// guards against reading a dialog from an earlier step.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static EditText field(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void idle(long millis) {
		// idleFor advances the paused main looper's clock and runs every task that falls due in
		// that span, so delays add up across calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Both start buttons live in the same dialog; startButton picks between btnStartSlideShow and
	 * btnStartFromCurrent.
	 */
	private void startSlideShow(int seconds, boolean loop, int startButton) {
		Dialog dialog = chooseDialog(R.id.startSlideShow);
		field(dialog, R.id.txtSeconds).setText(String.valueOf(seconds));
		((CheckBox) dialog.findViewById(R.id.chkLoop)).setChecked(loop);
		press(dialog, startButton);
	}

	/**
	 * Expects an image number from 1 to 161, because an out-of-range value keeps the dialog open
	 * and leaves the image unchanged.
	 */
	private void gotoImage(int image) {
		Dialog dialog = chooseDialog(R.id.mnugoto);
		field(dialog, R.id.txtGoto).setText(String.valueOf(image));
		press(dialog, R.id.btnGoto);
	}

	@Test
	public void startShowsFirstImageWithAdAndLeftArrowDisabled() {
		assertEquals(R.drawable.k1, shownImage());
		assertFalse(enabled(R.id.btnLeft));
		assertTrue(enabled(R.id.btnRight));
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.LinearMain);
		// The ad banner is expected to be the last child of the main layout.
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		// No index toast appears at start; one appears only after navigation.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void arrowsBrowseAndClampAtBothEnds() {
		click(R.id.btnRight);
		assertEquals(R.drawable.k2, shownImage());
		assertEquals("2 / 161", toast());
		assertTrue(enabled(R.id.btnLeft));

		click(R.id.btnLeft);
		assertEquals(R.drawable.k1, shownImage());
		assertEquals("1 / 161", toast());
		assertFalse(enabled(R.id.btnLeft));

		// From image 1 it takes 160 clicks to reach image 161, so the 161st click checks that the
		// index does not run past the end.
		for (int i = 0; i < 161; i++) {
			click(R.id.btnRight);
		}
		assertEquals(R.drawable.k161, shownImage());
		assertEquals("161 / 161", toast());
		assertFalse(enabled(R.id.btnRight));
	}

	@Test
	public void saveWritesJpegOnceThenSaysItExists() throws Exception {
		click(R.id.btnRight);
		click(R.id.btnSave);
		assertEquals("File saved to disk.", toast());
		File saved = new File(Environment.getExternalStorageDirectory(), "k2.jpg");
		try (FileInputStream in = new FileInputStream(saved)) {
			// 0xFF 0xD8 is the JPEG start-of-image marker, showing the saved file holds JPEG data
			// and is not just a non-empty file.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// A second save of the same image is refused rather than overwritten.
		click(R.id.btnSave);
		assertEquals("File already exists.", toast());
	}

	@Test
	public void goToImageShowsChosenImage() {
		click(R.id.btnRight);
		Dialog dialog = chooseDialog(R.id.mnugoto);
		EditText txtGoto = field(dialog, R.id.txtGoto);
		// The goto field opens prefilled with the current image number, 2 after one right click.
		assertEquals("2", txtGoto.getText().toString());
		press(dialog, R.id.btnGotoPlus);
		assertEquals("3", txtGoto.getText().toString());
		press(dialog, R.id.btnGotoMinus);
		assertEquals("2", txtGoto.getText().toString());

		txtGoto.setText("161");
		press(dialog, R.id.btnGoto);
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.k161, shownImage());
		assertEquals("161 / 161", toast());
		assertTrue(enabled(R.id.btnLeft));
		assertFalse(enabled(R.id.btnRight));
	}

	@Test
	public void goToDialogCorrectsRangeAndRejectsText() {
		Dialog dialog = chooseDialog(R.id.mnugoto);
		EditText txtGoto = field(dialog, R.id.txtGoto);
		// From 1, minus leaves the field at 1 and warns; from 161, plus leaves it at 161.
		press(dialog, R.id.btnGotoMinus);
		assertEquals("1", txtGoto.getText().toString());
		assertEquals("Min 1 image !", toast());

		txtGoto.setText("161");
		press(dialog, R.id.btnGotoPlus);
		assertEquals("161", txtGoto.getText().toString());
		assertEquals("Max 161 images !", toast());

		txtGoto.setText("0");
		// Out-of-range entries are clamped in the field, and the checks at the end show the dialog
		// stays open and the image stays k1.
		press(dialog, R.id.btnGoto);
		assertEquals("1", txtGoto.getText().toString());
		assertEquals("Min 1 image !", toast());

		txtGoto.setText("500");
		press(dialog, R.id.btnGoto);
		assertEquals("161", txtGoto.getText().toString());
		assertEquals("Max 161 images !", toast());
		assertTrue(dialog.isShowing());
		assertEquals(R.drawable.k1, shownImage());

		txtGoto.setText("abc");
		press(dialog, R.id.btnGoto);
		// Text that is not a number gives only the generic error toast.
		assertEquals("Something went wrong !", toast());
	}

	@Test
	public void slideShowStartsAtFirstImageAndAdvances() {
		// Moving to image 2 first shows that btnStartSlideShow restarts from image 1, not from the
		// current image.
		click(R.id.btnRight);
		Dialog dialog = chooseDialog(R.id.startSlideShow);
		EditText txtSeconds = field(dialog, R.id.txtSeconds);
		assertEquals("5", txtSeconds.getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.chkLoop)).isChecked());
		press(dialog, R.id.btnPlus);
		press(dialog, R.id.btnPlus);
		press(dialog, R.id.btnMinus);
		// Starting from the default of 5, two plus presses and one minus press give 5+1+1-1 = 6.
		assertEquals("6", txtSeconds.getText().toString());

		press(dialog, R.id.btnStartSlideShow);
		assertFalse(dialog.isShowing());
		// Both arrows are disabled for as long as the show runs.
		assertFalse(enabled(R.id.btnLeft));
		assertFalse(enabled(R.id.btnRight));
		idle(100);
		assertEquals(R.drawable.k1, shownImage());
		// Robolectric plays each 1500 ms fade-in by moving the clock, so the checks leave room.
		idle(4000);
		// With a 6 s interval, 100+4000 = 4100 ms is too early for a change, while 4100+2000 =
		// 6100 ms is past it.
		assertEquals(R.drawable.k1, shownImage());
		idle(2000);
		assertEquals(R.drawable.k2, shownImage());
		assertEquals("2 / 161", toast());
		// The left arrow stays disabled during the show even though image 2 is not the first
		// image.
		assertFalse(enabled(R.id.btnLeft));

		// Saving during the show names the file after the image on screen.
		click(R.id.btnSave);
		assertEquals("File saved to disk.", toast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "k2.jpg").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "k3.jpg").exists());
	}

	@Test
	public void stopSlideShowIsTheOnlyItemAndEndsTicks() {
		gotoImage(40);
		// btnStartFromCurrent begins the show from image 40, the image on screen, not from image
		// 1.
		startSlideShow(5, true, R.id.btnStartFromCurrent);
		idle(5100);
		assertEquals(R.drawable.k40, shownImage());
		idle(1000);
		assertEquals(R.drawable.k41, shownImage());
		// goto is absent from the menu while the show runs.
		assertFalse(choose(R.id.mnugoto));

		// Menu.FIRST is the id used to choose the stop item, the only item in the menu while a
		// show runs.
		choose(Menu.FIRST);
		// A full minute with no change shows that stopping cancels the pending ticks, and the
		// arrows are enabled again.
		idle(60000);
		assertEquals(R.drawable.k41, shownImage());
		assertTrue(enabled(R.id.btnLeft));
		assertTrue(enabled(R.id.btnRight));
		click(R.id.btnRight);
		assertEquals(R.drawable.k42, shownImage());
		assertTrue(choose(R.id.mnugoto));

		// Stopped before the first tick, the id stays at the image on screen.
		startSlideShow(5, true, R.id.btnStartFromCurrent);
		choose(Menu.FIRST);
		click(R.id.btnRight);
		// Stopped before any tick, right moves from 42 to 43, so the index had not moved.
		assertEquals(R.drawable.k43, shownImage());

		// Closing the activity ends a running show.
		startSlideShow(5, true, R.id.btnStartFromCurrent);
		idle(100);
		// Tearing down the activity must cancel the pending ticks, or the image would change
		// during the following minute of idling.
		controller.pause().stop().destroy();
		idle(60000);
		assertEquals(R.drawable.k43, shownImage());
	}

	@Test
	public void slideShowEndWrapsWithLoopAndStopsWithout() {
		gotoImage(160);
		startSlideShow(5, true, R.id.btnStartFromCurrent);
		idle(100);
		assertEquals(R.drawable.k160, shownImage());
		idle(5000);
		assertEquals(R.drawable.k161, shownImage());
		idle(5000);
		// With loop on, the step after 161 wraps to image 1 and the show continues to image 2.
		assertEquals(R.drawable.k1, shownImage());
		idle(5000);
		assertEquals(R.drawable.k2, shownImage());
		choose(Menu.FIRST);

		// Stopped just after the wrap, the id is the last image, still on screen.
		gotoImage(161);
		startSlideShow(5, true, R.id.btnStartFromCurrent);
		idle(100);
		choose(Menu.FIRST);
		assertTrue(enabled(R.id.btnLeft));
		// From 161, left goes to 160, which confirms the index was 161 when the show stopped.
		click(R.id.btnLeft);
		assertEquals(R.drawable.k160, shownImage());

		gotoImage(160);
		// With loop off, the show stops at 161 and does not wrap, even after a further minute.
		startSlideShow(5, false, R.id.btnStartFromCurrent);
		idle(100);
		idle(5000);
		assertEquals(R.drawable.k161, shownImage());
		idle(60000);
		assertEquals(R.drawable.k161, shownImage());
		assertTrue(enabled(R.id.btnLeft));
		// After the show ends by itself, the arrows match the last image: left enabled, right
		// disabled.
		assertFalse(enabled(R.id.btnRight));
		Dialog dialog = chooseDialog(R.id.startSlideShow);
		// The dialog reopens with loop unchecked, keeping the choice from the last start.
		assertFalse(((CheckBox) dialog.findViewById(R.id.chkLoop)).isChecked());
	}

	@Test
	public void slideShowDialogCorrectsRangeAndRejectsText() {
		Dialog dialog = chooseDialog(R.id.startSlideShow);
		EditText txtSeconds = field(dialog, R.id.txtSeconds);
		// Seconds are limited to 5 through 30, and minus at 5 or plus at 30 leaves the value in
		// place with a warning.
		press(dialog, R.id.btnMinus);
		assertEquals("5", txtSeconds.getText().toString());
		assertEquals("Min 5 seconds allowed !", toast());
		txtSeconds.setText("30");
		press(dialog, R.id.btnPlus);
		assertEquals("30", txtSeconds.getText().toString());
		assertEquals("Max 30 seconds allowed !", toast());

		txtSeconds.setText("2");
		press(dialog, R.id.btnStartSlideShow);
		assertEquals("5", txtSeconds.getText().toString());
		assertEquals("Min 5 seconds allowed !", toast());
		txtSeconds.setText("99");
		press(dialog, R.id.btnStartFromCurrent);
		assertEquals("30", txtSeconds.getText().toString());
		assertEquals("Max 30 seconds allowed !", toast());
		// Clamping on a start press keeps the dialog open and starts no show, which is why the
		// right arrow is still enabled.
		assertTrue(dialog.isShowing());
		assertTrue(enabled(R.id.btnRight));

		// An empty field cannot be parsed, so only the generic error toast appears and the dialog
		// stays open.
		txtSeconds.setText("");
		press(dialog, R.id.btnStartSlideShow);
		assertEquals("Something went wrong !", toast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void shareSavesImageAndOffersChooser() {
		click(R.id.btnRight);
		// Share first saves the current image as k2.jpg and then starts a chooser that wraps an
		// ACTION_SEND intent for it.
		assertTrue(choose(R.id.mnuShare));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File saved = new File(Environment.getExternalStorageDirectory(), "k2.jpg");
		assertEquals(Uri.fromFile(saved), stream);
		assertTrue(saved.length() > 0);
		assertEquals("Image From : " + activity.getString(R.string.app_name),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the tail of the share text is checked: a link ending in the app's package id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.fenvator.kareena"));
	}

	@Test
	public void setAsSavesImageAndOffersChooser() {
		assertTrue(choose(R.id.mnuSetAs));
		// Set-as is started for a result, so its chooser is read from the for-result queue, not
		// the one share uses.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Set as...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		File saved = new File(Environment.getExternalStorageDirectory(), "k1.jpg");
		assertEquals(Uri.fromFile(saved), attach.getData());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void disclaimerShowsTextAndOkCloses() {
		Dialog dialog = chooseDialog(R.id.mnuDisclaimer);
		// The title is read through the shadow because the dialog does not expose it directly.
		assertEquals("Disclaimer...", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.strDisclaimer),
				field(dialog, R.id.editText1).getText().toString());
		press(dialog, R.id.btnOk);
		assertFalse(dialog.isShowing());
	}
}
