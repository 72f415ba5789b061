/*
 * Loads three views at once, a missing picture, a malformed URL and a real picture, and checks
 * that only the real picture replaces the placeholder.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void aPictureReplacesThePlaceholderAndAFailingUrlLeavesIt() throws Exception {
		Host.online();
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		ImageView bad = new ImageView(RuntimeEnvironment.getApplication());
		ImageView picture = new ImageView(RuntimeEnvironment.getApplication());
		loader.DisplayImage("http://localhost:8765/img/none.png", missing);
		loader.DisplayImage("not a url", bad);
		loader.DisplayImage("http://localhost:8765/img/p1a.png", picture, 1);
		// The picture is 240 by 320. The sleep and one more looper pass give the two failing
		// loads, which run on other pool threads, time to finish before the asserts.
		Host.waitUntil(() -> picture.getDrawable().getIntrinsicWidth() == 240);
		Thread.sleep(200);
		Host.waitUntil(() -> true);
		// the placeholder is 120 wide
		assertEquals(120, missing.getDrawable().getIntrinsicWidth());
		assertEquals(120, bad.getDrawable().getIntrinsicWidth());
		assertEquals(320, picture.getDrawable().getIntrinsicHeight());
	}
}
