/*
 * Opens the about screen, checks that its text lists the supported formats with UPC-A among them,
 * and checks that tapping the back view finishes the screen.
 */
package grant.smart.code;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsTheAboutTextAndTheBackViewClosesIt() {
		About about = Device.open(About.class);
		String text = ((TextView) about.findViewById(R.id.about)).getText().toString();
		assertTrue(text.contains("Supported barcode formats;"));
		assertTrue(text.contains("* UPC-A"));
		Device.tap(about.findViewById(R.id.go_back));
		assertTrue(about.isFinishing());
	}
}
