/*
 * Lists the products stored in the local database and keeps that catalogue in step with the
 * server. onCreate wires the brand spinner, the search field and the liked-only switch so each
 * change rebuilds the list through loadItems. loadItems reads the brand from the saved preference,
 * not from the spinner. onCreateOptionsMenu starts SyncData when the stored refresh date is not
 * today. The task writes the XML feed into the database off the main thread and, on success,
 * stores today's date and reloads brands and items. Tapping a row opens ProductDetail with the
 * item's fields as extras.
 */
package prisabex.biz.khmerphoneprice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity {
	/**
	 * Set in onCreateOptionsMenu before any SyncData is started, because onPreExecute and
	 * onPostExecute both use it.
	 */
	private MenuItem refreshMenuItem;
	private DatabaseHelper dbHelper;
	private SharedPreferences prefs;
	private EditText tSearch;
	private Spinner sBrand;
	private CompoundButton swLikedOnly;
	/**
	 * Backing lists of the two adapters; they are cleared and refilled in place and the adapter is
	 * then notified, so each adapter keeps the same list object.
	 */
	private ArrayList<clsBrand> brands = new ArrayList<clsBrand>();
	private ArrayList<clsItem> items = new ArrayList<clsItem>();
	private ArrayAdapter<clsBrand> brandAdapter;
	private ArrayAdapter<clsItem> itemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		dbHelper = new DatabaseHelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		tSearch = (EditText) findViewById(R.id.main_search);
		sBrand = (Spinner) findViewById(R.id.main_brand);
		swLikedOnly = (CompoundButton) findViewById(R.id.main_likedonly);
		ListView lItems = (ListView) findViewById(R.id.main_list);

		brandAdapter = new ArrayAdapter<clsBrand>(this, android.R.layout.simple_spinner_item, brands) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return brandName(super.getView(position, convertView, parent), position);
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return brandName(super.getDropDownView(position, convertView, parent), position);
			}
		};
		brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sBrand.setAdapter(brandAdapter);

		itemAdapter = new ArrayAdapter<clsItem>(this, R.layout.mainrow, R.id.row_name, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter puts the item's toString into row_name; the lines below
				// overwrite it and fill price and detail, each parsed as HTML.
				View row = super.getView(position, convertView, parent);
				final clsItem item = getItem(position);
				((TextView) row.findViewById(R.id.row_name)).setText(Html.fromHtml(item.getProductName()));
				((TextView) row.findViewById(R.id.row_price)).setText(Html.fromHtml(item.getPrice()));
				((TextView) row.findViewById(R.id.row_detail)).setText(Html.fromHtml(item.getDetailInform()));
				CheckBox cLike = (CheckBox) row.findViewById(R.id.row_like);
				cLike.setChecked(item.getLike() == 1);
				// A new listener is set each time the row is bound, so a recycled row writes to
				// the item it now shows. Updating the in-memory item too keeps the box right when
				// the row is redrawn without a reload.
				cLike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int like = ((CheckBox) v).isChecked() ? 1 : 0;
						dbHelper.UpdateItemLike(item.getID(), like);
						item.setLike(like);
					}
				});
				return row;
			}
		};
		lItems.setAdapter(itemAdapter);
		lItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// items is the adapter's own list, so the clicked position picks the same item the
				// row displays.
				clsItem item = items.get(position);
				Intent intentdetail = new Intent(MainActivity.this, ProductDetail.class);
				intentdetail.putExtra("Item_ID", item.getID());
				intentdetail.putExtra("Item_Name", item.getProductName());
				intentdetail.putExtra("Item_Price", item.getPrice());
				intentdetail.putExtra("Item_Note", item.getNote());
				intentdetail.putExtra("Item_Link", item.getProductImage());
				intentdetail.putExtra("Item_ImageNum", item.getTotalImage());
				startActivity(intentdetail);
			}
		});

		// Brands are filled and the saved one selected before the listener is attached, so the
		// first loadItems below reads a brand that already matches the spinner.
		loadBrands();
		sBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The preference is written before loadItems, because loadItems takes the brand
				// from the preference, not from the spinner.
				prefs.edit().putString(Preferences.PREF_BRAND, brands.get(position).getBrandName()).apply();
				loadItems();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		tSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each character typed re-queries the database.
				loadItems();
			}
		});
		swLikedOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadItems();
			}
		});
		// Fills the list from what is already stored; an empty database shows an empty list until
		// a sync fills it.
		loadItems();
	}

	// The brand "" stands for all brands
	private View brandName(View view, int position) {
		String name = brands.get(position).getBrandName();
		((TextView) view).setText(name.length() == 0 ? getString(R.string.all_brands) : name);
		return view;
	}

	// Fills the spinner with "all" and the stored brands, and selects the saved brand
	private void loadBrands() {
		// When the saved name matches no stored brand, no selection is made here; with duplicate
		// names the last match ends up selected.
		String saved = prefs.getString(Preferences.PREF_BRAND, "");
		brands.clear();
		// The all-brands entry is always at index 0, ahead of the database rows.
		brands.add(new clsBrand(""));
		Cursor c = dbHelper.getBrand();
		while (c.moveToNext())
			brands.add(new clsBrand(c.getString(0)));
		c.close();
		brandAdapter.notifyDataSetChanged();
		for (int i = 0; i < brands.size(); i++)
			if (brands.get(i).getBrandName().equals(saved))
				sBrand.setSelection(i);
	}

	private void loadItems() {
		String filter = tSearch.getText().toString();
		String brand = prefs.getString(Preferences.PREF_BRAND, "");
		// The cursor's columns are read by position below, so both queries must return the
		// thirteen columns in the order the clsItem constructor takes them.
		Cursor c = swLikedOnly.isChecked() ? dbHelper.getAllItemsLike(filter, brand) : dbHelper.getAllItems(filter, brand);
		items.clear();
		// items.size() is read before the add, so the last argument is the item's 0-based place in
		// the list, for example 0 for the first row and 1 for the second.
		while (c.moveToNext())
			items.add(new clsItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getDouble(7), c.getDouble(8), c.getInt(9),
					c.getString(10), c.getString(11), c.getInt(12), items.size()));
		c.close();
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_main_actions, menu);
		// refreshMenuItem is taken before the check below, because SyncData's onPreExecute runs at
		// once and needs it. The date is compared as yyyy-MM-dd text, and a missing stored date
		// never matches, so a first start always syncs.
		refreshMenuItem = menu.findItem(R.id.action_refresh);
		// sync once a day
		if (!today().equals(prefs.getString(Preferences.PREF_REFRESHDATE, "")))
			new SyncData().execute();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// The tapped item is kept so the progress view replaces the button that was actually
			// used.
			refreshMenuItem = item;
			new SyncData().execute();
			break;
		case R.id.action_check_updates:
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the store page of this app's own package.
			i.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(i);
			break;
		case R.id.action_more:
			Intent imore = new Intent(Intent.ACTION_VIEW);
			imore.setData(Uri.parse("market://search?q=pub:Example Apps"));
			startActivity(imore);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Locale.US keeps the digits and pattern fixed whatever the device locale, so the stored
	 * refresh date and this value compare equal throughout the same day.
	 */
	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * One sync: progress shown on the main thread, download and database writes in the background,
	 * and the outcome handled back on the main thread.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Both the progress view in the layout and the menu item's progress bar are shown;
			// onPostExecute hides them for every result, success or failure.
			findViewById(R.id.main_progressrefresh).setVisibility(View.VISIBLE);
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}

		// Stores the product feed in the database; returns "" or the message to show
		@Override
		protected String doInBackground(String... params) {
			try {
				// Checked first, so a device without a connection gets its own message instead of
				// the generic failure.
				if (!InternetAccess())
					return "No Internet Connection!";
				URL url = new URL(getString(R.string.xmlproduct));
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Fail connection to server, please try again!";
				InputStream in = httpConnection.getInputStream();
				// The whole feed is parsed into a DOM before any database write, so a feed that
				// fails to parse leaves the stored products as they were.
				Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				NodeList nl = dom.getDocumentElement().getElementsByTagName("item");
				// a helper of its own: its calls close their database, the list's stays open
				DatabaseHelper syncHelper = new DatabaseHelper(MainActivity.this);
				for (int i = 0; i < nl.getLength(); i++) {
					Element entry = (Element) nl.item(i);
					// A missing tag or a non-numeric id, price or image count throws, and the
					// catch below turns that into the connection-failure message.
					int id = Integer.parseInt(value(entry, "id"));
					// An item whose status is Delete, in any letter case, is removed by id and not
					// written back.
					if (value(entry, "status").equalsIgnoreCase("Delete")) {
						syncHelper.DeleteItem(String.valueOf(id));
						continue;
					}
					clsItem item = new clsItem(id, value(entry, "brand"), value(entry, "category"),
							value(entry, "title"), value(entry, "image"), value(entry, "currency"),
							value(entry, "toword"), Double.parseDouble(value(entry, "minprice")),
							Double.parseDouble(value(entry, "maxprice")),
							Integer.parseInt(value(entry, "totalimage")), value(entry, "description"),
							value(entry, "status"), 0, i);
					// An existing id is updated and a new one added, so the same feed run twice
					// leaves one row per id.
					if (syncHelper.getItemValidate(id) > 0)
						syncHelper.UpdateItem(item);
					else
						syncHelper.AddItem(item);
				}
				syncHelper.close();
				return "";
			} catch (Exception e) {
				return "Fail connection to server, please try again!";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.main_progressrefresh).setVisibility(View.GONE);
			// An empty result means success. Any text is a message for the user, and the refresh
			// date then stays unchanged, so the next menu creation tries again.
			if (result.length() > 0) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			} else {
				prefs.edit().putString(Preferences.PREF_REFRESHDATE, today()).apply();
				// Brands are reloaded as well, since the feed can bring a new brand; loadBrands
				// reselects the saved brand and loadItems applies it.
				loadBrands();
				loadItems();
			}
			// The refresh button comes back on both paths.
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
		}
	}

	private static String value(Element entry, String tag) {
		// Takes the text of the first element with that tag anywhere under the item. A missing tag
		// makes item(0) null, so the call throws, and doInBackground catches it.
		return entry.getElementsByTagName(tag).item(0).getTextContent();
	}

	//Check if connected to internet
	public boolean InternetAccess() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Looks at every network the system reports, by type name, and gives true when any Wi-Fi
		// or mobile network is connected; other types are ignored.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
