/*
 * Lets the user pick a barcode format by tapping a tagged button, type content, see the encoded
 * image, and then save it under a chosen name or share it. onCreate inflates the button panel into
 * setup_holder and the result panel into resultholder. initiateBarcode maps the tapped view's tag
 * to barcodeformat and calls generateBarcode, which checks the content for that format, renders it
 * with a ZXing writer into barcode_bitmap and swaps which panel is visible. barcodeformat and
 * barcode_bitmap are shared state that share and saveBarcode read later, so a generation must set
 * them first. Banner and interstitial ads are loaded on creation, and the banner is paused,
 * resumed and destroyed with the activity.
 */
package grant.smart.code;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateCodes extends Activity {

	/**
	 * Custom typeface loaded once in onCreate. setUpAndShowButtons, setUpBarCodeResult and
	 * showInfo all apply it, so it must be loaded before any of them runs.
	 */
	Typeface tf;
	/**
	 * Format chosen by the last tapped button. It is null until initiateBarcode first runs.
	 * generateBarcode, share and the save dialog read it to pick the writer and the image mode.
	 */
	BarcodeFormat barcodeformat;

	LayoutInflater inflater;
	LinearLayout setup_holder, resultholder, create_holder;

	// the main views
	View buttons; // barcode type buttons
	/**
	 * Rebuilt by setUpBarCodeResult before each generation, and barcode_image is re-bound to the
	 * ImageView inside the new copy.
	 */
	View barcode_result; // result of each barcode when processed

	/**
	 * Image from the last successful generation. initiateBarcode clears it to null before each
	 * attempt, so a rejected input leaves it null.
	 */
	Bitmap barcode_bitmap;

	// default barcode name
	String barcode_name = "img";

	// buttons option
	TextView barcode_content, barcode_content_count;

	// result display

	ImageView barcode_image;

	/**
	 * Store that the save dialog adds one record to after each successful file write.
	 */
	BarcodeDB db;
	
	// ads
	private AdView adView;
	/**
	 * Banner unit id handed to the AdView in onCreate.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitial;
	
	/**
	 * Request codes that come back in onRequestPermissionsResult, telling the camera prompt apart
	 * from the storage prompt.
	 */
	protected static final int PERMISSIONS_REQUEST_CAMERA = 19;
	protected static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 20;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this precedes the
		// layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the soft keyboard closed when the screen opens, even though the content field is
		// on it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.create_qr);
		// Prompts only on API 23 and later. The rest of onCreate carries on without waiting for
		// the user's answer.
		requestPermission();

		db = new BarcodeDB(CreateCodes.this);

		tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/font.ttf");

		// setup views
		setup_holder = (LinearLayout) findViewById(R.id.setup_holder);
		create_holder = (LinearLayout) findViewById(R.id.create_holder);
		resultholder = (LinearLayout) findViewById(R.id.resultholder);
		// Cleared here and again inside setUpBarCodeResult, so the panel starts empty whatever the
		// layout file puts in it.
		resultholder.removeAllViews();
		resultholder.invalidate();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached by setUpAndShowButtons. It is the same instance
		// for the activity's whole life, so barcode_content keeps the typed text across
		// generations.
		buttons = inflater.inflate(R.layout.barcodes, null);

		// Order matters: both helpers use tf and inflater, which are set just above, and
		// setUpBarCodeResult needs resultholder to have been found.
		setUpAndShowButtons();
		setUpBarCodeResult();

		// Used only to warn here; creation still goes on. share and save repeat the check before
		// writing anything.
		boolean isAvailable = FileHandler.isSDCardAvailable();

		if (!isAvailable) {
			showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
		}

		// setup ads
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);
		// start loading ads
		AdRequest adRequest = new AdRequest.Builder()
		.setGender(AdRequest.GENDER_FEMALE)
		.setGender(AdRequest.GENDER_MALE).build();
		adView.loadAd(adRequest);
		 // Loaded now so that goBack can show the interstitial if it has finished loading by the
		 // time the user leaves.
		 createIntertisialAds() ;

	}


	@SuppressLint("NewApi") protected void requestPermission() {
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

	       // Camera and storage are requested separately, each with its own request code, so
	       // onRequestPermissionsResult can tell which one was refused. A request made while
	       // another is open is dropped, so storage waits for the camera's result.
	       int canCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
	       int canWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	       if (canCamera != PackageManager.PERMISSION_GRANTED) {
	        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA );
	       }
	       else if (canWriteStorage != PackageManager.PERMISSION_GRANTED) {
	        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_STORAGE );
	       }

	      }

	     }

	    private void showNeedCameraPermission() {
	      show(getString(R.string.prompt_permission));
	    }


	    private void showNeedStoragePermission() {
	      show(getString(R.string.prompt_storage_permission));
	    }


	    /**
	     * Plain system dialog with one dismiss button. It is used for the permission prompts and
	     * the invalid file name message, while validation errors go through the custom showInfo
	     * dialog.
	     */
	    protected  void show(String message) {
	      new AlertDialog.Builder(this)
	       .setMessage(message)
	       .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	         dialogInterface.dismiss();
	        }
	       }).create().show();
	     }

	    @Override
	     public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


	      // On the camera result, a refusal is reported but does not stop the chain. Storage is
	      // then requested if it is still missing, completing the sequence that requestPermission
	      // started.
	      if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
	       boolean permission = true;
	       // When grantResults is empty, for example because the prompt was interrupted, the loop
	       // does not run and permission stays true, so no warning is shown.
	       for (int i : grantResults) {
	        permission &= i == PackageManager.PERMISSION_GRANTED;
	       }

	       if (!permission) {
	        showNeedCameraPermission();
	       }
	       if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_STORAGE );
	       }
	      }
	      if (requestCode == PERMISSIONS_REQUEST_WRITE_STORAGE) {
	       boolean permission = true;
	       for (int i : grantResults) {
	        permission &= i == PackageManager.PERMISSION_GRANTED;
	       }

	       if (!permission) {
	        showNeedStoragePermission();
	       }
	       return;
	      }

	     }

	     // admob handlers
	 	public void createIntertisialAds() {
	 		// Create the interstitial.
	 		interstitial = new InterstitialAd(CreateCodes.this);
	 		interstitial.setAdUnitId(getString(R.string.interstitial_ad_id));
	 		AdRequest adRequest = new AdRequest.Builder().build();
	 		// Begin loading your interstitial.
	 		interstitial.loadAd(adRequest);
	 	}

	 	public void displayInterstitial() {
	 		// Only a loaded ad is shown, so a slow or failed load just skips the ad. goBack
	 		// finishes the activity either way.
	 		if (interstitial.isLoaded()) {
	 			interstitial.show();
	 		}
	 	}
	 	


	// SETTING UP BUTTONS
	public void setUpAndShowButtons() {
		((TextView) buttons.findViewById(R.id.aztec)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.codabar)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.code_39)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.code_128)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.ean_8)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.ean_13)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.itf)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.pdf_417)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.qr)).setTypeface(tf);
		((TextView) buttons.findViewById(R.id.upc_a)).setTypeface(tf);

		// set up the edittexts
		barcode_content = (TextView) buttons.findViewById(R.id.barcode_content);
		// The counter shows the length of the content field and is kept in step by the watcher
		// below.
		barcode_content_count = (TextView) buttons
				.findViewById(R.id.barcode_content_count);
		barcode_content_count.setTypeface(tf);

		barcode_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field's whole text length on each change; for example, typing 'ABC'
				// shows 3. showAndResetButtons puts it back to 0 when it clears the text.
				barcode_content_count.setText(""
						+ barcode_content.getText().length());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// ensure buttons show
		setup_holder.removeAllViews();
		setup_holder.invalidate();
		setup_holder.addView(buttons);
		setup_holder.invalidate();

	}

	@SuppressLint("InflateParams")
	public void setUpBarCodeResult() {
		// A fresh result panel on each call, so no image from an earlier format lingers in it.
		// barcode_image is re-bound to the new ImageView just below.
		barcode_result = inflater.inflate(R.layout.image_result, null);
		((TextView) barcode_result.findViewById(R.id.save)).setTypeface(tf);
		((TextView) barcode_result.findViewById(R.id.share)).setTypeface(tf);
		((TextView) barcode_result.findViewById(R.id.new_code))
				.setTypeface(tf);
		((TextView) barcode_result.findViewById(R.id.back)).setTypeface(tf);

		barcode_image = (ImageView) barcode_result
				.findViewById(R.id.code_image);

		// add the result display view

		resultholder.removeAllViews();
		resultholder.invalidate();

		resultholder.addView(barcode_result);
		resultholder.invalidate();

		// hide result display process display
		resultholder.setVisibility(View.GONE);

	}

	/**
	 * Replaces the result panel with a new one. initiateBarcode calls it before every generation.
	 */
	public void refreshBarCodeResult() {
		resultholder.removeAllViews();
		resultholder.invalidate();

		setUpBarCodeResult();
	}

	public void showBarCodeResult() {
		// Called only after a non-null bitmap has been produced, so the result panel is not shown
		// empty from here.
		resultholder.setVisibility(View.VISIBLE);
		setup_holder.setVisibility(View.GONE);

	}

	// for the button in the resultholder
	public void showButtons(View v) {
		// Takes a View so it can serve as a click handler. It returns to the buttons and keeps the
		// typed content, so the user can pick another format for the same text.
		resultholder.setVisibility(View.GONE);
		setup_holder.setVisibility(View.VISIBLE);
	}

	public void showAndResetButtons(View v) {
		resultholder.setVisibility(View.GONE);
		setup_holder.setVisibility(View.VISIBLE);

		// Same panel switch as showButtons, but also clears the content so the next code starts
		// from an empty field.
		barcode_content.setText("");
		barcode_content_count.setText("" + 0);

	}

	public void initiateBarcode(final View v) {
		// The tapped view is briefly hidden as press feedback. After 50 ms its String tag, '1' to
		// '10', picks the format; for example, tag '9' selects QR_CODE. A tag outside that range
		// leaves barcodeformat at its earlier value, and a non-numeric tag makes parseInt throw.
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);

				// The cast requires the tapped button to be a LinearLayout; any other view type
				// throws ClassCastException.
				LinearLayout object = (LinearLayout) v;
				
				String value_ = (String) object.getTag();
				int value = Integer.parseInt(value_);

				switch (value) {
				case 1:
					barcodeformat = BarcodeFormat.AZTEC;
					break;
				case 2:
					barcodeformat = BarcodeFormat.CODABAR;
					break;
				case 3:
					barcodeformat = BarcodeFormat.CODE_39;
					break;
				case 4:
					barcodeformat = BarcodeFormat.CODE_128;
					break;
				case 5:
					barcodeformat = BarcodeFormat.EAN_8;
					break;
				case 6:
					barcodeformat = BarcodeFormat.EAN_13;
					break;
				case 7:
					barcodeformat = BarcodeFormat.ITF;
					break;
				case 8:
					barcodeformat = BarcodeFormat.PDF_417;
					break;
				case 9:
					barcodeformat = BarcodeFormat.QR_CODE;
					break;
				case 10:
					barcodeformat = BarcodeFormat.UPC_A;
					break;
				}

				// Cleared so that if the checks below reject the input, barcode_bitmap stays null
				// and the old image is not shown again.
				barcode_bitmap = null;
				refreshBarCodeResult();
				generateBarcode();

			}
		}, 50);

	}

	public void showBarcodeInfo(final View v) {

		// Uses the same tag scheme as initiateBarcode, but on an ImageView. It opens a page about
		// the format in the Web activity through the url extra; an unknown tag sends an empty url.
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);

				ImageView object = (ImageView) v;
				String value_ = (String) object.getTag();
				int value = Integer.parseInt(value_);

				String url = "";

				switch (value) {
				case 1:
					url = "http://en.wikipedia.org/wiki/Aztec_Code";
					break;
				case 2:
					url = "http://en.wikipedia.org/wiki/Codabar";
					break;
				case 3:
					url = "http://en.wikipedia.org/wiki/Code_39";
					break;
				case 4:
					url = "http://en.wikipedia.org/wiki/Code_128";
					break;
				case 5:
					url = "http://en.wikipedia.org/wiki/EAN-8";
					break;
				case 6:
					url = "http://en.wikipedia.org/wiki/International_Article_Number_%28EAN%29";
					break;
				case 7:
					url = "http://en.wikipedia.org/wiki/ITF-14";
					break;
				case 8:
					url = "http://en.wikipedia.org/wiki/PDF417";
					break;
				case 9:
					url = "http://en.wikipedia.org/wiki/QR_code";
					break;
				case 10:
					url = "http://en.wikipedia.org/wiki/Universal_Product_Code";
					break;
				}

				Intent i = new Intent(CreateCodes.this, Web.class);
				i.putExtra("url", url);
				startActivity(i);

			}
		}, 50);

	}

	// ********************************************* ACTUAL WORK

	// creating barcodes
	public void generateBarcode() {

		// Checks the content against the chosen format and renders it into barcode_bitmap. On any
		// rejection, showInfo explains why and barcode_bitmap keeps the null that initiateBarcode
		// set.
		String content = barcode_content.getText().toString();

		// Content made only of whitespace counts as empty; for example, three spaces are rejected.
		if (!content.trim().equalsIgnoreCase("")) {

			// Codabar content of two or more characters must start with one of A to D and end with
			// one of A to D, or start and end with one of T, N, * and E. For example, 'A123B'
			// passes, 'A123T' fails, and any single character fails.
			if (barcodeformat == BarcodeFormat.CODABAR) {

				char[] START_END_CHARS = new char[] { 'A', 'B', 'C', 'D' };
				char[] ALT_START_END_CHARS = new char[] { 'T', 'N', '*', 'E' };

				if (content.length() > 1) {

					if (!content.startsWith("A") && !content.startsWith("B")
							&& !content.startsWith("C")
							&& !content.startsWith("D")) {

						if (!content.startsWith("T") && !content.startsWith("N")
								&& !content.startsWith("*")
								&& !content.startsWith("E")) {

							showInfo("* Content should start/end with "
									+ (Arrays.toString(START_END_CHARS))
									+ ", or start/end with "
									+ Arrays.toString(ALT_START_END_CHARS));

						}

						else {
							if (!content.endsWith("T") && !content.endsWith("N")
									&& !content.endsWith("*")
									&& !content.endsWith("E")) {

								showInfo("* Content should start/end with "
										+ (Arrays.toString(START_END_CHARS))
										+ ", or start/end with "
										+ Arrays.toString(ALT_START_END_CHARS));

							} else {
								barcode_bitmap = generateBarCode(content,
										barcodeformat);

							}

						}
					}

					else {

						if (!content.endsWith("A") && !content.endsWith("B")
								&& !content.endsWith("C")
								&& !content.endsWith("D")) {

							showInfo("* Content should start/end with "
									+ (Arrays.toString(START_END_CHARS))
									+ ", or start/end with "
									+ Arrays.toString(ALT_START_END_CHARS));

						} else {
							barcode_bitmap = generateBarCode(content,
									barcodeformat);

						}

					}

				}

				else {

					showInfo("* Content should start/end with "
							+ (Arrays.toString(START_END_CHARS))
							+ ", or start/end with "
							+ Arrays.toString(ALT_START_END_CHARS));

				}

			}

			else {
				// code 39; content should be upper case and adding '*' to the
				// content on both sides of it
				if (barcodeformat == BarcodeFormat.CODE_39) {

					// Rejects any lowercase letter or more than 79 characters; for example,
					// 'ABC-12' passes and 'abc' fails. Other characters outside the Code 39 set
					// are left for the writer to refuse, and generateBarCode reports that refusal.
					if (content.matches(".*[a-z].*") || content.length() > 79) {
						showInfo("* Content must contain only uppercase letters (A through Z), numeric digits (0 through 9) and a number of special characters (-, ., $, /, +, %, and space).\n\n"
								+ "* Contents should be less than 80 digits long");
					}

					else {
						// The asterisks are added after encoding, so the padded text reaches only
						// FileHandler.getFinishing below, not the writer.
						barcode_bitmap = generateBarCode(content, barcodeformat);
						if (!content.startsWith("*")) {
							content = "*" + content;
						}
						if (!content.endsWith("*")) {
							content = content + "*";
						}
					}

				}

				else

				if (barcodeformat == BarcodeFormat.QR_CODE) {

					// Any non-empty text is accepted. A WriterException here is printed but not
					// shown, leaving barcode_bitmap null and the screen unchanged.
					barcode_bitmap = createQRCode(content);
				}

				else if (barcodeformat == BarcodeFormat.EAN_8) {

					// Needs exactly 8 characters with no Latin letters. Other non-digits, such as
					// '-', pass this check and are left to the writer.
					if (content.matches(".*[a-zA-Z].*") || content.length() < 8
							|| content.length() > 8) {

						showInfo("* Content must contain only digits.\n\n"
								+ "* Contents should be 8 digits long");
					}

					else {

						barcode_bitmap = generateBarCode(content, barcodeformat);
					}

				}

				else if (barcodeformat == BarcodeFormat.EAN_13) {

					if (content.matches(".*[a-zA-Z].*") || content.length() < 12
							|| content.length() > 12) {

						showInfo("* Content must contain only digits.\n\n"
								+ "* Contents should be 12 digits long");
					}

					else {
						// Whatever ControlBuilder.getEANFullCode returns from the 12 typed
						// characters is what gets encoded and later passed to getFinishing.
						content = ControlBuilder.getEANFullCode(content);

						barcode_bitmap = generateBarCode(content, barcodeformat);
					}

				}

				else if (barcodeformat == BarcodeFormat.ITF) {

					// In effect only exactly 14 characters pass, since that length is even and
					// under 80; for example, 13 or 15 characters fail and 14 digits pass.
					if (content.matches(".*[a-zA-Z].*") || content.length() > 79
							|| isOdd(content.length()) || content.length() < 14
							|| content.length() > 14) {

						showInfo("* Content must contain only digits.\n\n"
								+ "* Content lenght should be even.\n\n"
								+ "* Contents should be 14 digits long.\n\n"
								+ "* Contents should be less than 80 digits long.");
					}

					else {

						barcode_bitmap = generateBarCode(content, barcodeformat);
					}

				}

				else if (barcodeformat == BarcodeFormat.UPC_A) {

					if (content.matches(".*[a-zA-Z].*") || content.length() < 11
							|| content.length() > 11) {

						showInfo("* Content must contain only digits.\n\n"
								+ "* Contents should be 11 digits long.");
					}

					else {

						// The 11 typed characters are expanded by ControlBuilder.getUPCFullCode,
						// and that result is both encoded and handed to getFinishing.
						content = ControlBuilder.getUPCFullCode(content);

						barcode_bitmap = generateBarCode(content, barcodeformat);
					}

				} else if (barcodeformat == BarcodeFormat.AZTEC) {

					// Aztec has its own method, which asks for a square 350 by 350 area.
					barcode_bitmap = createAztec(content);

				}

				else if (barcodeformat == BarcodeFormat.PDF_417) {

					barcode_bitmap = generateBarCode(content, barcodeformat);

				}

				else {

					// Reached for Code 128, the one tag value not handled above. generateBarCode
					// also falls back to Code128Writer.
					barcode_bitmap = generateBarCode(content, barcodeformat);
				}
			}

			// Non-null only when the chosen branch encoded successfully during this call, because
			// initiateBarcode cleared it beforehand.
			if (barcode_bitmap != null) {

				showBarCodeResult();

				// Aztec, QR and PDF 417 images are shown exactly as encoded. The linear formats
				// first go through FileHandler.getFinishing together with the content text.
				if (barcodeformat == BarcodeFormat.AZTEC
						|| barcodeformat == BarcodeFormat.QR_CODE
						|| barcodeformat == BarcodeFormat.PDF_417) {

					barcode_image.setImageBitmap(barcode_bitmap);

				} else {

					barcode_bitmap = FileHandler.getFinishing(
							this.getResources(), barcode_bitmap, content);
					barcode_image.setImageBitmap(barcode_bitmap);

				}

				if (barcodeformat == BarcodeFormat.AZTEC
						|| barcodeformat == BarcodeFormat.QR_CODE
						|| barcodeformat == BarcodeFormat.PDF_417) {
					// Heights are in pixels and are set on the ImageView's existing params. Square
					// 2D codes get the taller 350, linear codes 200.
					barcode_image.getLayoutParams().height = 350;

				} else {
					barcode_image.getLayoutParams().height = 200;
				}

			}

		}

		else {
			showInfo("* Cannot have empty content.");
		}

	}

	public void goBack(final View v) {

		// After the press feedback, the interstitial is offered if it has loaded, then the
		// activity is finished.
		v.setVisibility(View.INVISIBLE);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);
				displayInterstitial();
				finish();

			}
		}, 50);

	}

	public void share(final View v) {

		v.setVisibility(View.INVISIBLE);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);

				// Writes barcode_bitmap to a cache file and offers it through the system chooser.
				// The second argument to saveCache differs for Aztec and QR, the same split that
				// saveBarcode uses.
				boolean isAvailable = FileHandler.isSDCardAvailable();

				if (!isAvailable) {
					showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
				}

				else {

					boolean saved;

					if (barcodeformat == BarcodeFormat.AZTEC
							|| barcodeformat == BarcodeFormat.QR_CODE) {

						saved = FileHandler.saveCache(barcode_bitmap,
								"DO_NOT_EDIT_FINAL_IMAGE");
					}

				else {

					saved = FileHandler.saveCache(barcode_bitmap,
							"EDIT_FINAL_IMAGE");

				}
					if (saved) {

						// Finds the cache file by a fixed name in FileHandler.BARCODES. This name
						// must stay in step with the one saveCache writes, because the share
						// intent points at it directly.
						File cache = new File(FileHandler.BARCODES,
								"smartcode_barcode_cache.png");

						Intent share = new Intent(Intent.ACTION_SEND);

						share.putExtra(Intent.EXTRA_SUBJECT, "Barcode");
						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(cache));
						share.setType("image/*");
						startActivity(Intent.createChooser(share,
								"Share Barcode with"));

					} else {
						Toast.makeText(CreateCodes.this,
								"Oops! Unable to share barcode.",
								Toast.LENGTH_LONG).show();
					}

				}

			}
		}, 50);

	}

	public void save(final View v) {

		// Only opens the naming dialog after the press feedback; the write happens when that
		// dialog's save button is tapped.
		v.setVisibility(View.INVISIBLE);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);

				boolean isAvailable = FileHandler.isSDCardAvailable();

				if (!isAvailable) {
					showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
				}

				else {
					saveBarcode();

				}

			}
		}, 50);

	}

	// getting the bitmap from the barcode content
	public Bitmap generateBarCode(String data, BarcodeFormat format) {

		// Code128Writer is the fallback writer when the format matches none of the cases below.
		Writer writer = new Code128Writer();

		if (format == BarcodeFormat.EAN_8) {
			writer = new EAN8Writer();
		} else if (format == BarcodeFormat.EAN_13) {
			writer = new EAN13Writer();
		} else if (format == BarcodeFormat.UPC_A) {
			writer = new UPCAWriter();
		} else if (format == BarcodeFormat.PDF_417) {
			writer = new PDF417Writer();
		} else if (format == BarcodeFormat.CODE_39) {
			writer = new Code39Writer();
		} else if (format == BarcodeFormat.CODE_128) {
			writer = new Code128Writer();
		} else if (format == BarcodeFormat.ITF) {
			writer = new ITFWriter();
		} else if (format == BarcodeFormat.CODABAR) {
			writer = new CodaBarWriter();
		} else if (format == BarcodeFormat.DATA_MATRIX) {
			writer = new DataMatrixWriter();
		} else if (format == BarcodeFormat.AZTEC) {
			writer = new AztecWriter();
		}

		BitMatrix bitMatrix = null;
		try {

			// EAN formats ask for a 350 by 350 area and all others for 600 by 300. ZXing can
			// return a matrix larger than requested when the code needs more modules, so the
			// bitmap uses the matrix's own size.
			if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13) {
				bitMatrix = writer.encode(data, format, 350, 350);
			} else {
				bitMatrix = writer.encode(data, format, 600, 300);
			}

			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			Bitmap bmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			// Copies pixel by pixel: set bits become black and clear bits white. This costs width
			// times height setPixel calls, for example 180,000 for a 600 by 300 matrix.
			for (int x = 0; x < width; x++) {

				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
							: Color.WHITE);
				}
			}

			return bmp;
		}

		// Content the writer refuses, such as a symbol its format lacks, is reported, not thrown.
		catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			showInfo("* " + e.getMessage());
		}

		return null;

	}

	// For processing qr code content
	public Bitmap createQRCode(String content) {

		QRCodeWriter writer = new QRCodeWriter();

		BitMatrix bitMatrix = null; // to store the bit matrix
		try {
			bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 350, 350);

			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			// Pure black and white needs no alpha, so RGB_565 uses half the memory per pixel of
			// the ARGB_8888 used in generateBarCode.
			Bitmap bmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);

			for (int x = 0; x < width; x++) {

				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
							: Color.WHITE);
				}
			}

			return bmp;

		} catch (WriterException e) {
			e.printStackTrace();
		}

		return null;

	}

	public Bitmap createAztec(String content) {

		Writer writer = new AztecWriter();

		BitMatrix bitMatrix = null; // to store the bit matrix
		try {
			// Encodes at 350 by 350. Unlike createQRCode, errors here are also shown to the user
			// through showInfo.
			bitMatrix = writer.encode(content, BarcodeFormat.AZTEC, 350, 350);

			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			Bitmap bmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);

			for (int x = 0; x < width; x++) {

				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
							: Color.WHITE);
				}
			}

			return bmp;

		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			showInfo("* " + e.getMessage());
		}

		return null;

	}

	// save the barcode
	public String getFileName(String user_choice, String extension) {
		// Returns the first name, without extension, whose file does not exist yet. For example,
		// for 'code' and 'png', with code.png and code(1).png present, it returns 'code(2)'. Each
		// try rebuilds the name from the base, so suffixes never stack.
		String file_name = user_choice; // intializing the file name
		int count = 1; // to store the number bracks around the name of the
		// file

		// keep trying to come up with file name
		while (FileHandler.doesBarcodeExist(file_name + "." + extension)) {
			file_name = user_choice + "(" + count + ")";
			count++;

		}

		return file_name;
	}

	public void saveBarcode() {

		// Opens a dialog that cannot be cancelled, with a name field and an image format spinner.
		// Checking the name, writing the file and adding the database record all happen in the
		// save button's handler.
		final Dialog d = new Dialog(CreateCodes.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.save_dialog);
		d.setCancelable(false);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		d.show();
		// The window params are applied once the dialog is shown, making it full width with a
		// height that fits its content.
		d.getWindow().setAttributes(lp);

		d.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Returning false leaves key handling to the dialog. Since it cannot be cancelled,
				// Back does not close it, and the close button is the way out.
				return false;

			}
		});

		final TextView name = (TextView) d.findViewById(R.id.name);
		final Spinner image_formats = (Spinner) d
				.findViewById(R.id.image_formats);
		ImageView close = (ImageView) d.findViewById(R.id.close);

		final ImageView save = (ImageView) d.findViewById(R.id.save);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setVisibility(View.VISIBLE);

						d.dismiss();
					}
				}, 100);

			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				v.setVisibility(View.INVISIBLE);

				new Handler().postDelayed(new Runnable() {

					@SuppressLint("InflateParams")
					public void run() {
						v.setVisibility(View.VISIBLE);

						// This local shadows the field of the same name; the field's default is
						// not used here.
						String barcode_name = name.getText().toString();
						// The spinner's text, lowercased, doubles as the file extension; for
						// example, 'PNG' becomes 'png'.
						String imageFormat = image_formats.getSelectedItem()
								.toString().toLowerCase(Locale.getDefault());

						if (barcode_name.length() != 0) {
							// Names containing '/' or a double quote are refused; an empty name is
							// caught by the outer check.
							if (barcode_name.contains("/")
									|| barcode_name.contains("\"")) {

								CreateCodes.this
										.show("Invalid name! . Cannot contain '/' or '' characters.");

							} else {

								// Made unique before writing, so an existing file is not
								// overwritten.
								barcode_name = getFileName(barcode_name,
										imageFormat);
								boolean saved;

								if (barcodeformat == BarcodeFormat.AZTEC
										|| barcodeformat == BarcodeFormat.QR_CODE) {
									saved = FileHandler.saveCode(barcode_bitmap,
											"DO_NOT_EDIT_FINAL_IMAGE",
											barcode_name, imageFormat);
								} else {
									saved = FileHandler.saveCode(barcode_bitmap,
											"EDIT_FINAL_IMAGE", barcode_name,
											imageFormat);
								}
								// The dialog is dismissed whether or not the write succeeded.
								d.dismiss();

								if (saved) {

									Toast.makeText(CreateCodes.this,
											"Successfully Saved!",
											Toast.LENGTH_LONG).show();

									// The record stores the final file name with its extension,
									// the text currently in the content field, the format's name,
									// and the file's date from FileHandler.getBarcodeDate as a
									// string.
									Barcode barcode = new Barcode(barcode_name
											+ "." + imageFormat,
											barcode_content.getText()
													.toString(), barcodeformat
													.toString(),
											FileHandler.getBarcodeDate(barcode_name
													+ "." + imageFormat)
													+ "");

									db.insertBarcode(barcode);

								}

								else {
									Toast.makeText(CreateCodes.this,
											"Oops! Unable to save barcode.", Toast.LENGTH_LONG)
											.show();
								}

							}
						} else {
							Toast.makeText(CreateCodes.this, "Input a name!",
									Toast.LENGTH_LONG).show();
						}
					}
				}, 100);

			}
		});

	}

	public void showInfo(String result) {
		// Custom dialog that cannot be cancelled and uses the activity's typeface.
		// generateBarcode's validation messages and writer errors all go through it.
		final Dialog d = new Dialog(CreateCodes.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.info_dialog);
		d.setCancelable(false);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		d.show();
		d.getWindow().setAttributes(lp);

		d.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				return false;

			}
		});

		TextView result_display = (TextView) d.findViewById(R.id.result);
		result_display.setText(result);
		result_display.setTypeface(tf);
		ImageView close = (ImageView) d.findViewById(R.id.close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setVisibility(View.VISIBLE);

						d.dismiss();
					}
				}, 100);

			}
		});

	}

	// get the current date or time
	@SuppressLint("SimpleDateFormat")
	public static long getCurrentDate() {

		// Formats the current time to a string with one-second precision and parses it back, so
		// milliseconds are dropped. The divide-and-multiply also truncates to whole seconds; for
		// example, 12,345,678 ms becomes 12,345,000. A parse failure returns 0.
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat formatterWithZone = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss z yyyy");
		String formattedStringWihZone = formatterWithZone.format(calendar
				.getTime());

		SimpleDateFormat formatter = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss z yyyy");

		long output = 0;
		try {

			Date d = formatter.parse(formattedStringWihZone); // -> date
			output = d.getTime() / 1000L * 1000;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return output;

	}

	// check if number value is odd
	boolean isOdd(int val) {
		// Tests the lowest bit, which also works for negatives: 15 is 1111 in binary and gives
		// true, while 14 gives false.
		return (val & 0x01) != 0;
	}

	// handlers

	@Override
	public void onPause() {
		super.onPause();
		// Applies the fade pair to the transition under way as this activity leaves the
		// foreground, for example when starting Web or the share chooser.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (adView != null) {
			// Pausing stops the banner while the screen is hidden; onResume starts it again.
			adView.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			// The banner is destroyed before super.onDestroy, so it is released while the activity
			// is still intact.
			adView.destroy();
		}

		super.onDestroy();
	}

}
