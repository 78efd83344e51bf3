/*
 * Taps each launcher menu item in turn and checks that it starts the matching screen. It then
 * builds that screen from the started intent to show that it opens without finishing.
 */
package grant.smart.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		Device.mount();
	}

	@Test
	public void launcherOpensEachScreen() {
		Main main = Device.open(Main.class);
		int[] items = { R.id.create, R.id.my_codes, R.id.about };
		Class<?>[] screens = { CreateCodes.class, MyCodes.class, About.class };
		for (int i = 0; i < items.length; i++) {
			// performClick is enough here without idling, because the launcher starts each screen
			// at once.
			main.findViewById(items[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertFalse(screen.isFinishing());
		}
	}
}
