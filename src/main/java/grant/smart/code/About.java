/*
 * Shows a full-screen, title-less screen whose one text view gets an HTML-formatted description
 * and format list, drawn in a font loaded from the app assets. Both click handlers give the tapped
 * view a 50 ms hide-and-show flicker, but only goBack then closes the screen, and every pause
 * plays a fade transition.
 */
package grant.smart.code;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class About extends Activity {
	
	TextView title,create,create_qr
	,my_codes,scan_qr,about,moto;
	
	Typeface tf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.about);
		// The font file is read from the packaged assets each time the screen is created.
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/font.ttf");
		// Html.fromHtml turns the b tags into bold spans and each br into a line break, so this
		// string's markup decides the on-screen layout.
		String about = "<b>SMARTCODE</b> is a free, fast and user-friendly barcode creator / reader. You can create & save unlimited barcodes with no restrictions whatsoever!<br/>"
						+"<br/><b>Supported barcode formats;</b><br/>"
						+"<br/>* AZTEC"
						+"<br/>* CODABAR"
						+"<br/>* CODE 39"
						+"<br/>* CODE 128"
						+"<br/>* EAN 8"
						+"<br/>* EAN 13"
						+"<br/>* ITF 14"
						+"<br/>* PDF 417"
						+"<br/>* QR CODE"
						+"<br/>* UPC-A"
						+"<br/><br/>* UPC-E - Scan only"
						+"<br/>* RSS 14 - Scan only"
						+"<br/>* Code 93 - Scan only"
						+"<br/>* DATA MATRIX - Scan only"
						+"<br/>";
		((TextView)findViewById(R.id.about)).setTypeface(tf);
		((TextView)findViewById(R.id.about)).setText(Html.fromHtml(about));
	}
	
	/**
	 * Meant as an onClick target: the view is hidden first and finish() runs in the delayed
	 * callback, so the press is visible before the screen closes.
	 */
	public void goBack(final View v){
		v.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				v.setVisibility(View.VISIBLE);
				finish();
			}
		},50);
	}
	
	public void openWeb(final View v){
		v.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				v.setVisibility(View.VISIBLE);
			}
		},50);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
	}
}
