/*
 * Shows the barcodes saved on the device as a list, newest first. It lists the files in the
 * barcode folder and keeps each database record whose name matches a file and whose stored date
 * equals that file's last-modified time. A banner ad is added at the bottom, and an interstitial
 * ad is loaded so it can be shown when the back button closes the screen. A modal dialog reports
 * when storage is not mounted.
 */
package grant.smart.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;

public class MyCodes extends Activity {

	/**
	 * Supplies the saved barcode records that are checked against the files on storage.
	 */
	BarcodeDB db;

	LinearLayout viewholder;

	ListView list;

	Typeface tf;

	//Advertisement variables
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView;
	private InterstitialAd interstitial;

	//sets up the saved codes screen
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Sets up the view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.my_codes);

		tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/font.ttf");

		db = new BarcodeDB(this);

		//checks to see if the file directories are created
		FileHandler.createDefaultFolders();

		viewholder = (LinearLayout) findViewById(R.id.viewholder);
		viewholder.removeAllViews();
		viewholder.invalidate();

		ArrayList<Barcode> valid_barcodes = new ArrayList<Barcode>();
		list = (ListView) findViewById(R.id.list);

		// An empty adapter goes in first, so the list has an adapter even when storage is missing
		// or the folder holds no files.
		list.setAdapter(new BarCodeAdapter(this, valid_barcodes, list,
				viewholder));

		// Without mounted storage the dialog appears and the list stays empty.
		if (!FileHandler.isSDCardAvailable()) {
			showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
		} else {

			//Gets each barcode made
			String[] files = FileHandler.getBarcodes();
			ArrayList<String> barcodes_file_names = new ArrayList<String>(
					Arrays.asList(files));

			ArrayList<Barcode> saved_barcodes = db.getBarcodes();

			//Checks to see if each saved barcode is truly existing in the directory
			for (int i = 0; i < barcodes_file_names.size(); i++) {

				String single_barcode_name = barcodes_file_names.get(i);
				// This is the file's last-modified time in milliseconds as a string, or "0" when
				// the file is gone. It must equal the record's stored date text exactly; for
				// example, a file modified at 1000 ms matches only a date of "1000".
				String single_barcode_creation_date = "" + FileHandler.getBarcodeDate(single_barcode_name);

				// A record is kept only if both name and date match, so a rewritten file with a
				// new modification time drops its record. Two records that match the same file are
				// both added.
				for (int j = 0; j < saved_barcodes.size(); j++) {

					String saved_single_barcode_name = saved_barcodes.get(j)
							.getName();
					String saved_single_barcode_creation_date = saved_barcodes
							.get(j).getDate();

					if (single_barcode_name.equals(saved_single_barcode_name)) {
						if (single_barcode_creation_date
								.equals(saved_single_barcode_creation_date)) {
							valid_barcodes.add(saved_barcodes.get(j));
						}
					}
				}

				// Only the last iteration installs the filled adapter. Display order is
				// file-listing order reversed, which puts the newest file first.
				if (barcodes_file_names.size() - 1 == i) {
					list.setAdapter(new BarCodeAdapter(this, reverse(valid_barcodes), list,
							viewholder));
				}

			}

		}

		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.setGender(AdRequest.GENDER_FEMALE)
				.setGender(AdRequest.GENDER_MALE).build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// The interstitial is requested now so it may be loaded by the time goBack needs it.
		createIntertisialAds();
	}
	
	/**
	 * Builds a new list by walking an index down from the last element; for size 3 it takes
	 * indices 2, 1 and 0. An empty list gives an empty list.
	 */
	public ArrayList<Barcode> reverse(ArrayList<Barcode> qr)
	{
		ArrayList<Barcode> new_qr = new ArrayList<Barcode>();
		int count = qr.size()-1;
		for(int i = 0 ; i < qr.size(); i++)
		{
			new_qr.add(qr.get(count));
			count -=1;
		}
		return new_qr;
	}

	//creates the advertisements
	public void createIntertisialAds() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	//displays the interstitial advertisement
	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	//Alert and info dialog
	public void showInfo(String result) {
		final Dialog d = new Dialog(MyCodes.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.info_dialog);
		d.setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		// Makes the dialog span the screen width, with height fitted to its content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		d.show();
		d.getWindow().setAttributes(lp);
		// Returning false leaves every key unhandled, and because the dialog is not cancelable,
		// Back does not close it.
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

		final ImageView close = (ImageView) d.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The close icon stays hidden for 100 ms as tap feedback, then is restored before
				// the dialog is dismissed.
				v.setVisibility(View.INVISIBLE);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						v.setVisibility(View.VISIBLE);
						d.dismiss();
					}
				}, 100);

			}

		});
	}

	//closes this screen
	public void goBack(final View v) {
		v.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				v.setVisibility(View.VISIBLE);
				// The activity finishes first, and then the interstitial, if loaded, is shown.
				finish();
				displayInterstitial();
			}
		}, 50);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad view is checked for null before use.
		if (adView != null) {
			adView.resume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Applies the fade animations to the transition away from this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
