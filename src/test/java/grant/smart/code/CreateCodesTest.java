/*
 * Drives the create screen through its own views with Device. Each test types content and taps a
 * format row, then checks one area: the result panel, the rule and writer dialogs, saving, file
 * naming, sharing, navigation or the permission requests. setUp empties the barcode folder before
 * opening a fresh screen, so every test starts with no saved files. Dialog checks read the latest
 * dialog shown, so each loop closes its dialog before the next case.
 */
package grant.smart.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateCodesTest {

	/**
	 * Fresh for each test, opened only after storage is mounted.
	 */
	CreateCodes screen;

	@Before
	public void setUp() {
		// Mount before opening so the screen starts on mounted storage; the emptied folder lets
		// the save tests expect exact names such as code.png and code(1).png.
		Device.mount();
		screen = Device.open(CreateCodes.class);
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void eachFormatMakesAnImageAndLinearOnesGetTheCaption() {
		// Each row holds the format label id, content that format accepts, and whether the format
		// is linear. EAN-13 and UPC-A take only their data digits, 12 and 11, because the app
		// appends the check digit; EAN-8 and ITF are given at their full 8 and 14 digits.
		Object[][] formats = { { R.id.aztec, "Hello", false }, { R.id.codabar, "A123B", true },
				{ R.id.code_39, "ABC-123", true }, { R.id.code_128, "Hello 128", true },
				{ R.id.ean_8, "12345670", true }, { R.id.ean_13, "400638133393", true },
				{ R.id.itf, "12345678901231", true }, { R.id.pdf_417, "Hello", false },
				{ R.id.qr, "Hello", false }, { R.id.upc_a, "03600029145", true } };
		for (Object[] format : formats) {
			Device.make(screen, (String) format[1], (Integer) format[0]);
			// The count label holds the content length, so "A123B" gives "5".
			assertEquals("" + ((String) format[1]).length(), text(R.id.barcode_content_count));
			// A successful make hides the setup panel and shows the result panel.
			assertEquals(View.VISIBLE, visibility(R.id.resultholder));
			assertEquals(View.GONE, visibility(R.id.setup_holder));
			Bitmap image = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.code_image))
					.getDrawable()).getBitmap();
			// The caption strip is the light slate; the 2D codes end in their white margin.
			int corner = image.getPixel(0, image.getHeight() - 1);
			// The content is the failure message, so a failing row names its own input.
			assertEquals(format[1].toString(), (Boolean) format[2] ? 0xFFEEEEEE : Color.WHITE, corner);
			// Back restores the setup panel, whose format rows the next make taps.
			Device.tap(screen.findViewById(R.id.back));
		}
	}

	@Test
	public void eachFormatsRuleShowsItsMessage() {
		// These are rules the screen checks itself, each paired with the start of its message.
		// "12345678901a" has 12 characters but one is a letter, so the 12-digit rule counts
		// digits, not length; the blank "   " counts as empty.
		Object[][] cases = { { R.id.qr, "   ", "* Cannot have empty content." },
				{ R.id.code_39, "abc", "* Content must contain only uppercase letters" },
				{ R.id.ean_8, "1234567", "* Contents should be 8 digits long" },
				{ R.id.ean_13, "12345678901a", "* Contents should be 12 digits long" },
				{ R.id.itf, "1234567890123", "* Contents should be 14 digits long." },
				{ R.id.upc_a, "123456789012", "* Contents should be 11 digits long." } };
		for (Object[] rule : cases) {
			Device.make(screen, (String) rule[1], (Integer) rule[0]);
			// The message appears in the latest dialog's result view; contains allows other text
			// around it.
			assertTrue(Device.dialogText(R.id.result).contains((String) rule[2]));
			assertEquals(View.GONE, visibility(R.id.resultholder));
			Device.tap(Device.dialogView(R.id.close));
			// Close dismisses the dialog, so the next case's dialog becomes the latest one.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void contentTheWriterRefusesShowsItsMessage() {
		// This is content the barcode writer rejects; the expected text is a fragment naming the
		// refused character or the size problem. The last row is 4000 'a' characters, built by
		// replacing the NULs of a new char array.
		Object[][] cases = { { R.id.codabar, "A1#B", "#" }, { R.id.code_39, "AB#", "AB#" },
				{ R.id.code_128, "caf\u00e9", "\u00e9" },
				{ R.id.aztec, new String(new char[4000]).replace('\0', 'a'), "too large" } };
		for (Object[] refused : cases) {
			Device.make(screen, (String) refused[1], (Integer) refused[0]);
			assertTrue(Device.dialogText(R.id.result).contains((String) refused[2]));
			assertEquals(View.GONE, visibility(R.id.resultholder));
			Device.tap(Device.dialogView(R.id.close));
		}
	}

	@Test
	public void codabarNeedsAStartAndEndFromTheSameGuardSet() {
		// T and * both come from the second guard set, so this content is accepted.
		Device.make(screen, "T123*", R.id.codabar);
		assertEquals(View.VISIBLE, visibility(R.id.resultholder));
		Device.tap(screen.findViewById(R.id.back));
		// Refused: A with T and N with C mix the two sets, 1234 has no guard at all, and a lone A
		// is refused even though it starts and ends with A.
		for (String content : new String[] { "A123T", "N123C", "1234", "A" }) {
			Device.make(screen, content, R.id.codabar);
			// The content is the assertion message, naming the case that failed.
			assertTrue(content, Device.dialogText(R.id.result)
					.startsWith("* Content should start/end with [A, B, C, D], or start/end with [T, N, *, E]"));
			assertEquals(View.GONE, visibility(R.id.resultholder));
			Device.tap(Device.dialogView(R.id.close));
		}
	}

	@Test
	public void infoIconOpensTheFormatsPage() {
		// make taps the label's parent; one level higher is the whole row, whose second child is
		// the info icon.
		View row = (View) screen.findViewById(R.id.ean_13).getParent().getParent();
		Device.tap(((ViewGroup) row).getChildAt(1));
		// Robolectric records the started intent instead of opening the screen, so the test reads
		// it back and builds Web from it itself.
		Intent page = shadowOf(screen).getNextStartedActivity();
		// The parentheses in the address are percent-encoded as %28 and %29.
		String url = "http://en.wikipedia.org/wiki/International_Article_Number_%28EAN%29";
		assertEquals(url, page.getStringExtra("url"));
		Web web = Robolectric.buildActivity(Web.class, page).setup().get();
		// Web sets a bare WebView as its content view, so it is the only child of the content
		// frame.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void saveWritesTheImageAndItsRecordAndNumbersATakenName() {
		Device.make(screen, "Hello", R.id.qr);
		// Spinner position 0 saves as PNG, as the .png names below show.
		Device.save(screen, "code", 0);
		// A successful save shows a toast and closes the save dialog.
		assertEquals("Successfully Saved!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Saving under the same name again numbers the file rather than overwriting it, and adds a
		// second record.
		Device.save(screen, "code", 0);
		ArrayList<Barcode> rows = new BarcodeDB(screen).getBarcodes();
		assertEquals(2, rows.size());
		String[] names = { "code.png", "code(1).png" };
		// Records come back in save order, each holding the file name, the typed content, the
		// format name and the file's modification time as a string.
		for (int i = 0; i < 2; i++) {
			File file = new File(FileHandler.BARCODES, names[i]);
			assertEquals(names[i], rows.get(i).getName());
			assertEquals("Hello", rows.get(i).getContent());
			assertEquals("QR_CODE", rows.get(i).getType());
			assertEquals("" + file.lastModified(), rows.get(i).getDate());
			// The saved QR image is 350 pixels wide.
			assertEquals(350, BitmapFactory.decodeFile(file.getPath()).getWidth());
		}
	}

	@Test
	public void saveRefusesBadNamesAndMissingStorage() {
		Device.make(screen, "Hello", R.id.qr);
		// A slash in the name raises an alert whose message is checked word for word.
		Device.save(screen, "a/b", 0);
		assertEquals("Invalid name! . Cannot contain '/' or '' characters.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An empty name only shows a toast; neither attempt writes a record.
		Device.save(screen, "", 0);
		assertEquals("Input a name!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new BarcodeDB(screen).getBarcodes().size());
		// With storage removed, the save tap shows the no-card dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Device.tap(screen.findViewById(R.id.save));
		assertTrue(Device.dialogText(R.id.result).startsWith("No SD Card was detected"));
	}

	@Test
	public void fileNameCountsPastTakenNamesOfTheSameExtension() {
		Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// This mode keeps the image as it is; the name is passed without its extension.
		FileHandler.saveCode(image, "DO_NOT_EDIT_FINAL_IMAGE", "a", "png");
		FileHandler.saveCode(image, "DO_NOT_EDIT_FINAL_IMAGE", "a(1)", "png");
		// a.png and a(1).png are taken, so the next free PNG name is a(2); no JPG is taken, so a
		// JPG keeps the bare name.
		assertEquals("a(2)", screen.getFileName("a", "png"));
		assertEquals("a", screen.getFileName("a", "jpg"));
	}

	@Test
	public void shareSendsTheCachedImage() {
		Device.make(screen, "Hello", R.id.code_128);
		Device.tap(screen.findViewById(R.id.share));
		// Sharing writes the shown image to a fixed cache file in the barcode folder and sends
		// that file's URI through a chooser.
		File cache = new File(FileHandler.BARCODES, "smartcode_barcode_cache.png");
		assertEquals(Uri.fromFile(cache), Device.sharedImage(screen));
		// Linear formats are shared at 350x200.
		Bitmap shared = BitmapFactory.decodeFile(cache.getPath());
		assertEquals(350, shared.getWidth());
		assertEquals(200, shared.getHeight());
	}

	@Test
	public void backKeepsTheContentNewCodeClearsItAndTheBackViewLeaves() {
		// Back returns to setup and keeps the typed content for editing.
		Device.make(screen, "Hello", R.id.qr);
		Device.tap(screen.findViewById(R.id.back));
		assertEquals(View.VISIBLE, visibility(R.id.setup_holder));
		assertEquals(View.GONE, visibility(R.id.resultholder));
		assertEquals("Hello", text(R.id.barcode_content));
		Device.make(screen, "Hello", R.id.qr);
		// New code also returns to setup, but it clears the content and resets the count to 0.
		Device.tap(screen.findViewById(R.id.new_code));
		assertEquals(View.VISIBLE, visibility(R.id.setup_holder));
		assertEquals("", text(R.id.barcode_content));
		assertEquals("0", text(R.id.barcode_content_count));
		assertFalse(screen.isFinishing());
		// go_back on the setup panel closes the screen.
		Device.tap(screen.findViewById(R.id.go_back));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void permissionsAreAskedOneAtATimeAndRefusalsShowTheirPrompts() {
		// Opening the screen asks for the camera first.
		assertEquals(Manifest.permission.CAMERA,
				shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		int[] granted = { PackageManager.PERMISSION_GRANTED };
		int[] refused = { PackageManager.PERMISSION_DENIED };
		String[] camera = { Manifest.permission.CAMERA };
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Granting the camera shows no prompt and moves on to ask for storage, so the two requests
		// come one after the other.
		screen.onRequestPermissionsResult(CreateCodes.PERMISSIONS_REQUEST_CAMERA, camera, granted);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		// Refusing either permission shows that permission's own explanation prompt.
		screen.onRequestPermissionsResult(CreateCodes.PERMISSIONS_REQUEST_CAMERA, camera, refused);
		assertEquals(screen.getString(R.string.prompt_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		screen.onRequestPermissionsResult(CreateCodes.PERMISSIONS_REQUEST_WRITE_STORAGE, storage, refused);
		assertEquals(screen.getString(R.string.prompt_storage_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
