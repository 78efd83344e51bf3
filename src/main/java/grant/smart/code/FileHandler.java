package grant.smart.code;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileHandler {

	/**
	 * HOME is fixed once, when the class loads, so a card inserted or removed later does not
	 * change the folder used for the rest of the process.
	 */
	private static final String HOME = getExternalSdCardPath() + "/SmartCode/";
	public static final String BARCODES = HOME + "/BARCODES/";

	//Creates the barcode folder if it doesnt exist
	public static boolean createDefaultFolders() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;

			// make sure that all the defaults folders are there
			File defaultFile = new File(BARCODES);
			if (!defaultFile.exists()) {
				defaultFile.mkdirs();
			}
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	//Checks to see if a sd card is abailable by the device
	public static boolean isSDCardAvailable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	//returns each barcode by file name
	public static String[] getBarcodes() {
		FileHandler.createDefaultFolders();
		File f = new File(BARCODES);
		// File.list() gives null when BARCODES is not a readable directory, such as when storage
		// is not mounted; that lists as empty.
		String[] fileList = f.list();
		if (fileList == null) {
			fileList = new String[0];
		}
		// Oldest first, so the lists that reverse it show the newest first.
		Arrays.sort(fileList, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(new File(BARCODES, a).lastModified(),
						new File(BARCODES, b).lastModified());
			}
		});
		return fileList;
	}

	//Saves a bitmap to disk
	public static boolean saveCode(Bitmap source, String whereFrom,
			String filename, String saveAsPng) {
		boolean success = true;
		FileHandler.createDefaultFolders();
		// saveAsPng is both the file extension and the format switch. Any value other than "PNG"
		// (any case) is written as JPEG at quality 100 and keeps the given text as its extension.
		File f = new File(BARCODES, filename + "." + saveAsPng);
		try {
			// A failed create is only logged; FileOutputStream below creates or truncates the file
			// anyway.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (whereFrom.equalsIgnoreCase("EDIT_FINAL_IMAGE")) {
			// Scaled to exactly 350x200 without filtering, whatever the source aspect ratio.
			source = Bitmap.createScaledBitmap(source, 350, 200, false);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (saveAsPng.equalsIgnoreCase("PNG")) {
			source.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
		} else {
			source.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}
		byte[] bitmapdata = bos.toByteArray();

		// The stream closes even when the write fails.
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(bitmapdata);
			fos.flush();

		} catch (Exception e) {
			success = false;
			e.printStackTrace();

		}

		return success;
	}

	//Sets up the preview image before saving
	public static boolean saveCache(Bitmap source, String whereFrom) {
		boolean success = true;
		FileHandler.createDefaultFolders();
		// Uses one fixed name, so each call overwrites the previous preview. It is always PNG.
		File f = new File(BARCODES, "smartcode_barcode_cache.png");
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap;
		if (whereFrom.equalsIgnoreCase("EDIT_FINAL_IMAGE")) {
			bitmap = Bitmap.createScaledBitmap(source, 350, 200, false);
		} else {
			bitmap = source;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
		byte[] bitmapdata = bos.toByteArray();

		// The stream closes even when the write fails.
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(bitmapdata);
			fos.flush();

		} catch (Exception e) {
			success = false;
			e.printStackTrace();

		}

		return success;
	}

	//Deletes the old preview image
	public static boolean deleteCache() {
		boolean success = false;
		FileHandler.createDefaultFolders();
		File f = new File(BARCODES, "smartcode_barcode_cache.png");
		if (f.exists()) {
			// Returns true whenever the file existed, even if the delete itself fails.
			f.delete();
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	//Delets a barcode by file name
	public static boolean deleteBarcode(String filename) {
		boolean success;
		FileHandler.createDefaultFolders();
		File f = new File(BARCODES, filename);
		if (f.exists()) {
			f.delete();
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	public static boolean doesBarcodeExist(String filename) {
		FileHandler.createDefaultFolders();
		File f = new File(BARCODES, filename);
		return f.exists();
	}

	public static long getBarcodeDate(String filename) {
		long b = 0;
		FileHandler.createDefaultFolders();
		File f = new File(BARCODES, filename);
		if (f.exists()) {
			// Returns 0 when the file is missing. MyCodes compares this value as a decimal string
			// against the stored date.
			b = f.lastModified();
		}
		return b;
	}

	//Returns the SD Card path name
	public static String getExternalSdCardPath() {
		String path = null;

		File sdCardFile = null;
		List<String> sdCardPossibleFilePath = Arrays.asList("external_sd",
				"ext_sd", "external", "extSdCard");

		// The loop never breaks, so when several candidates are writable the last one in list
		// order wins. With extSdCard and external_sd both present, extSdCard is used.
		for (String sdPossibleFilePath : sdCardPossibleFilePath) {
			File file = new File("/mnt/", sdPossibleFilePath);
			if (file.isDirectory() && file.canWrite()) {
				path = file.getAbsolutePath();
			}
		}

		// Retrieve external storage root path
		if (path != null) {
			sdCardFile = new File(path);
		} else {
			// This is the fallback when no /mnt candidate is a writable directory.
			sdCardFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}

		return sdCardFile.getAbsolutePath();
	}

	//This applies the number to the style image
	public static Bitmap finalizeBarcode(Resources res, Bitmap barcode, String text) {
		Bitmap result = null;

		try {

			Bitmap text_bg = BitmapFactory.decodeResource(res,
					R.drawable.text);

			Bitmap text_bg_scaled = Bitmap
					.createScaledBitmap(text_bg, 400, 50, false);
			Bitmap.Config config = text_bg_scaled.getConfig();
			if (config == null) {
				config = Bitmap.Config.ARGB_8888;
			}
			// Decoded resources are immutable and Canvas needs a mutable bitmap. getConfig can be
			// null for some formats, hence the ARGB_8888 fallback.
			Bitmap text_strip = text_bg_scaled.copy(config, true);

			float scale = res.getDisplayMetrics().density;
			Canvas canvas2 = new Canvas(text_strip);
			Paint paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize((int) (14 * scale));
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// y is the text baseline. For bounds height 20 on the 50-pixel strip, y = (50 + 20) /
			// 2 = 35, which roughly centres the glyphs vertically.
			int x = (text_strip.getWidth() - bounds.width()) / 2;
			int y = (text_strip.getHeight() + bounds.height()) / 2;

			canvas2.drawText(text, x, y, paint);

			result = Bitmap.createBitmap(400, 400,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			Bitmap bg_image = BitmapFactory.decodeResource(res, R.drawable.text);
			Drawable bg = new BitmapDrawable(bg_image);
			Drawable cd = new BitmapDrawable(barcode);
			Drawable string_text = new BitmapDrawable(text_strip);
			bg.setBounds(0, 0, 400, 400);
			// The barcode is stretched to 300x325. The 400x100 text strip starts at y 300, so it
			// covers the barcode's bottom 50 rows. The 50-pixel-high strip is also drawn at double
			// height.
			cd.setBounds(50, 25, 350, 350);
			string_text.setBounds(0, 300, 400, 400);

			bg.draw(canvas);
			cd.draw(canvas);
			string_text.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if any step above throws.
		return result;
	}

	//This creates the final image
	public static Bitmap getFinishing(Resources res, Bitmap barcode, String text) {
		Bitmap caption = BitmapFactory
				.decodeResource(res, R.drawable.slate_350_40);
		float scale = res.getDisplayMetrics().density;
		TextPaint mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(25 * scale);
		mTextPaint.setFakeBoldText(true);
		caption = caption.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(caption);
		Rect bounds = new Rect();

		mTextPaint.getTextBounds(text, 0, text.length(), bounds);

		int x = (caption.getWidth() - bounds.width()) / 2;
		int y = (caption.getHeight() + bounds.height()) / 2;

		canvas.drawText(text, x, y, mTextPaint);

		Bitmap band = BitmapFactory.decodeResource(res, R.drawable.slate_350_40);
		// This is a 10-pixel top band as wide as the barcode. The caption is resized to the
		// barcode's width while keeping its height, so its text stretches or squeezes
		// horizontally.
		band = Bitmap.createScaledBitmap(band, barcode.getWidth(), 10, true);
		caption = Bitmap.createScaledBitmap(caption, barcode.getWidth(), caption.getHeight(), true);
		return combineImages(band, barcode, caption);

	}

	//This  combines images together for the final image
	public static Bitmap combineImages(Bitmap top, Bitmap middle, Bitmap bottom) {
		int width = middle.getWidth();
		// Stacks top, middle and bottom. Width comes from middle only, so a wider top or bottom
		// is clipped. Example: heights 10, 300 and 40 give a 350-pixel-high result.
		int height = top.getHeight() + middle.getHeight() + bottom.getHeight();

		Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(combined);
		comboImage.drawBitmap(top, 0f, 0f, null);
		comboImage.drawBitmap(middle, 0f, top.getHeight(), null);
		comboImage.drawBitmap(bottom, 0f, top.getHeight() + middle.getHeight(), null);

		return combined;
	}

}
