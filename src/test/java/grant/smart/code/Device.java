package grant.smart.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Test helper: mounts external storage in one folder for the whole run (FileHandler fixes its
 * folder once) and drives the screens through their own views.
 */
class Device {

	static final File SD_CARD = new File("target/sd-card").getAbsoluteFile();

	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SD_CARD.toPath());
		File[] saved = new File(SD_CARD, "SmartCode/BARCODES").listFiles();
		if (saved != null) {
			for (File f : saved) {
				f.delete();
			}
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Clicks the view and lets its delayed work run. */
	static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Types the content and taps the format whose label has the given id. */
	static void make(CreateCodes screen, String content, int format) {
		((TextView) screen.findViewById(R.id.barcode_content)).setText(content);
		tap((View) screen.findViewById(format).getParent());
	}

	/** Saves the shown barcode through the save dialog under the name, in the spinner's format. */
	static void save(CreateCodes screen, String name, int imageFormat) {
		tap(screen.findViewById(R.id.save));
		((TextView) dialogView(R.id.name)).setText(name);
		((Spinner) dialogView(R.id.image_formats)).setSelection(imageFormat);
		tap(dialogView(R.id.save));
	}

	static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	static String dialogText(int id) {
		return ((TextView) dialogView(id)).getText().toString();
	}

	/** Checks that the screen started a chooser that sends an image, and returns that image. */
	static Uri sharedImage(Activity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}
}
