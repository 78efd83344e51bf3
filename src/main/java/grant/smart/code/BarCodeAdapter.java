/*
 * Feeds a ListView with saved barcodes, one row per list entry, each showing a downsampled image
 * read from the barcodes folder by the barcode's name, plus share, delete and details buttons.
 * Each button hides itself for 100 ms as press feedback before acting. Deleting goes through a
 * confirmation dialog, removes the image file and then the matching database rows, and rebuilds
 * the list by pairing files on disk with database rows and installing a fresh adapter. Every
 * adapter clears the outside viewholder when built and puts an empty-list message there when its
 * list is empty.
 */
package grant.smart.code;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class BarCodeAdapter extends BaseAdapter {

	/**
	 * Built once per adapter from the external storage path; row images, shares and deletions all
	 * locate a barcode's file in this folder by its name.
	 */
	String HOME = FileHandler.getExternalSdCardPath()+"/SmartCode/";
	String BARCODES = HOME+"/BARCODES/";
    private Context context;
    /**
     * Kept by reference, not copied; a row's position indexes straight into this list, so its
     * order is the on-screen order.
     */
    ArrayList<Barcode> barcodes;
    
    Typeface tf;
    
    ListView list;
    /**
     * A container beside the list that holds only the empty-list message; each new adapter clears
     * it.
     */
    LinearLayout viewholder;
    
    BarcodeDB db;
    
    @SuppressLint("InflateParams")
	public BarCodeAdapter(Context c, ArrayList<Barcode> barcodes, ListView list, LinearLayout viewholder) {
        this.context = c;
        this.barcodes = barcodes;
        this.list = list;
        this.viewholder = viewholder;
        db = new BarcodeDB(context);
        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/font.ttf");
        viewholder.removeAllViews();
        viewholder.invalidate();
        // With no barcodes the ListView shows no rows, so the message is inflated into viewholder
        // instead; with one or more barcodes the cleared viewholder stays empty.
        if(barcodes.size() == 0){
        	View info_ = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info, null);
        	TextView info = (TextView) info_.findViewById(R.id.info);
        	info.setTypeface(tf);
        	info.setText("No Barcodes! Create Barcodes and see them appear here!");
        	this.viewholder.addView(info_);
        	viewholder.invalidate();
        }
    }

    public int getCount() {
        return barcodes.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the click listeners below capture the row this view is bound to; a
     * recycled view gets new listeners on every call, replacing those of its previous row.
     */
    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.barcode_list, parent, false);
         
        final String filePath = BARCODES+"/"+barcodes.get(position).getName();
        // Decodes a downsampled copy sized for a 170x170 thumbnail rather than the full image.
        // A file that fails to decode gives null, which clears a recycled row's old image.
        Bitmap b = decodeSnapshotFromFile(filePath, 170, 170);
        ((ImageView) convertView.findViewById(R.id.barcode_image)).setImageBitmap(b);
        
        ((TextView) convertView.findViewById(R.id.barcode_name)).setTypeface(tf);
        ((TextView) convertView.findViewById(R.id.barcode_name)).setText(barcodes.get(position).getName());
        
        ((ImageView) convertView.findViewById(R.id.share))
        .setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(final View v){
        		v.setVisibility(View.INVISIBLE);
        		Handler handler = new Handler();
        		handler.postDelayed(new Runnable(){
        			@SuppressLint("SimpleDateFormat")
					public void run(){
        				v.setVisibility(View.VISIBLE);
        				Intent share = new Intent(android.content.Intent.ACTION_SEND);
        				share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Barcode");
        				// The stream is a file URI for the stored image, and the chooser lets the
        				// user pick any app that accepts an image type.
        				share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        				share.setType("image/*");
        				context.startActivity(Intent.createChooser(share, "Share with"));
        			}
        		},100);
        	}
        });
        
        ((ImageView) convertView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(final View v){
        		v.setVisibility(View.INVISIBLE);
        		final Handler handler = new Handler();
        		handler.postDelayed(new Runnable(){
        			@SuppressLint("SimpleDateFormat")
					public void run(){
        				v.setVisibility(View.VISIBLE);
        				// Without storage, the list is replaced by an adapter over an empty list,
        				// which leaves no rows and shows the no-barcodes message, and a dialog
        				// tells the user why.
        				boolean isAvailable = FileHandler.isSDCardAvailable();
        				if(!isAvailable){
        					final ArrayList<Barcode> valid_barcodes = new ArrayList<Barcode>();
        					list.setAdapter(new BarCodeAdapter(context, valid_barcodes,list,viewholder));
        					showInfo("No SD Card was detected on your device. You will not be able to save and share barcodes.");
        				}else{
        					// This only opens the confirmation dialog; nothing is removed until
        					// its delete button succeeds.
        					deleteBarcode(barcodes.get(position),position);
        				}
        			}
        		}, 100);
        	}
        });
        
        ((ImageView) convertView.findViewById(R.id.view)).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(final View v){
        		v.setVisibility(View.INVISIBLE);	
        		final Handler handler = new Handler();
        		handler.postDelayed(new Runnable(){
        			@SuppressLint("SimpleDateFormat")
					public void run(){
        				v.setVisibility(View.VISIBLE);
        				// The stored date is read as a decimal count of milliseconds, so a
        				// non-numeric value makes Long.parseLong throw; the pattern prints
        				// weekday, month, day, 12-hour time with AM or PM, the year and a closing
        				// period.
        				SimpleDateFormat formatter=new SimpleDateFormat("EEE MMM dd, h:mm:ss a, yyyy.");
        				String info = "<b>Format</b> - " + barcodes.get(position).getType()+""
        						+"<br/><br/><b>Content</b> - <br/>"+barcodes.get(position).getContent()+"<br/><br/>"+
        						formatter.format(new Date(Long.parseLong(barcodes.get(position).getDate())));
        				showInfo(info);
        			}
        		}, 100);
        	}
        });
        
        return convertView;
    }
    
    /**
     * Shows result, read as HTML, in a full-width dialog that only its close button can dismiss:
     * it is not cancelable, and the key listener consumes no keys, so back does not close it.
     */
    public void showInfo(String result){
    	final Dialog d = new Dialog(context);		
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.info_dialog);
		d.setCancelable(false);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		d.show();
		d.getWindow().setAttributes(lp);
		
		d.setOnKeyListener(
				new Dialog.OnKeyListener() {
			      @Override
			      public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
			        return false;
			      }
			    });
		
		final TextView result_display = (TextView) d.findViewById(R.id.result);
		result_display.setText(Html.fromHtml(result));
		result_display.setTypeface(tf);
		final ImageView close = (ImageView) d.findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run(){
						v.setVisibility(View.VISIBLE);
						d.dismiss();
					}
				}, 100);
			}
			
		});
    }
    
    /**
     * Asks for confirmation in a full-width, non-cancelable dialog. On delete, the image file is
     * removed first; only when that succeeds is the dialog closed, every database row equal to the
     * barcode in all four fields removed, and the list rebuilt, with position used to restore the
     * scroll. If the file cannot be deleted, the dialog stays open and a toast reports it.
     */
    public void deleteBarcode(final Barcode barcode, final int position){
		final Dialog d = new Dialog(context);		
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.delete_dialog);
		d.setCancelable(false);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		d.show();
		d.getWindow().setAttributes(lp);
		
		d.setOnKeyListener(
				new Dialog.OnKeyListener() {
			      @Override
			      public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
			        return false;
			      }
			    });
		
		final TextView info = (TextView) d.findViewById(R.id.info);
		info.setText("Do you want to delete '"+barcode.getName() +"'?");
		final ImageView close = (ImageView) d.findViewById(R.id.close);
		final ImageView delete = (ImageView) d.findViewById(R.id.delete);
		
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run(){
						v.setVisibility(View.VISIBLE);
						d.dismiss();
					}
				}, 100);
			}
			
		});
		
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				v.setVisibility(View.INVISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run(){
						v.setVisibility(View.VISIBLE);
						boolean deleted = FileHandler.deleteBarcode(barcode.getName());
						if(deleted){
							d.dismiss();
							db.deleteBarcode(barcode);
							updateBarcodeList(position);
							Toast.makeText(context, "Successfully deleted!.", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context, "Oops! Unable to delete barcode.", Toast.LENGTH_LONG).show();
						}
					}
				}, 100);
			}
			
		});
	}
    
    
    /**
     * Rebuilds the list from scratch: for each image file in storage, every database row with the
     * same name and the same date as that file is added, so rows without a file are dropped and
     * identical rows each appear. The result is reversed, wrapped in a new adapter, and the list
     * is scrolled to stay near the deleted row.
     */
    public void updateBarcodeList(final int position){
    	ArrayList<Barcode> valid_barcodes = new ArrayList<Barcode>();
	    String [] files = FileHandler.getBarcodes();
	    ArrayList<String> barcodes_file_names = new ArrayList<String>(Arrays.asList(files));
	    ArrayList<Barcode> saved_barcodes = db.getBarcodes();
	    for(int a = 0; a < barcodes_file_names.size(); a++){
	   		String single_barcode_name = barcodes_file_names.get(a);
	   		// The file's date is turned into text so it can be compared with the date string
	   		// stored in the database; the two must have exactly the same form to match.
	   		String single_barcode_creation_date = ""+FileHandler.getBarcodeDate(single_barcode_name);
	   		for(int b = 0; b < saved_barcodes.size(); b++){
	   			String saved_single_barcode_name = saved_barcodes.get(b).getName();
	   			String saved_single_barcode_creation_date = saved_barcodes.get(b).getDate();
	   			if(single_barcode_name.equals(saved_single_barcode_name)
	   					&& single_barcode_creation_date.equals(saved_single_barcode_creation_date)){
	   				valid_barcodes.add(saved_barcodes.get(b));
	   			}
	   		}
	   		// The adapter is installed only once, on the last file, after all matches are
	   		// collected.
	   		if(barcodes_file_names.size()-1 == a){
	   			list.setAdapter(new BarCodeAdapter(context, reverse(valid_barcodes),list,viewholder));
	   			list.post(new Runnable(){
	   				@Override
	   	    		public void run(){
	   					// Posted so it runs after the list takes the new adapter, and counted from
	   					// the end: with 4 rows left and position 2, pos is 3 and the selection
	   					// goes to row 1.
	   					int pos = position + 1;
	   	    			list.setSelection(list.getCount()-pos);
	   	    		}
	   	    	});
	   		}
	   	}
	    // no files left: the loop never refreshes the list, so show it empty
	    if(barcodes_file_names.isEmpty()){
	    	list.setAdapter(new BarCodeAdapter(context, valid_barcodes,list,viewholder));
	    }
    }
    
    /**
     * Returns a new list in the opposite order, leaving qr untouched: [A, B, C] gives [C, B, A],
     * and an empty list gives an empty list.
     */
    public ArrayList<Barcode> reverse(ArrayList<Barcode> qr){ 
    	ArrayList<Barcode> new_qr = new ArrayList<Barcode>();
    	int count = qr.size()-1;
    	for(int i = 0; i < qr.size(); i++){
    		new_qr.add(qr.get(count));
    		count--;
    	}
    	return new_qr;
    }
    
    
    /**
     * Decodes in two passes: the first reads only the image size without allocating pixels, which
     * sets the sampling factor, and the second decodes the pixels at that reduced size.
     */
    public Bitmap decodeSnapshotFromFile(String filepath, int reqWidth, int reqHeight){
		File file = new File(filepath);
		final BitmapFactory.Options options =new BitmapFactory.Options();
		options.inJustDecodeBounds = true; 
		
		BitmapFactory.decodeFile(file.getAbsolutePath(), options); 
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options); 
	}
	
	/**
	 * Doubles the factor while both half-dimensions divided by it still exceed the request, so the
	 * result is a power of two. Example: a 1000 by 600 image with a 170 by 170 request gives
	 * halves of 500 and 300; at factor 1 both exceed 170, so it becomes 2; then 150 is not above
	 * 170, so 2 is returned and the image decodes at 500 by 300.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int  reqWidth, int reqHeight){
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1; 
		if(height > reqHeight || width > reqWidth){
			final int halfHeight = height/2; 
			final int halfWidth = width/2;
			while((halfHeight/inSampleSize) > reqHeight && (halfWidth/inSampleSize) > reqWidth) 
			{ 
				inSampleSize *= 2; 
			} 
		}
		return inSampleSize;
	}
}
