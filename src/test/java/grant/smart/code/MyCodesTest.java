/*
 * Tests the saved-barcodes screen against files and records made through the create screen, so
 * list rows, sharing, deleting and viewing all see real saved data. The list shows a record only
 * while its file exists with the stored date, newest first; an empty or unreadable folder shows a
 * hint instead. Helpers populate the ListView's rows and read the hint.
 */
package grant.smart.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyCodesTest {

	MyCodes screen;

	@Before
	public void setUp() {
		Device.mount();
	}

	/** Saves each content as a QR code from the create screen, under the same name. */
	void saveFromCreateScreen(String... contents) {
		// Each content is also the file name, so "older" is saved as older.png; MyCodes opens only
		// after all the saves, so it lists them.
		CreateCodes create = Device.open(CreateCodes.class);
		for (String content : contents) {
			Device.make(create, content, R.id.qr);
			Device.save(create, content, 0);
		}
		screen = Device.open(MyCodes.class);
	}

	ListView list() {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Robolectric lays out no rows on its own; populateItems builds them so that getChildAt
		// works.
		shadowOf(list).populateItems();
		return list;
	}

	View row(int position) {
		return list().getChildAt(position);
	}

	String name(int position) {
		return ((TextView) row(position).findViewById(R.id.barcode_name)).getText().toString();
	}

	String hint() {
		LinearLayout viewholder = (LinearLayout) screen.findViewById(R.id.viewholder);
		// An empty holder means no hint is shown, and this returns null.
		return viewholder.getChildCount() == 0 ? null
				: ((TextView) viewholder.findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void listsSavedBarcodesNewestFirst() {
		// The codes are saved older first, then newer; the list shows them in reverse order.
		saveFromCreateScreen("older", "newer");
		assertEquals(2, list().getCount());
		assertEquals("newer.png", name(0));
		assertEquals("older.png", name(1));
		assertNull(hint());
	}

	@Test
	public void dropsRowsWhoseFileIsGoneOrRewritten() {
		saveFromCreateScreen("kept", "gone", "rewritten");
		assertTrue(new File(FileHandler.BARCODES, "gone.png").delete());
		// Changing the modification time makes it differ from the stored date, so that row is
		// dropped just like the deleted one.
		assertTrue(new File(FileHandler.BARCODES, "rewritten.png").setLastModified(1000));
		screen = Device.open(MyCodes.class);
		assertEquals(1, list().getCount());
		assertEquals("kept.png", name(0));
	}

	@Test
	public void noOrUnreadableFolderShowsTheHintAndNoStorageTheInfoDialog() throws Exception {
		screen = Device.open(MyCodes.class);
		assertEquals(0, list().getCount());
		assertEquals("No Barcodes! Create Barcodes and see them appear here!", hint());
		// A file in the folder's place can't be listed.
		File folder = new File(FileHandler.BARCODES);
		// Both calls must succeed: the folder existed and was empty, and a plain file now takes
		// its path.
		assertTrue(folder.delete() && folder.createNewFile());
		screen = Device.open(MyCodes.class);
		// The file is removed once the screen has loaded, so it does not outlive the test.
		assertTrue(folder.delete());
		assertEquals(0, list().getCount());
		assertEquals("No Barcodes! Create Barcodes and see them appear here!", hint());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without storage, the screen shows the no-card dialog as it opens.
		screen = Device.open(MyCodes.class);
		assertTrue(Device.dialogText(R.id.result).startsWith("No SD Card was detected"));
	}

	@Test
	public void rowShareSendsItsFile() {
		saveFromCreateScreen("shared");
		// Row 0's share sends the row's own saved file, not a cache copy.
		Device.tap(row(0).findViewById(R.id.share));
		Uri stream = Device.sharedImage(screen);
		assertEquals(new File(FileHandler.BARCODES, "shared.png"), new File(stream.getPath()));
	}

	@Test
	public void rowDeleteAsksThenRemovesTheFileAndRowAndRefreshes() {
		saveFromCreateScreen("first", "second");
		// Row 0 is "second", the newer save; closing the question keeps both rows.
		Device.tap(row(0).findViewById(R.id.delete));
		assertEquals("Do you want to delete 'second.png'?", Device.dialogText(R.id.info));
		Device.tap(Device.dialogView(R.id.close));
		assertEquals(2, list().getCount());
		Device.tap(row(0).findViewById(R.id.delete));
		// Confirming deletes the file and the record and refreshes the list.
		Device.tap(Device.dialogView(R.id.delete));
		assertEquals("Successfully deleted!.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(FileHandler.BARCODES, "second.png").exists());
		ArrayList<Barcode> rows = new BarcodeDB(screen).getBarcodes();
		assertEquals(1, rows.size());
		assertEquals("first.png", rows.get(0).getName());
		assertEquals(1, list().getCount());
		assertEquals("first.png", name(0));
		// The last one leaves the hint.
		Device.tap(row(0).findViewById(R.id.delete));
		Device.tap(Device.dialogView(R.id.delete));
		assertEquals(0, list().getCount());
		assertEquals("No Barcodes! Create Barcodes and see them appear here!", hint());
	}

	@Test
	public void rowViewShowsFormatContentAndDate() {
		saveFromCreateScreen("viewed");
		Device.tap(row(0).findViewById(R.id.view));
		long date = new File(FileHandler.BARCODES, "viewed.png").lastModified();
		// The view dialog joins the format, the content and the file date, formatted with this
		// pattern.
		assertEquals("Format - QR_CODE\n\nContent - \nviewed\n\n"
				+ new SimpleDateFormat("EEE MMM dd, h:mm:ss a, yyyy.").format(new Date(date)),
				Device.dialogText(R.id.result));
	}

	@Test
	public void databaseDeletesOnlyRowsMatchingAllFourFields() {
		// Uses the database directly; the two rows inserted differ only by date.
		BarcodeDB db = new BarcodeDB(RuntimeEnvironment.getApplication());
		Barcode first = new Barcode("a.png", "content", "QR_CODE", "100");
		assertTrue(db.insertBarcode(first) > 0);
		db.insertBarcode(new Barcode("a.png", "content", "QR_CODE", "200"));
		// A type mismatch deletes nothing; deleting first removes one row and leaves the otherwise
		// equal row dated 200.
		assertEquals(0, db.deleteBarcode(new Barcode("a.png", "content", "AZTEC", "100")));
		assertEquals(1, db.deleteBarcode(first));
		ArrayList<Barcode> rows = db.getBarcodes();
		assertEquals(1, rows.size());
		assertEquals("a.png", rows.get(0).getName());
		assertEquals("content", rows.get(0).getContent());
		assertEquals("QR_CODE", rows.get(0).getType());
		assertEquals("200", rows.get(0).getDate());
	}
}
