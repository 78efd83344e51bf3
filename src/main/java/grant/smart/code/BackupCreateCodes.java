/*
 * Lets the user pick one of ten barcode formats, type content, render it to an image, then save
 * that image under a chosen name or share it. A tap on a format button reaches initiateBarcode,
 * which maps the button's tag to barcodeformat and calls generateBarcode. generateBarcode checks
 * the content against that format's rules and hands it to generateBarCode or createQRCode. The
 * setup panel and the result panel sit in one layout and are swapped by visibility. barcodeformat
 * and barcode_bitmap are set during generation and read later by share and saveBarcode, which
 * write through FileHandler and record saved files in BarcodeDB.
 */
package grant.smart.code;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Screen for picking a barcode format, entering content, rendering it with ZXing, and saving or
 * sharing the image. It holds one generated bitmap at a time in barcode_bitmap.
 */
public class BackupCreateCodes extends Activity{
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private AdView adView;
	
	/**
	 * Setup layout with the format buttons and content field. It is inflated once in onCreate and
	 * reused, so the same view is detached and re-added rather than rebuilt.
	 */
	View buttons;
	LayoutInflater inflater;
	
	Typeface tf;
	
	LinearLayout create_holder;
	LinearLayout setup_holder;
	LinearLayout resultholder;
	
	/**
	 * Result layout; it is inflated again on every generation run, so barcode_image always points
	 * into the newest copy.
	 */
	View barcode_result;
	
	TextView barcode_content;
	TextView barcode_content_count;
	ImageView barcode_image;
	
	String barcode_name = "img";
	
	/**
	 * Null until the first format button is handled; later runs keep the last value when a tag
	 * matches no case.
	 */
	BarcodeFormat barcodeformat;
	
	Bitmap barcode_bitmap;
	
