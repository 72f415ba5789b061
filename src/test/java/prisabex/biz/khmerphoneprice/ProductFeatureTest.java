/*
 * Robolectric tests that open a product's detail screen, press its detail button and run the
 * feature screen that the button starts, then compare the feature text shown. The three cases
 * cover a product with features, one without, and the network turned off. Host sets online or
 * offline first, and features waits for loading to end before reading the screen.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductFeatureTest {

	// Opens the features from the detail's button, as a user does
	private static String features(Intent detailIntent) throws Exception {
		ProductDetail detail = ProductDetailTest.openDetail(detailIntent);
		detail.findViewById(R.id.btnDetail).performClick();
		// Takes the intent the button really started, so the feature screen gets the detail's own
		// extras.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ProductFeature feature = Robolectric.buildActivity(ProductFeature.class, intent).setup().get();
		// Loading runs asynchronously; the progress view going to GONE marks the end, and reading
		// earlier could see empty text.
		Host.waitUntil(() -> feature.findViewById(R.id.detailfeature_progressrefresh).getVisibility() == View.GONE);
		assertEquals(detailIntent.getStringExtra("Item_Name"), ((TextView) feature.findViewById(R.id.productdetailfeature_title)).getText().toString());
		return ((TextView) feature.findViewById(R.id.productdetail_feature)).getText().toString();
	}

	@Test
	public void listsTheProductsFeatures() throws Exception {
		Host.online();
		assertEquals("Screen: 6.5 inch, 90 Hz\nCamera: 50 MP + 5 MP + 2 MP\nStorage: 128 GB, 4 GB RAM\n",
				features(Host.openRow(Host.startMain(), "Galaxy A15")));
	}

	@Test
	public void aProductWithoutFeaturesShowsTheGivenText() throws Exception {
		Host.online();
		// Built through Html.fromHtml with toString so it matches how the screen renders the same
		// markup, without styling.
		String none = Html.fromHtml("<br/><font color='#ffffff'>&#6018;&#6098;&#6040;&#6070;&#6035; &#6033;&#6071;&#6035;&#6098;&#6035;&#6035;&#6096;&#6041;!</font>").toString();
		assertEquals(none, features(ProductDetailTest.plainProduct()));
	}

	@Test
	public void offlineTheFeaturesSaySo() throws Exception {
		Host.offline();
		assertEquals("No Internet Connection!", features(ProductDetailTest.plainProduct()));
	}
}
