/*
 * Builds the Preferences activity through its whole start-up and checks that it is still open, not
 * finishing.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void opens() {
		assertFalse(Robolectric.buildActivity(Preferences.class).setup().get().isFinishing());
	}
}