	BarcodeDB db;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.create_qr);
				
		// db and tf must exist before setUpAndShowButtons and setUpBarCodeResult run, because both
		// apply tf to their views, and the save path later writes to db.
		db = new BarcodeDB(this);
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/font.ttf");
		
		setup_holder = (LinearLayout)findViewById(R.id.setup_holder);
		create_holder = (LinearLayout)findViewById(R.id.create_holder);
		resultholder = (LinearLayout)findViewById(R.id.resultholder);
		resultholder.removeAllViews();
		resultholder.invalidate();
		// inflater has to be set here, before the two setup calls below that inflate layouts with
		// it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buttons = inflater.inflate(R.layout.barcodes, null);
		
		setUpAndShowButtons();
		setUpBarCodeResult();
		
		// Missing storage only produces a warning; the screen still opens, and share and save
		// check again before writing.
		boolean isAvailable = FileHandler.isSDCardAvailable();
		if(!isAvailable){
			showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
		}
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    
	    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
	    layout.addView(adView);
	    
	    AdRequest adRequest = new AdRequest.Builder()
        .setGender(AdRequest.GENDER_FEMALE)
        .setGender(AdRequest.GENDER_MALE).build();
	    adView.loadAd(adRequest);
	}

	public void setUpAndShowButtons(){
		((TextView)buttons.findViewById(R.id.aztec)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.codabar)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.code_39)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.code_128)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.ean_8)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.ean_13)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.itf)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.pdf_417)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.qr)).setTypeface(tf);
		((TextView)buttons.findViewById(R.id.upc_a)).setTypeface(tf);
		
		barcode_content = (TextView)buttons.findViewById(R.id.barcode_content);
		barcode_content_count = (TextView)buttons.findViewById(R.id.barcode_content_count);
		barcode_content_count.setTypeface(tf);
		
		// Keeps the counter equal to the current text length on every edit, e.g. typing "ABC"
		// shows 3.
		barcode_content.addTextChangedListener(new TextWatcher() {
		    
		    public void afterTextChanged(Editable s) {}
		 
		    public void beforeTextChanged(CharSequence s, int start, 
		      int count, int after) {
		    }
		 
		    public void onTextChanged(CharSequence s, int start, 
		      int before, int count) {
		    	
				barcode_content_count.setText(barcode_content.getText().length()+"");
		        
		    }
		});
		
		// Clearing first lets the single buttons view be added again without it already having a
		// parent.
		setup_holder.removeAllViews();
		setup_holder.invalidate();
		setup_holder.addView(buttons);
		setup_holder.invalidate();
	}
	
	@SuppressLint("InflateParams")
	public void setUpBarCodeResult(){
		// A new result view per call, hidden at the end until showBarCodeResult makes it visible.
		barcode_result = inflater.inflate(R.layout.image_result, null);
		
		((TextView)barcode_result.findViewById(R.id.save)).setTypeface(tf);
		((TextView)barcode_result.findViewById(R.id.share)).setTypeface(tf);
		((TextView)barcode_result.findViewById(R.id.new_code)).setTypeface(tf);
		((TextView)barcode_result.findViewById(R.id.back)).setTypeface(tf);
		
		barcode_image =	((ImageView)barcode_result.findViewById(R.id.code_image));
		
		resultholder.removeAllViews();
		resultholder.invalidate();
		resultholder.addView(barcode_result);
		resultholder.invalidate();
		
		resultholder.setVisibility(View.GONE);
	}
	
	/**
	 * The old result view is removed and a fresh one inflated, so an image from a previous run is
	 * not shown.
	 */
	public void refreshBarCodeResult(){
		resultholder.removeAllViews();
		resultholder.invalidate();
		setUpBarCodeResult();
	}
	
	public void showBarCodeResult(){
		resultholder.setVisibility(View.VISIBLE);
		setup_holder.setVisibility(View.GONE);
	}
	
	public void showButtons(View v){
		resultholder.setVisibility(View.GONE);
		setup_holder.setVisibility(View.VISIBLE);
	}
	
	public void showAndResetButtons(View v){
		resultholder.setVisibility(View.GONE);
		setup_holder.setVisibility(View.VISIBLE);
		
		barcode_content.setText("");
		barcode_content_count.setText("0");
	}
	
	/**
	 * The button is hidden for 50 ms as press feedback, then the work runs on the main thread.
	 */
	public void initiateBarcode(final View v){
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
           
            	v.setVisibility(View.VISIBLE);
            	LinearLayout object = (LinearLayout) v;
            	String value_ = (String) object.getTag();
            	// The tag must be a numeric string; a non-numeric tag throws NumberFormatException
            	// here, and a number outside 1 to 10 leaves barcodeformat unchanged. Example: tag
            	// "9" selects QR_CODE.
            	int value = Integer.parseInt(value_);
            	
            	switch (value)
            	{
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
            	
            	// Cleared so that the result view is shown only when this run produces a bitmap. A
            	// rejected or failed input leaves barcode_bitmap null, and the setup view stays
            	// visible.
            	barcode_bitmap = null;
                refreshBarCodeResult();
                generateBarcode();
            }
   
        }, 50);
	}
	
	public void generateBarcode(){
		String content = barcode_content.getText().toString();
		
		// Whitespace-only content such as "   " counts as empty and is rejected.
		if(!content.trim().equalsIgnoreCase("")){
			if(barcodeformat == BarcodeFormat.CODABAR){
				char[] START_END_CHARS = {'A', 'B', 'C', 'D'};
				char[] ALT_START_END_CHARS = {'T', 'N', '*', 'E'};
				
				// Codabar needs at least two characters, and the first and last must come from the
				// same set: "A1234B" passes, while "A1234T" fails because its ends are from
				// different sets.
				if(content.length() > 1){		
					if(content.startsWith("A") || content.startsWith("B") || content.startsWith("C") || content.startsWith("D")){
						if(content.endsWith("A") || content.endsWith("B")|| content.endsWith("C")|| content.endsWith("D")){
							barcode_bitmap = generateBarCode(content, barcodeformat);	
						}else{
							showInfo("* Content should start/end with "+Arrays.toString(START_END_CHARS)+", or start/end with "+Arrays.toString(ALT_START_END_CHARS));
						}
					}else if(content.startsWith("T") || content.startsWith("N") || content.startsWith("*") || content.startsWith("E")){
						if(content.endsWith("T") || content.endsWith("N")|| content.endsWith("*")|| content.endsWith("E")){
							barcode_bitmap = generateBarCode(content, barcodeformat);
						}else{
							showInfo("* Content should start/end with "+Arrays.toString(START_END_CHARS)+", or start/end with "+Arrays.toString(ALT_START_END_CHARS));
						}
					}else{
						showInfo("* Content should start/end with "+Arrays.toString(START_END_CHARS)+", or start/end with "+Arrays.toString(ALT_START_END_CHARS));
					}		
				}else{
					showInfo("* Content should start/end with "+Arrays.toString(START_END_CHARS)+", or start/end with "+Arrays.toString(ALT_START_END_CHARS));
				}							
			}else if(barcodeformat == BarcodeFormat.CODE_39){
				// Any lowercase letter rejects the content, and the length may be at most 79
				// characters; other characters are left for Code39Writer to accept or refuse.
				if(!content.matches(".*[a-z].*") && content.length() <= 79){
					barcode_bitmap = generateBarCode(content, barcodeformat);
					if(!content.startsWith("*")){
						content = "*"+content;
					}
					
					if(!content.endsWith("*")){
						content = content+"*";
					}
				}else{
					showInfo("* Content must contain only uppercase letters (A through Z), numeric digits (0 through 9) and a number of special characters (-, ., $, /, +, %, and space).\n\n"
							+ "* Contents should be less than 80 digits long");
				}
			}else if(barcodeformat == BarcodeFormat.QR_CODE){
				barcode_bitmap = createQRCode(content,350);
			}else if(barcodeformat == BarcodeFormat.EAN_8){
				// The two length bounds together mean exactly 8 characters, and no letter of
				// either case may appear.
				if(!content.matches(".*[a-zA-Z].*") && content.length() >= 8 && content.length() <= 8){
					barcode_bitmap = generateBarCode(content, barcodeformat);
				}else{
					showInfo("* Content must contain only digits.\n\n"
					+ "* Contents should be 8 digits long");
				}
			}else if(barcodeformat == BarcodeFormat.EAN_13){
				// Exactly 12 characters are accepted; ControlBuilder.getEANFullCode turns them
				// into the string that is encoded.
				if(!content.matches(".*[a-zA-Z].*") && content.length() >= 12 && content.length() <= 12){
					content = ControlBuilder.getEANFullCode(content);
					barcode_bitmap = generateBarCode(content, barcodeformat);
				}else{
					showInfo("* Content must contain only digits.\n\n"
					+ "* Contents should be 12 digits long");
				}
			}else if(barcodeformat == BarcodeFormat.ITF){
				// The length test pins the length to exactly 14, which already satisfies the even
				// and at most 79 checks, so in effect this requires 14 characters with no letters.
				if(!content.matches(".*[a-zA-Z].*") && content.length() <= 79 && !isOdd(content.length()) && content.length() >= 14 && content.length() <= 14){
					barcode_bitmap = generateBarCode(content, barcodeformat);
				}else{
					showInfo("* Content must contain only digits.\n\n"
					+ "* Content lenght should be even.\n\n"
					+ "* Contents should be 14 digits long.\n\n"
					+ "* Contents should be less than 80 digits long.");
				}
			}else if(barcodeformat == BarcodeFormat.UPC_A){
				// Exactly 11 characters are accepted; ControlBuilder.getUPCFullCode produces the
				// string that is encoded.
				if(!content.matches(".*[a-zA-Z].*") && content.length() >= 11 && content.length() <= 11){
					content = ControlBuilder.getUPCFullCode(content);
					barcode_bitmap = generateBarCode(content, barcodeformat);
				}else{
					showInfo("* Content must contain only digits.\n\n"
					+ "* Contents should be 11 digits long.");
				}
			}else if(barcodeformat == BarcodeFormat.AZTEC){
				// Aztec and PDF417 input is not pre-checked here; content the writer refuses comes
				// back as a message from generateBarCode.
				barcode_bitmap = generateBarCode(content, barcodeformat);
			}else if(barcodeformat == BarcodeFormat.PDF_417){
				barcode_bitmap = generateBarCode(content, barcodeformat);
			}else{
				barcode_bitmap = generateBarCode(content, barcodeformat);
			}
			
			// A null bitmap means the input was rejected or the writer failed, so the setup panel
			// stays in view.
			if(barcode_bitmap != null){
				showBarCodeResult();
				barcode_image.setImageBitmap(barcode_bitmap);
				
				// The image view height is set in pixels: 350 for the square Aztec and QR symbols
				// and 200 for the other formats.
				if(barcodeformat == BarcodeFormat.AZTEC || barcodeformat == BarcodeFormat.QR_CODE){
					barcode_image.getLayoutParams().height = 350;
				}else{
					barcode_image.getLayoutParams().height = 200;
				}
			}
				
		}else{
			showInfo("* Cannot have empty content.");
		}
	}
	
	/**
	 * Same 50 ms press feedback as the other buttons, then the screen closes.
	 */
	public void goBack(final View v){
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
           
            	v.setVisibility(View.VISIBLE);
            	finish();
            }
   
        }, 50);
	}
	
	public void share(final View v){
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
           
            	v.setVisibility(View.VISIBLE);
            	// Storage is checked at tap time because it can change after onCreate.
            	boolean isAvailable = FileHandler.isSDCardAvailable();
        		if(!isAvailable){
        			showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
        		}else{
	        		boolean saved;
	    			
	    			// AZTEC and QR_CODE get a different mode string from the other formats; save
	    			// uses the same split in saveBarcode.
	    			if(barcodeformat == BarcodeFormat.AZTEC || barcodeformat == BarcodeFormat.QR_CODE){
	    				saved = FileHandler.saveCache(barcode_bitmap, "DO_NOT_EDIT_FINAL_IMAGE");
	    			}else{
	    				saved = FileHandler.saveCache(barcode_bitmap, "EDIT_FINAL_IMAGE");
	    			}
	    			 			
	    			if(saved){
	    				// The chooser receives this path, so it has to name the file saveCache
	    				// writes; if the two differ, the share carries a missing file.
	    				String cache = FileHandler.getExternalSdCardPath() + "/SmartCode/BARCODES/" + "smartcode_barcode_cache.png";
	    				
	    				Intent share = new Intent(Intent.ACTION_SEND);
	    				share.putExtra(Intent.EXTRA_SUBJECT, "Barcode");
	    				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(cache)));
	    				share.setType("image/*");
	    				// The chooser lets the user pick the receiving app rather than opening a
	    				// default one.
	    				startActivity(Intent.createChooser(share, "Share with"));
	    			}else{
	    				Toast.makeText(BackupCreateCodes.this, "Oops! Unable to share barcode.", Toast.LENGTH_LONG).show();
	    			}
        		}
            	
            }
   
        }, 50);
	}
	
	/**
	 * Only the storage check happens here; naming and writing are done in the dialog opened by
	 * saveBarcode.
	 */
	public void save(final View v){
		v.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
           
            	v.setVisibility(View.VISIBLE);
            	
            	boolean isAvailable = FileHandler.isSDCardAvailable();
        		if(!isAvailable){
        			showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
        		}else{
        			saveBarcode();
        		}
            }
   
        }, 50);
	}
		
	/**
	 * Picks a ZXing writer by format, defaulting to Code128Writer, and renders the matrix into a
	 * bitmap. It returns null, and shows the writer's message, when the writer refuses the content.
	 */
	public Bitmap generateBarCode(String data, BarcodeFormat format){	
		// Code128Writer is the fallback, so QR_CODE and any format not listed below are passed to
		// it along with their format value.
		Writer writer = new Code128Writer();
		Bitmap bmp = null;
		
		if(format == BarcodeFormat.EAN_8){
			writer = new EAN8Writer();
		}else if(format == BarcodeFormat.EAN_13){
			writer = new EAN13Writer();
		}else if(format == BarcodeFormat.UPC_A){
			writer = new UPCAWriter();
		}else if(format == BarcodeFormat.PDF_417){
			writer = new PDF417Writer();
		}else if(format == BarcodeFormat.CODE_39){
			writer = new Code39Writer();
		}else if(format == BarcodeFormat.CODE_128){
			writer = new Code128Writer();
		}else if(format == BarcodeFormat.ITF){
			writer = new ITFWriter();
		}else if(format == BarcodeFormat.CODABAR){
			writer = new CodaBarWriter();
		}else if(format == BarcodeFormat.DATA_MATRIX){
			writer = new DataMatrixWriter();
		}else if(format == BarcodeFormat.AZTEC){
			writer = new AztecWriter();
		}
		
		// The requested size is 350 by 350, but the bitmap takes its size from the returned
		// matrix, which can differ from the request.
		int WIDTH = 350;
		int HEIGHT = 350;
		
        try {
            BitMatrix bitMatrix = writer.encode(data, format, WIDTH, HEIGHT);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pixels are copied one at a time; a 350 by 350 matrix needs 122,500 setPixel calls on
            // the main thread.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
        	e.printStackTrace();
        	showInfo("* " + e.getMessage());
		}
        return bmp;
	}
	
	/**
	 * Renders a square QR symbol of WIDTH_HEIGHT pixels per side. generateBarcode passes 350.
	 */
	public Bitmap createQRCode(String content, int WIDTH_HEIGHT){
		QRCodeWriter writer = new QRCodeWriter();
		Bitmap bmp = null;
		
        try {
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, WIDTH_HEIGHT, WIDTH_HEIGHT);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is enough for black and white pixels and takes half the memory of ARGB_8888.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bmp;
    }
	
	/**
	 * Asks for a file name and an image format, then writes barcode_bitmap to storage and records
	 * a row in BarcodeDB. If a file with that name and extension already exists, a replace prompt
	 * is swapped into the dialog instead.
	 */
	public void saveBarcode(){	
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    d.setContentView(R.layout.save_dialog);
  	    // The dialog cannot be cancelled with back or an outside tap; it closes through the close
  	    // button or after a save.
  	    d.setCancelable(false);
  	  
  	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  	    lp.copyFrom(d.getWindow().getAttributes());
  	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
  	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
  	    
  	    d.show();
  	    d.getWindow().setAttributes(lp);
  	    
  	    d.setOnKeyListener(new Dialog.OnKeyListener() {
  	    	 
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                // Returning false passes every key on to default handling, which does not close a
                // non-cancelable dialog.
                return false;
            }
        });
  	    
  	    final TextView name = (TextView)d.findViewById(R.id.name);
  	    final Spinner image_formats = (Spinner)d.findViewById(R.id.image_formats);
        ImageView close = (ImageView)d.findViewById(R.id.close);
        ImageView save = (ImageView)d.findViewById(R.id.save);
        
        close.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);
				// Close waits 100 ms so the hidden icon can reappear before the dialog goes away.
				new Handler().postDelayed(new Runnable() {

	                @Override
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
					@Override
	                public void run() {
	               
	                	v.setVisibility(View.VISIBLE);
	                	
	                	// This local shadows the barcode_name field, so the field's "img" default
	                	// never reaches this save path.
	                	final String barcode_name = name.getText().toString();
		                String image_format = image_formats.getSelectedItem()+"";
		                // The spinner label is lowercased to form the extension, e.g. "PNG"
		                // becomes "png" and the file is "label.png".
		                final String imageFormat = image_format.toLowerCase(Locale.getDefault());
		                
		                if(barcode_name.length() != 0){
		                	// A name with any of these characters is rejected: "my code" passes,
		                	// while "a.b" and "x/y" do not.
		                	if(!barcode_name.contains(".") && !barcode_name.contains("/") && !barcode_name.contains("\"") && !barcode_name.contains("*") && !barcode_name.contains("(") && !barcode_name.contains(")") && !barcode_name.contains("&") && !barcode_name.contains(">") && !barcode_name.contains("<") && !barcode_name.contains(";") && !barcode_name.contains(":") && !barcode_name.contains("^") && !barcode_name.contains("@") && !barcode_name.contains("$") && !barcode_name.contains("%") && !barcode_name.contains("{") && !barcode_name.contains("}") && !barcode_name.contains("+") && !barcode_name.contains("#") && !barcode_name.contains("?") && !barcode_name.contains("'") && !barcode_name.contains("[") && !barcode_name.contains("]") && !barcode_name.contains("!")){
				            	// The check uses name plus extension, so "label.png" and
				            	// "label.jpg" are different files and neither blocks the other.
				            	boolean doesExist = FileHandler.doesBarcodeExist(barcode_name + "."+ imageFormat);
				            				            
				            	if(!doesExist){
				            		boolean saved;
					    			
					    			if(barcodeformat == BarcodeFormat.AZTEC || barcodeformat == BarcodeFormat.QR_CODE){
					    				saved = FileHandler.saveCode(barcode_bitmap, "DO_NOT_EDIT_FINAL_IMAGE", barcode_name, imageFormat);
					    			}else{
					    				saved = FileHandler.saveCode(barcode_bitmap, "EDIT_FINAL_IMAGE", barcode_name, imageFormat);
					    			}
					    			
					    			// The dialog is closed before the result toast, whether or not
					    			// the write succeeded.
					    			d.dismiss();
					    			
					    			if(saved){
					    				Toast.makeText(BackupCreateCodes.this, "Successfully Saved!", Toast.LENGTH_LONG).show();
					    				// The database row stores the file name with its
					    				// extension, the text currently in the content field, the
					    				// format name, and FileHandler.getBarcodeDate for that
					    				// file turned into a string.
					    				Barcode barcode = new Barcode(barcode_name + "."+ imageFormat, barcode_content.getText().toString(), barcodeformat.toString(), FileHandler.getBarcodeDate(barcode_name + "."+ imageFormat)+"");
					    				db.insertBarcode(barcode);
					    			}else{
					    				Toast.makeText(BackupCreateCodes.this, "Oops! Unable to save barcode.", Toast.LENGTH_LONG).show();
					    			}
				            	}else{
				            		// On a name clash the dialog body is replaced by a confirm
				            		// panel, so the name field and spinner are no longer shown.
				            		final LinearLayout viewholder = (LinearLayout)d.findViewById(R.id.viewholder);
									viewholder.removeAllViews();
									viewholder.invalidate();
									
								    View replace_fragment = inflater.inflate(R.layout.replace_fragment, null);
								    
								    ((TextView)replace_fragment.findViewById(R.id.info)).setTypeface(tf);
								    ((TextView)replace_fragment.findViewById(R.id.cancel)).setTypeface(tf);
								    ((TextView)replace_fragment.findViewById(R.id.proceed)).setTypeface(tf);
								    
								    ((TextView)replace_fragment.findViewById(R.id.info)).setText("A barcode with similar name already exists, do you want to replace it?");
								    
								    ((LinearLayout)replace_fragment.findViewById(R.id.cancel_)).setOnClickListener(new View.OnClickListener() {
											            	@Override
											            	public void onClick(final View v) {
											            		v.setVisibility(View.INVISIBLE);
											                    new Handler().postDelayed(new Runnable() {
											                            
											                        @SuppressLint("SimpleDateFormat")
																	@Override
											                        public void run() {
											                       
											                        	v.setVisibility(View.VISIBLE);
											                        	// Cancel empties viewholder and does not restore the
											                        	// name form, so the user is left with the dialog's
											                        	// remaining controls.
											                        	viewholder.removeAllViews();
												    					viewholder.invalidate();
											                        }
											               
											                    }, 100);
											            	}
											            	  
									    });
								    
								    ((LinearLayout)replace_fragment.findViewById(R.id.proceed_)).setOnClickListener(new View.OnClickListener() {
							            	@Override
							            	public void onClick(final View v) {
							            		v.setVisibility(View.INVISIBLE);
							                    new Handler().postDelayed(new Runnable() {
							                            
							                        @SuppressLint("SimpleDateFormat")
													@Override
							                        public void run() {
							                       
							                        	v.setVisibility(View.VISIBLE);
							                        	
							                        	// Proceed repeats the save without the existence
							                        	// check, writing over the file with the same name
							                        	// and extension, and then adds another database row.
							                        	boolean saved;
										    			
										    			if(barcodeformat == BarcodeFormat.AZTEC || barcodeformat == BarcodeFormat.QR_CODE){
										    				saved = FileHandler.saveCode(barcode_bitmap, "DO_NOT_EDIT_FINAL_IMAGE", barcode_name, imageFormat);
										    			}else{
										    				saved = FileHandler.saveCode(barcode_bitmap, "EDIT_FINAL_IMAGE", barcode_name, imageFormat);
										    			}
										    			
										    			d.dismiss();
										    			
										    			if(saved){
										    				Toast.makeText(BackupCreateCodes.this, "Successfully Saved!", Toast.LENGTH_LONG).show();
										    				Barcode barcode = new Barcode(barcode_name + "."+ imageFormat, barcode_content.getText().toString(), barcodeformat.toString(), FileHandler.getBarcodeDate(barcode_name + "."+ imageFormat)+"");
										    				db.insertBarcode(barcode);
										    			}else{
										    				Toast.makeText(BackupCreateCodes.this, "Oops! Unable to save barcode.", Toast.LENGTH_LONG).show();
										    			}
							                        }
							               
							                    }, 100);
							            	}
							        });
								    
								    viewholder.addView(replace_fragment);
								    viewholder.invalidate();
				            	}
		                	}else{
		                		Toast.makeText(BackupCreateCodes.this, "Invalid name!", Toast.LENGTH_LONG).show();
		                	}
		                	
		                }else{
		                	Toast.makeText(BackupCreateCodes.this, "Input a name!", Toast.LENGTH_LONG).show();
		                }
	                }
	       
	            }, 100);			    
			}
        	
        });
	}
	
	public void showInfo(String result){
		// Each call opens its own modal dialog, so two failures in one run stack two dialogs.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    d.setContentView(R.layout.info_dialog);
  	    d.setCancelable(false);
  	  
  	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  	    lp.copyFrom(d.getWindow().getAttributes());
  	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
  	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
  	    
  	    d.show();
  	    d.getWindow().setAttributes(lp);
  	    
  	    d.setOnKeyListener(new Dialog.OnKeyListener() {
  	    	 
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                return false;
            }
        });
  	    
  	    // The message text is set as given, so callers include their own bullet and line breaks.
  	    TextView result_display = (TextView)d.findViewById(R.id.result);
  	    result_display.setText(result);
  	    result_display.setTypeface(tf);
        ImageView close = (ImageView)d.findViewById(R.id.close);
         
        close.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {

	                @Override
	                public void run() {
	               
	                	v.setVisibility(View.VISIBLE);
	                	d.dismiss();
	                }
	       
	            }, 100);
				    
			}
        	
        });
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static long getCurrentDate(){
		// Returns the current time truncated to whole seconds. The time is formatted to second
		// precision and parsed back, so 12:00:05.678 becomes 12:00:05.000.
		Calendar calendar = Calendar.getInstance();
		
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
		String formattedDate = formatter.format(calendar.getTime());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
		
		// Stays 0 when parsing the formatted text throws ParseException.
		long timeInMilliseconds = 0;
		
		try {				
			Date mDate = dateFormat.parse(formattedDate);
			long timeInSeconds = mDate.getTime() / 1000;
			
			// Dividing by 1000 and multiplying back drops any leftover milliseconds.
			timeInMilliseconds = timeInSeconds * 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return timeInMilliseconds;
	}
	
	/**
	 * Tests the lowest bit: 14 gives false and 7 gives true; in two's complement this also holds
	 * for negative values.
	 */
	boolean isOdd(int val) {
        return (val & 0x01) != 0;
    }
	
	
	@Override
	public void onPause()
	{
	  super.onPause();
	  
	  // Sets the fade animation for the transition away from this screen.
	  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	  
	  if (adView != null) {
		    // The ad view is paused with the activity and resumed in onResume.
		    adView.pause();
		  }
	}
	
	@Override
	public void onResume()
	{
	  super.onResume();
	  if (adView != null) {
		    adView.resume();
	  }
	}

	@Override
	public void onDestroy()
	{
	  if (adView != null) {
	    // The ad is destroyed before the activity tears down its views in super.onDestroy.
	    adView.destroy();
	  }
	  // The share cache file is kept while the screen only stops, since an app it was shared
	  // with may still be reading it, and is deleted when the screen is destroyed.
	  FileHandler.deleteCache();
	  super.onDestroy();
	}
}
