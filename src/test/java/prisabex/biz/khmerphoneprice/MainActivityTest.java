/*
 * Runs MainActivity against the server's feed and checks the list, the like box, the filters, the
 * saved brand and the once-a-day sync. Each test relies on Robolectric giving it a fresh
 * application with an empty database and empty preferences. The list therefore holds only what
 * that test stored.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the products through the ListView's adapter, in the order they are shown.
	 */
	private static List<String> names(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((clsItem) list.getItemAtPosition(i)).getProductName());
		return names;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void syncListsTheProductsAndARowOpensItsDetail() throws Exception {
		// a product that the feed marks deleted
		new DatabaseHelper(RuntimeEnvironment.getApplication()).AddItem(
				new clsItem(9, "Nokia", "Phone", "Nokia 3310", "", "USD", "0", 45, 45, 0, " ", "Active", 0, 0));
		// The item written before the start has id 9. The feed marks it deleted, so the sync
		// removes it and it is absent from the names below.
		Host.online();
		MainActivity main = Host.startMain();

		// advertise rows are stored but not listed
		assertEquals(List.of("Galaxy A15", "Galaxy S24", "Nokia 105", "iPhone 15"), names(main));
		assertEquals(MainActivity.today(), prefs().getString(Preferences.PREF_REFRESHDATE, ""));
		ListView list = (ListView) main.findViewById(R.id.main_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Galaxy A15", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
		String price = ((TextView) row.findViewById(R.id.row_price)).getText().toString();
		// The price text carries both the minimum and the maximum, with text between them that the
		// test leaves open.
		assertTrue(price.contains("USD 159.00 ") && price.endsWith(" 189.00"));
		assertTrue(((TextView) row.findViewById(R.id.row_detail)).getText().length() > 0);

		Intent intent = Host.openRow(main, "Galaxy S24");
		assertEquals(ProductDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("Item_ID", 0));
		assertEquals("Galaxy S24", intent.getStringExtra("Item_Name"));
		assertTrue(intent.getStringExtra("Item_Price").endsWith("USD 799.00"));
		// The note is passed on as stored, markers included.
		assertEquals("#b#Screen#-b# 6.2 inch / 8 GB RAM", intent.getStringExtra("Item_Note"));
		assertEquals("http://localhost:8765/img/p2a.png", intent.getStringExtra("Item_Link"));
		assertEquals(2, intent.getIntExtra("Item_ImageNum", 0));
	}

	@Test
	public void aLikeSurvivesTheNextSyncAndLikedOnlyListsIt() throws Exception {
		Host.online();
		MainActivity main = Host.startMain();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Row 2 is Nokia 105 in the order the first test asserts; clicking its like box writes 1
		// to the database.
		list.getAdapter().getView(2, null, list).findViewById(R.id.row_like).performClick();

		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Host.waitUntil(() -> main.findViewById(R.id.main_progressrefresh).getVisibility() == View.GONE);
		// After a second sync that rewrites every item, the reloaded row still has like 1.
		assertEquals(1, ((clsItem) list.getItemAtPosition(2)).getLike());

		((CompoundButton) main.findViewById(R.id.main_likedonly)).setChecked(true);
		// Checking the switch calls loadItems straight away, so the filter applies without any
		// wait.
		assertEquals(List.of("Nokia 105"), names(main));
	}

	@Test
	public void searchFiltersByName() throws Exception {
		Host.online();
		MainActivity main = Host.startMain();
		((EditText) main.findViewById(R.id.main_search)).setText("galaxy");
		// setText fires afterTextChanged, and the search matches galaxy whatever the letter case.
		assertEquals(List.of("Galaxy A15", "Galaxy S24"), names(main));
	}

	@Test
	public void theChosenBrandIsSavedAndRestored() throws Exception {
		Host.online();
		MainActivity main = Host.startMain();
		Spinner brand = (Spinner) main.findViewById(R.id.main_brand);
		assertEquals("All", ((TextView) brand.getSelectedView()).getText().toString());
		// The selection reaches onItemSelected through the main looper, hence the wait for the
		// saved preference. Index 1 is the first stored brand after All.
		brand.setSelection(1);
		Host.waitUntil(() -> prefs().getString(Preferences.PREF_BRAND, "").equals("Apple"));
		assertEquals(List.of("iPhone 15"), names(main));

		// A second activity takes its brand from the preference; no sync runs, because the refresh
		// date is already today.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Apple", ((clsBrand) ((Spinner) again.findViewById(R.id.main_brand)).getSelectedItem()).getBrandName());
		assertEquals(List.of("iPhone 15"), names(again));
	}

	@Test
	public void offlineTheSyncSaysSoAndStoresNoDate() throws Exception {
		Host.offline();
		MainActivity main = Host.startMain();
		// Without a connection the sync stops at its first check, shows the message and stores
		// neither products nor a date.
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), names(main));
		assertEquals("", prefs().getString(Preferences.PREF_REFRESHDATE, ""));
	}

	@Test
	public void noSyncWhenTheCatalogueIsFromToday() throws Exception {
		// commit writes the date at once, before the activity reads it in onCreateOptionsMenu.
		prefs().edit().putString(Preferences.PREF_REFRESHDATE, MainActivity.today()).commit();
		Host.online();
		MainActivity main = Host.startMain();
		// The sleep and looper pass leave time for a sync to finish had one started, and the list
		// stays empty.
		Thread.sleep(300);
		Host.waitUntil(() -> true);
		assertEquals(List.of(), names(main));
	}
}
