/*
 * Checks ProductDetail opened from a list row or from a hand-made intent. It covers the product
 * text, the shop list fetched from the server, the advert or banner, the image that opens
 * ImageViewer, and the menu. openDetail waits until the detail's progress view is hidden.
 * ImageViewerTest reuses openDetail and plainProduct.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// The product that has no note, shops, features or pictures, opened with the extras the list gives
	static Intent plainProduct() {
		// A note of a single space is shown as no note, and an image count of 0 leaves the product
		// image as the only picture.
		return new Intent()
				.putExtra("Item_ID", 3)
				.putExtra("Item_Name", "Nokia 105")
				.putExtra("Item_Price", "no price")
				.putExtra("Item_Note", " ")
				.putExtra("Item_Link", "http://localhost:8765/img/p3.png")
				.putExtra("Item_ImageNum", 0);
	}

	static ProductDetail openDetail(Intent intent) throws Exception {
		ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, intent).setup().get();
		Host.waitUntil(() -> detail.findViewById(R.id.detail_progressrefresh).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void showsTheProductItsShopsAndTheStoredAdvert() throws Exception {
		Host.online();
		ProductDetail detail = openDetail(Host.openRow(Host.startMain(), "Galaxy A15"));

		assertEquals("Galaxy A15", text(detail, R.id.productdetail_title));
		assertTrue(text(detail, R.id.productdetail_price).contains("USD 159.00"));
		assertEquals("3 photos", text(detail, R.id.productdetail_imagenum));
		// The note is shown as separate lines, one per feature, and the three pictures appear as 3
		// photos.
		assertEquals("Screen 6.5 inch\nCamera 50 MP\n5000 mAh", text(detail, R.id.productdetail_description));
		// The button text uses the Khmer font from the assets, checked through the typeface's
		// family name.
		assertEquals("font/Khmer.ttf", shadowOf(((Button) detail.findViewById(R.id.btnDetail)).getTypeface()).getFontDescription().getFamilyName());
		assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.action_refresh));

		// Each shop is one block, and blocks are separated by a blank line. A block holds the
		// name, the price line, then the contact lines; a shop without a price shows Contact Us.
		String shops = text(detail, R.id.productdetail_shoplist);
		assertTrue(shops, shops.startsWith("Phone Shop Central\nPrice: USD 179.00 (with case)\n012 345 678\n"
				+ "sales@phoneshop.example\nwww.phoneshop.example\nNo. 12, Street 130, Phnom Penh\n\n"
				+ "Mobile Corner\nPrice: Contact Us\n097 111 222\nStreet 63, Phnom Penh"));

		// the advert rows of brand Detail take the banner's place; a tap opens the advert's link
		assertEquals(View.VISIBLE, detail.findViewById(R.id.productdetail_imageadvertise).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.productdetail_shopadvertise).getVisibility());
		// The banner becomes INVISIBLE, not GONE, while the advert shows.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.adView).getVisibility());
		detail.findViewById(R.id.productdetail_imageadvertise).performClick();
		assertEquals("https://example.com/promotion", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void aProductWithoutNoteOrShopsAndNoAdvertShowsTheBanner() throws Exception {
		Host.online();
		ProductDetail detail = openDetail(plainProduct());
		// With no note and no shops the description is hidden and the shop list left empty; with
		// no advert rows the banner shows instead.
		assertEquals(View.GONE, detail.findViewById(R.id.productdetail_description).getVisibility());
		assertEquals("", text(detail, R.id.productdetail_shoplist));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.adView).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.productdetail_imageadvertise).getVisibility());
	}

	@Test
	public void offlineTheShopListAndTheViewerSaySo() throws Exception {
		Host.offline();
		ProductDetail detail = openDetail(plainProduct());
		// Without a connection the shop list itself shows the message, and tapping the image only
		// toasts the NoInternet string without starting the viewer.
		assertEquals("No Internet Connection!", text(detail, R.id.productdetail_shoplist));
		detail.findViewById(R.id.productdetail_image).performClick();
		assertEquals(detail.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theImageOpensTheViewerAndIsTappableAgainOnReturn() throws Exception {
		Host.online();
		ActivityController<ProductDetail> screen = Robolectric.buildActivity(ProductDetail.class, plainProduct()).setup();
		ProductDetail detail = screen.get();
		Host.waitUntil(() -> detail.findViewById(R.id.detail_progressrefresh).getVisibility() == View.GONE);
		View image = detail.findViewById(R.id.productdetail_image);
		image.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getIntExtra("Item_ID", 0));
		assertEquals("http://localhost:8765/img/p3.png", viewer.getStringExtra("Item_Link"));
		// The image stays disabled while the viewer is open and cannot be tapped again until a
		// result comes back; the result also hides the progress bar.
		assertFalse(image.isEnabled());

		shadowOf(detail).receiveResult(viewer, Activity.RESULT_CANCELED, null);
		assertTrue(image.isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.detail_progressBar1).getVisibility());

		// a screen turned while the viewer shows takes the result as well
		image.performClick();
		// recreate builds a new ProductDetail as a screen turn does, and the result delivered to
		// that new instance still enables its image.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(viewer, Activity.RESULT_CANCELED, null);
		assertTrue(screen.get().findViewById(R.id.productdetail_image).isEnabled());
	}

	@Test
	public void theMenuRefreshesOpensTheMarketAndGoesHome() throws Exception {
		Host.online();
		ProductDetail detail = openDetail(Host.openRow(Host.startMain(), "Galaxy S24"));
		((TextView) detail.findViewById(R.id.productdetail_shoplist)).setText("");
		// The shop list is cleared first, so the wait below proves the refresh fetched it again.
		shadowOf(detail).clickMenuItem(R.id.action_refresh);
		Host.waitUntil(() -> text(detail, R.id.productdetail_shoplist).startsWith("Phone Shop Central"));

		shadowOf(detail).clickMenuItem(R.id.action_check_updates);
		// Check updates opens the store page for the app's own package, more sends a view intent,
		// and home finishes the activity.
		assertEquals("market://details?id=prisabex.biz.khmerphoneprice", shadowOf(detail).getNextStartedActivity().getDataString());
		shadowOf(detail).clickMenuItem(R.id.action_more);
		assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}
}
