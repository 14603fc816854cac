/*
 * Shows a numbered series of drawable images one at a time, with arrow buttons, a go-to dialog and
 * a timed slide show that can loop. Every path ends in setImage, which loads the drawable named
 * strImgName plus iCurrentId and records that id in iShownId. The arrow handlers, GotoImage and
 * the taskTick runnable change iCurrentId first and keep the arrow buttons' enabled state in step
 * with it. The options menu is rebuilt from isSlideShow each time it opens. Save, share and set-as
 * write the view's current picture to a JPEG on external storage; share and set-as then pass that
 * file to another app.
 */
package com.fenvator.kareena;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class StartUpActivity extends Activity {

	/**
	 * One-based index of the image to load next; the handlers keep it within 1..iMaxImages.
	 */
	private int iCurrentId = 1;
	// The id of the image on screen; during a slide show iCurrentId is already the next one.
	private int iShownId = 1;
	/**
	 * Slide delay limits in seconds. iCurrentSeconds starts at the minimum, survives between shows
	 * and prefills the timer dialog.
	 */
	private int iMaxSeconds = 30;
	private int iMinSeconds = 5;
	private int iCurrentSeconds = iMinSeconds;

	/**
	 * A single toast is reused for every message, so a new text replaces the one on screen instead
	 * of queueing behind it.
	 */
	private static Toast toastMain;
	private int iMaxImages;
	private String strImgName;
	private String strPackage;
	private AdView adView;

	/**
	 * Created with the activity, so taskTick runs on the UI thread and may change views directly.
	 */
	private Handler taskHandler = new Handler();

	/**
	 * Read by onPrepareOptionsMenu to choose between the stop entry and the normal menu.
	 */
	Boolean isSlideShow = false;
	Boolean isLoop = true;

	private String strImageSavePath = Environment.getExternalStorageDirectory()
			+ "/";

	/**
	 * Each tick shows iCurrentId and moves on. With iMaxImages 3 and a start at 1, ticks show 1,
	 * 2, 3; after 3 the show wraps to 1 if looping, or ends.
	 */
	private Runnable taskTick = new Runnable() {

		public void run() {
			if (iCurrentId >= iMaxImages) {
				iCurrentId = iMaxImages;
				setImage();
				// Looping resets to 1 and reschedules, so image 1 appears one full delay after the
				// last image.
				if (isLoop) {
					iCurrentId = 1;
					taskHandler.postDelayed(this, iCurrentSeconds * 1000L);
				} else {
					ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
					btnRight.setEnabled(false);
					ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
					btnLeft.setEnabled(true);
					isSlideShow = false;
					taskHandler.removeCallbacks(taskTick);
				}
			} else {
				setImage();
				iCurrentId = iCurrentId + 1;
				// Seconds are converted to milliseconds as a long for postDelayed.
				taskHandler.postDelayed(this, iCurrentSeconds * 1000L);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.main);

			toastMain = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			toastMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

			ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
			// The starting id is 1, so there is no earlier image to step back to.
			btnLeft.setEnabled(false);

			// The count comes from a string resource; a non-numeric value throws here and lands in
			// the catch below.
			iMaxImages = Integer.parseInt(getString(R.string.iMaxImages));
			strImgName = getString(R.string.strImgName);
			strPackage = getString(R.string.strPackage);

			// Create the adView
			adView = new AdView(this, AdSize.BANNER, getString(R.string.publisherID));

			// Initiate a generic request to load it with an ad
			LinearLayout layout = (LinearLayout) findViewById(R.id.LinearMain);
			layout.addView(adView);
			adView.loadAd(new AdRequest());

		} catch (Exception e) {
			textToast("Something went wrong.");
		}
	}

	public void leftClick(View view) {
		// Steps back and clamps at 1. From 2 the id becomes 1 and the left arrow is disabled; the
		// right arrow is always re-enabled because a step back leaves room ahead.
		iCurrentId--;
		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setEnabled(true);
		if (iCurrentId <= 1) {
			iCurrentId = 1;
			ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
			btnLeft.setEnabled(false);
		}
		setImage();
	}

	public void rightClick(View view) {
		// Mirror of leftClick: from iMaxImages - 1 the id reaches the maximum and the right arrow
		// is disabled.
		iCurrentId++;
		ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		btnLeft.setEnabled(true);
		if (iCurrentId >= iMaxImages) {
			iCurrentId = iMaxImages;
			ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
			btnRight.setEnabled(false);
		}
		setImage();
	}

	public void saveClick(View view) {
		// With messages on, an existing file of the same name is kept and only reported.
		saveFile(true);
	}

	public void btnPlusClick(Dialog objDialog) {
		try {
			EditText txtSeconds = (EditText) objDialog
					.findViewById(R.id.txtSeconds);
			// The dialog's text, not the field, is the source, so typed values count; text that is
			// not a number throws and is reported by the catch.
			iCurrentSeconds = Integer.parseInt(txtSeconds.getText().toString());

			// Steps up to the limit: 29 becomes 30, while 30 or a typed 45 is set to 30 with a
			// warning.
			if (iCurrentSeconds < iMaxSeconds) {
				iCurrentSeconds++;
			} else {
				iCurrentSeconds = iMaxSeconds;
				textToast("Max " + String.valueOf(iMaxSeconds)
						+ " seconds allowed !");
			}

			txtSeconds.setText(String.valueOf(iCurrentSeconds));
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	public void btnMinusClick(Dialog objDialog) {
		try {
			EditText txtSeconds = (EditText) objDialog
					.findViewById(R.id.txtSeconds);
			iCurrentSeconds = Integer.parseInt(txtSeconds.getText().toString());

			// Steps down to the limit: 6 becomes 5, while 5 or a typed 2 is set to 5 with a
			// warning.
			if (iCurrentSeconds > iMinSeconds) {
				iCurrentSeconds--;
			} else {
				iCurrentSeconds = iMinSeconds;
				textToast("Min " + String.valueOf(iMinSeconds)
						+ " seconds allowed !");
			}

			txtSeconds.setText(String.valueOf(iCurrentSeconds));
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	public void StartSlideShow(Dialog objDialog, Boolean isFromStart) {
		try {
			EditText txtSeconds = (EditText) objDialog
					.findViewById(R.id.txtSeconds);
			// The typed value and the loop box are read before validation, so both fields change
			// even when the show does not start.
			iCurrentSeconds = Integer.parseInt(txtSeconds.getText().toString());

			CheckBox chkLoop = (CheckBox) objDialog.findViewById(R.id.chkLoop);
			isLoop = chkLoop.isChecked();

			// An out-of-range value is corrected in the text box and the dialog stays open; the
			// show starts only from an accepted value.
			if (iCurrentSeconds < iMinSeconds) {
				txtSeconds.setText(String.valueOf(iMinSeconds));
				textToast("Min " + String.valueOf(iMinSeconds)
						+ " seconds allowed !");
			} else if (iCurrentSeconds > iMaxSeconds) {
				txtSeconds.setText(String.valueOf(iMaxSeconds));
				textToast("Max " + String.valueOf(iMaxSeconds)
						+ " seconds allowed !");
			} else {
				objDialog.cancel();
				// Starting from the current image re-shows the image on screen as the first slide,
				// because iCurrentId equals iShownId outside a show.
				if (isFromStart) {
					iCurrentId = 1;
				}
				setTimer();
			}
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	public void btnGotoPlusClick(Dialog objDialog) {
		try {
			EditText txtGoto = (EditText) objDialog.findViewById(R.id.txtGoto);
			// Only the text box changes here; the displayed image moves when GotoImage accepts the
			// value.
			int iCurrentGoto = Integer.parseInt(txtGoto.getText().toString());

			if (iCurrentGoto < iMaxImages) {
				iCurrentGoto++;
			} else {
				iCurrentGoto = iMaxImages;
				textToast("Max " + String.valueOf(iMaxImages) + " images !");
			}

			txtGoto.setText(String.valueOf(iCurrentGoto));
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	public void btnGotoMinusClick(Dialog objDialog) {
		try {
			EditText txtGoto = (EditText) objDialog.findViewById(R.id.txtGoto);
			int iCurrentGoto = Integer.parseInt(txtGoto.getText().toString());

			if (iCurrentGoto > 1) {
				iCurrentGoto--;
			} else {
				iCurrentGoto = 1;
				textToast("Min 1 image !");
			}

			txtGoto.setText(String.valueOf(iCurrentGoto));
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	public void GotoImage(Dialog objDialog) {
		try {
			EditText txtGoto = (EditText) objDialog.findViewById(R.id.txtGoto);
			int iCurrentGoto = Integer.parseInt(txtGoto.getText().toString());

			// Out-of-range input is replaced by the nearest limit and the dialog stays open, so a
			// second tap on the button accepts it.
			if (iCurrentGoto < 1) {
				txtGoto.setText("1");
				textToast("Min 1 image !");
			} else if (iCurrentGoto > iMaxImages) {
				txtGoto.setText(String.valueOf(iMaxImages));
				textToast("Max " + String.valueOf(iMaxImages) + " images !");
			} else {
				objDialog.cancel();
				// Jumping anywhere can land on either end, so both arrows are recalculated rather
				// than just one.
				iCurrentId = iCurrentGoto;
				ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
				if (iCurrentId <= 1) {
					btnLeft.setEnabled(false);
				} else {
					btnLeft.setEnabled(true);
				}
				ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
				if (iCurrentId >= iMaxImages) {
					btnRight.setEnabled(false);
				} else {
					btnRight.setEnabled(true);
				}
				setImage();
			}

		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every opening so its entries follow the current isSlideShow
		// value.
		menu.clear();
		if (isSlideShow) {
			MenuItem mnuStop = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
					"Stop Slide Show");
			mnuStop.setIcon(R.drawable.stop);
			mnuStop.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// During the show iCurrentId is usually past the image on screen. Taking the
					// shown id re-syncs it, so the arrows act on the image being shown.
					isSlideShow = false;
					taskHandler.removeCallbacks(taskTick);
					iCurrentId = iShownId;
					if (iCurrentId > 1) {
						ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
						btnLeft.setEnabled(true);
					}
					if (iCurrentId < iMaxImages) {
						ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
						btnRight.setEnabled(true);
					}
					// Returning false lets the item continue to onOptionsItemSelected, where
					// Menu.FIRST matches no case and goes to the default branch.
					return false;
				}
			});
		} else {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.mainmenu, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item returns the superclass result.
		boolean blnRet = true;

		switch (item.getItemId()) {
		case R.id.startSlideShow:
			startSlideShowMenuHandler();
			break;
		case R.id.mnugoto:
			goToMenuHandler();
			break;
		case R.id.mnuShare:
			startShareMenuHandler();
			break;
		case R.id.mnuSetAs:
			setAsMenuHandler();
			break;
		case R.id.mnuDisclaimer:
			showDisclaimer();
			break;
		default:
			blnRet = super.onOptionsItemSelected(item);
			break;
		}

		return blnRet;
	}

	private void textToast(String textToDisplay) {
		// Cancelling first makes the new text show at once even while an earlier toast is still
		// visible.
		toastMain.cancel();
		toastMain.setText(textToDisplay);
		toastMain.show();
	}

	private void setImage() {
		ImageView imgMain = (ImageView) findViewById(R.id.imgMain);
		Animation animationMain = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		animationMain.setDuration(1500);
		imgMain.setAnimation(animationMain);
		animationMain.start();
		// The resource is found by name, e.g. strImgName followed by 3 for image 3, in the
		// drawable type of strPackage.
		imgMain.setImageResource(getResources().getIdentifier(
				strImgName + iCurrentId, "drawable", strPackage));
		// Save, share and set-as name their file from this id, so they follow the image on screen
		// rather than the next one.
		iShownId = iCurrentId;
		textToast(String.valueOf(iCurrentId) + " / " + String.valueOf(iMaxImages));
	}

	private void startSlideShowMenuHandler() {
		final Dialog objDialog = new Dialog(this);
		objDialog.setContentView(R.layout.slideshowtimerdialog);
		objDialog.setTitle("Please set the time in seconds...");

		Button btnPlus = (Button) objDialog.findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.btnPlusClick(objDialog);
			}
		});

		Button btnMinus = (Button) objDialog.findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.btnMinusClick(objDialog);
			}
		});

		Button btnStartSlideShow = (Button) objDialog
				.findViewById(R.id.btnStartSlideShow);
		btnStartSlideShow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.StartSlideShow(objDialog, true);
			}
		});

		Button btnStartFromCurrent = (Button) objDialog
				.findViewById(R.id.btnStartFromCurrent);
		btnStartFromCurrent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.StartSlideShow(objDialog, false);
			}
		});

		EditText txtSeconds = (EditText) objDialog
				.findViewById(R.id.txtSeconds);
		txtSeconds.setText(String.valueOf(iCurrentSeconds));

		// The box is only ever set to checked here; when isLoop is false it keeps the layout's
		// default state.
		if (isLoop) {
			CheckBox chkLoop = (CheckBox) objDialog.findViewById(R.id.chkLoop);
			chkLoop.setChecked(true);
		}

		objDialog.show();
	}

	private void goToMenuHandler() {
		final Dialog objDialog = new Dialog(this);
		objDialog.setContentView(R.layout.gotodialog);
		objDialog.setTitle("Please set the image number...");

		Button btnGotoPlus = (Button) objDialog.findViewById(R.id.btnGotoPlus);
		btnGotoPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.btnGotoPlusClick(objDialog);
			}
		});

		Button btnGotoMinus = (Button) objDialog
				.findViewById(R.id.btnGotoMinus);
		btnGotoMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.btnGotoMinusClick(objDialog);
			}
		});

		Button btnGoto = (Button) objDialog.findViewById(R.id.btnGoto);
		btnGoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartUpActivity.this.GotoImage(objDialog);
			}
		});

		EditText txtGoto = (EditText) objDialog.findViewById(R.id.txtGoto);
		// Prefills the current id so a single tap of the goto button keeps the present image.
		txtGoto.setText(String.valueOf(iCurrentId));

		objDialog.show();
	}

	private void startShareMenuHandler() {
		try {
			// Messages off means an existing file is overwritten, so the shared file always
			// matches the image on screen.
			if (saveFile(false)) {
				// Must produce the same path that saveFile writes.
				Uri imageToSend = Uri.parse("file://" + strImageSavePath
						+ strImgName + iShownId + ".jpg");
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("image/jpeg");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Image From : " + getString(R.string.app_name));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imageToSend);
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"This image has been shared by : \nhttps://market.android.com/details?id="
										+ strPackage);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			} else {
				textToast("Something went wrong in memory !");
			}
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	private void setAsMenuHandler() {
		try {
			if (saveFile(false)) {
				Uri imageToUse = Uri.parse("file://" + strImageSavePath
						+ strImgName + iShownId + ".jpg");
				Intent intentWall = new Intent(Intent.ACTION_ATTACH_DATA);
				intentWall.setDataAndType(imageToUse, "image/jpeg");
				intentWall.putExtra("mimeType", "image/jpeg");
				// The chooser lets the user pick which app receives the image as attached data.
				startActivityForResult(Intent.createChooser(intentWall,
						"Set as..."), 0);
			} else {
				textToast("Something went wrong in memory !");
			}
		} catch (Exception e) {
			textToast("Something went wrong !");
		}
	}

	private void showDisclaimer() {
		final Dialog objDialog = new Dialog(this);
		objDialog.setContentView(R.layout.disclaimer);
		objDialog.setTitle("Disclaimer...");

		Button btnOk = (Button) objDialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				objDialog.cancel();
			}
		});
		objDialog.show();
	}

	private void setTimer() {
		// Both arrows are disabled for the whole show; the stop handler or the final non-looping
		// tick enables them again.
		isSlideShow = true;
		ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		btnLeft.setEnabled(false);
		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setEnabled(false);
		// The short first delay makes the first slide appear almost at once instead of after a
		// full interval.
		taskHandler.postDelayed(taskTick, 100L);
	}

	private boolean saveFile(boolean showMessages) {
		boolean blnRet = true;

		try {
			ImageView imgMain = (ImageView) findViewById(R.id.imgMain);

			// The path is the storage root plus strImgName and the shown id plus ".jpg". Share and
			// set-as rebuild the same path, so the names must stay in step.
			File imgFile = new File(strImageSavePath + strImgName + iShownId
					+ ".jpg");

			// Both operands are evaluated; an existing file is left alone only when messages are
			// on, otherwise it is written again.
			if (imgFile.exists() & showMessages) {
				textToast("File already exists.");
			} else {
				// Returns false when the file already exists, and the stream below overwrites it
				// anyway.
				imgFile.createNewFile();

				FileOutputStream fileStream = new FileOutputStream(imgFile);
				// The drawing cache holds the picture as rendered in the view, at the view's size,
				// not the drawable's own pixels.
				imgMain.setDrawingCacheEnabled(true);
				Bitmap bmpImage = imgMain.getDrawingCache();
				// Quality 100 is the highest JPEG setting.
				bmpImage.compress(CompressFormat.JPEG, 100, fileStream);

				fileStream.flush();
				fileStream.close();
				imgMain.setDrawingCacheEnabled(false);

				if (showMessages) {
					textToast("File saved to disk.");
				}
			}
		} catch (Exception e) {
			// Any failure in creating, drawing or writing ends here and makes the method return
			// false, which share and set-as check before use.
			textToast("Error saving file.");
			blnRet = false;
		}

		return blnRet;
	}

	 @Override
	  public void onDestroy() {
	    // Removing the pending tick stops the runnable from touching views of a destroyed
	    // activity.
	    taskHandler.removeCallbacks(taskTick);
	    adView.destroy();
	    super.onDestroy();
	  }

}
