/*
 * Shows one product's pictures full-screen with next and back buttons. It first displays the
 * single link passed in the "Item_Link" extra. It then fetches an XML list of up to ten image
 * links for the "Item_ID" extra in a background SyncData task, started when the options menu is
 * built and again on refresh. doInBackground fills imgLink and TotalImg, which the button handlers
 * read. onPostExecute shows the first image and resets curIndex. SyncData must run only after
 * onCreateOptionsMenu has set refreshMenuItem, because both of its UI callbacks use that item.
 */
package prisabex.biz.khmerphoneprice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageViewer extends Activity {

	//AdView
	AdView adview;

	// Action bar
	private ActionBar actionBar;
	/**
	 * Holds the refresh action item, which SyncData swaps for a progress bar while a sync runs.
	 */
	private MenuItem refreshMenuItem;

	private ImageLoader imageLoader;
	private ImageView tImage;
	private ImageView tImagego;
	private ImageView tImageback;
	private TextView tnumimg;
	/**
	 * The fixed ten slots cap how many images a sync can store; further feed entries are ignored.
	 */
	private String[] imgLink ={"","","","","","","","","",""};
	private int curIndex=0;
	/**
	 * Stays 0 until a sync succeeds, and while it is 0 both navigation buttons do nothing.
	 */
	private int TotalImg=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);

		// load the animation
		final Animation animAlpha = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha);

		// Enable the home button in the Action Bar
		actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(true);

		// AdView
		adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);

		// ImageLoader
		imageLoader = new ImageLoader(getApplicationContext());

		// IMAGE VIEW
		tImage = (ImageView) findViewById(R.id.viewtest_image_full);
		tnumimg = (TextView) findViewById(R.id.txtnumimage);
		tImagego = (ImageView) findViewById(R.id.viewtest_image_go);
		tImageback = (ImageView) findViewById(R.id.viewtest_image_back);

		tImagego.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TotalImg > 0) {
					curIndex = curIndex + 1;
					// Wraps forward. With TotalImg 3, going on from index 2 gives 3, which resets
					// to 0, and the label reads "1 of 3".
					if (curIndex >= TotalImg) {
						curIndex = 0;
					}
					tImage.startAnimation(animAlpha);
					tnumimg.setText(String.valueOf(curIndex + 1) + " of " + String.valueOf(TotalImg));
					imageLoader.DisplayImage(imgLink[curIndex], tImage, 1);
				}
			}
		});

		tImageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TotalImg > 0) {
					curIndex = curIndex - 1;
					// Wraps backward. With TotalImg 3, going back from index 0 gives -1, which
					// becomes 2, and the label reads "3 of 3".
					if (curIndex < 0) {
						curIndex = TotalImg - 1;
					}
					tImage.startAnimation(animAlpha);
					tnumimg.setText(String.valueOf(curIndex + 1) + " of " + String.valueOf(TotalImg));
					imageLoader.DisplayImage(imgLink[curIndex], tImage, 1);
				}
			}
		});

		//Read Intent
		Intent mIntent = getIntent();
		String ImgLink = mIntent.getStringExtra("Item_Link");

		// Shows the intent's link at once, so a picture is visible before or without a sync.
		imageLoader.DisplayImage(ImgLink, tImage);
	}

	@Override
	protected void onPause() {

		// The ad view is paused, resumed and destroyed along with the activity.
		if (adview != null) {
			adview.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (adview != null) {
			adview.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {

		if (adview != null) {
			adview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		refreshMenuItem = menu.findItem(R.id.action_refresh);

		// Load the image list from the server
		new SyncData().execute();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = true;
		int itemId = item.getItemId();

		switch (itemId){
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
			// Respond to the action bar's refresh button
			case R.id.action_refresh:
				refreshMenuItem = item;
				// Refresh Data
				new SyncData().execute();
				break;
			// Respond to the action bar's Check update button
			case R.id.action_check_updates:
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens this app's own page in the store app through the market: scheme.
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				this.startActivity(i);
				break;
			// Respond to the More apps button
			case R.id.action_more:
				Intent imore = new Intent(Intent.ACTION_VIEW);
				imore.setData(Uri.parse("market://search?q=pub:Example Publisher"));
				this.startActivity(imore);

				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/*-- Internet Access Checking --*/
	public boolean InternetAccess() {

		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true if any network reported as WIFI or MOBILE is connected; other network types
		// never count.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}

		if (haveConnectedWifi || haveConnectedMobile) {
			return true;
		}
		return false;
	}

	/*-- Sync Data with Server --*/
	private class SyncData extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Start Refresh icon
			findViewById(R.id.img_refresh).setVisibility(View.VISIBLE);
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// Check Internet Connection
				if (InternetAccess()) {
					//Read Intent
					Intent mIntent = getIntent();
					int _Id = mIntent.getIntExtra("Item_ID", 0);

					// The product id is added to the URL from a string resource as a query
					// parameter. A missing "Item_ID" extra becomes 0.
					String xmllink = getString(R.string.xmlimage) + "?productid=" + String.valueOf(_Id);

					URL url = new URL(xmllink);
					HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					// Any status other than 200 skips parsing and returns a message that
					// onPostExecute shows as a toast.
					int responseCode = httpConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream in = httpConnection.getInputStream();

						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document dom = db.parse(in);
						Element docEle = dom.getDocumentElement();

						NodeList nl = docEle.getElementsByTagName("item");
						if (nl != null && nl.getLength() > 0) {
							// Reset before filling so that a refresh replaces the earlier list
							// instead of adding to it. Slots past the new count keep old links,
							// but the buttons never reach them.
							TotalImg=0;
							for (int i = 0; i < nl.getLength() && i < imgLink.length; i++) {
								Element entry = (Element) nl.item(i);
								Element link = (Element) entry
										.getElementsByTagName("link")
										.item(0);
								if(i==0){
									// On success the result is the first link. onPostExecute tells
									// success from an error message by comparing the result with
									// imgLink[0].
									result= link.getFirstChild().getNodeValue();
								}
								imgLink[i]= link.getFirstChild().getNodeValue();
								TotalImg=TotalImg+1;
							}
						}
						// No images listed: fall back to the link passed in the intent
						if(TotalImg==0){
							// In this fallback the result stays empty, so no toast appears, and
							// the label reads "1 of 1".
							TotalImg=1;
							imgLink[0]=getIntent().getStringExtra("Item_Link");
						}
					} else {
						result = "Fail connection to server, please try again!";
					}
				} else {
					result = "No Internet Connection!";
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// On any failure imgLink and TotalImg keep their earlier values.
				result="Fail";
			} catch (IOException | ParserConfigurationException e) {
				result="Fail";
			} catch (Exception e) {
				result = e.toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != "") {
				// Success shows the first fetched image and replaces the initial picture from the
				// intent.
				if (result.equals(imgLink[0])) {
					imageLoader.DisplayImage(result, tImage, 1);
				} else {
					// The sync failed: say why and keep the picture shown
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}
			}
			// The index goes back to 0 to match the first image just shown. On a failed first sync
			// TotalImg is still 0, so the label reads "1 of 0".
			curIndex = 0;
			tnumimg.setText("1 of " + String.valueOf(TotalImg));
			// Stop Refresh icon
			findViewById(R.id.img_refresh).setVisibility(View.GONE);
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
		}
	}

}
