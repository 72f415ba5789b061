/*
 * Drives ImageViewer the way a user reaches it: open a product's detail, tap its image and build
 * the viewer from the intent that tap started. The counter text and the tag of the full-size view,
 * which ImageLoader sets to the URL shown, tell which picture is displayed.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	// Opens the viewer from the detail's image, as a user does, and waits for its picture list
	private static ImageViewer openViewer(Intent detailIntent) throws Exception {
		ProductDetail detail = ProductDetailTest.openDetail(detailIntent);
		detail.findViewById(R.id.productdetail_image).performClick();
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		Host.waitUntil(() -> viewer.findViewById(R.id.img_refresh).getVisibility() == View.GONE);
		return viewer;
	}

	/**
	 * Taps the control and returns the counter that results, such as 2 of 3.
	 */
	private static String tap(ImageViewer viewer, int id) {
		viewer.findViewById(id).performClick();
		return ((TextView) viewer.findViewById(R.id.txtnumimage)).getText().toString();
	}

	@Test
	public void nextAndBackWrapRoundAndARefreshStartsAtTheFirst() throws Exception {
		Host.online();
		ImageViewer viewer = openViewer(Host.openRow(Host.startMain(), "Galaxy A15"));
		assertEquals("1 of 3", ((TextView) viewer.findViewById(R.id.txtnumimage)).getText().toString());
		assertEquals("2 of 3", tap(viewer, R.id.viewtest_image_go));
		assertEquals("http://localhost:8765/img/p1b.png", viewer.findViewById(R.id.viewtest_image_full).getTag());
		assertEquals("1 of 3", tap(viewer, R.id.viewtest_image_back));
		// Back from the first picture wraps round to the last, and go from the last wraps round to
		// the first.
		assertEquals("3 of 3", tap(viewer, R.id.viewtest_image_back));
		assertEquals("1 of 3", tap(viewer, R.id.viewtest_image_go));
		// Leaves the viewer on the third picture, so the refresh has to reset it: go afterwards
		// gives 2 of 3, not 1 of 3.
		tap(viewer, R.id.viewtest_image_back);

		shadowOf(viewer).clickMenuItem(R.id.action_refresh);
		Host.waitUntil(() -> viewer.findViewById(R.id.img_refresh).getVisibility() == View.GONE);
		assertEquals("2 of 3", tap(viewer, R.id.viewtest_image_go));
	}

	@Test
	public void aFailedRefreshSaysWhyAndKeepsThePicture() throws Exception {
		Host.online();
		ImageViewer viewer = openViewer(Host.openRow(Host.startMain(), "Galaxy A15"));
		tap(viewer, R.id.viewtest_image_go);
		// The connection is cut while the viewer shows the second picture; the refresh then fails
		// with a toast, and the tag still holds the second picture's URL.
		Host.offline();
		shadowOf(viewer).clickMenuItem(R.id.action_refresh);
		Host.waitUntil(() -> viewer.findViewById(R.id.img_refresh).getVisibility() == View.GONE);
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertEquals("http://localhost:8765/img/p1b.png", viewer.findViewById(R.id.viewtest_image_full).getTag());
	}

	@Test
	public void withoutPicturesItShowsTheProductImage() throws Exception {
		Host.online();
		// This product has an image count of 0, so the viewer holds one picture, the product image
		// from the extras, and go stays on it.
		ImageViewer viewer = openViewer(ProductDetailTest.plainProduct());
		assertEquals("1 of 1", tap(viewer, R.id.viewtest_image_go));
		assertEquals("http://localhost:8765/img/p3.png", viewer.findViewById(R.id.viewtest_image_full).getTag());
	}
}
