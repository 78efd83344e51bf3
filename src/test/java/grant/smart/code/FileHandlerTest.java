/*
 * Checks FileHandler's saving and lookups directly in the barcode folder, which setUp empties
 * before each test. A save in EDIT_FINAL_IMAGE mode scales the image to 350x200,
 * DO_NOT_EDIT_FINAL_IMAGE keeps its size, and the extension picks PNG or JPEG.
 */
package grant.smart.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {

	/**
	 * A blank 600x350 image; its width differs from 350, so any scaling shows.
	 */
	Bitmap image = Bitmap.createBitmap(600, 350, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		Device.mount();
	}

	@Test
	public void saveWritesPngOrJpegAndScalesEditedImages() throws IOException {
		assertTrue(FileHandler.saveCode(image, "EDIT_FINAL_IMAGE", "linear", "png"));
		Bitmap linear = BitmapFactory.decodeFile(new File(FileHandler.BARCODES, "linear.png").getPath());
		assertEquals(350, linear.getWidth());
		assertEquals(200, linear.getHeight());
		assertTrue(FileHandler.saveCode(image, "DO_NOT_EDIT_FINAL_IMAGE", "square", "jpg"));
		File jpg = new File(FileHandler.BARCODES, "square.jpg");
		byte[] start = new byte[2];
		new FileInputStream(jpg).read(start);
		// JPEG files start with the bytes FF D8, so this proves the jpg extension chose JPEG
		// encoding and not just the file name.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, start);
		assertEquals(600, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
	}

	@Test
	public void existDateAndDeleteFollowTheFile() {
		// A missing file reports false, a date of 0 and a failed delete.
		assertFalse(FileHandler.doesBarcodeExist("x.png"));
		assertEquals(0, FileHandler.getBarcodeDate("x.png"));
		assertFalse(FileHandler.deleteBarcode("x.png"));
		FileHandler.saveCode(image, "DO_NOT_EDIT_FINAL_IMAGE", "x", "png");
		assertTrue(FileHandler.doesBarcodeExist("x.png"));
		// The date is the file's modification time.
		assertEquals(new File(FileHandler.BARCODES, "x.png").lastModified(), FileHandler.getBarcodeDate("x.png"));
		assertTrue(FileHandler.deleteBarcode("x.png"));
		assertFalse(FileHandler.doesBarcodeExist("x.png"));
	}
}
