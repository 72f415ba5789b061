/*
 * Shows one product's detail screen from values passed in the launching Intent, then fetches that
 * product's shop price list as XML over HTTP and renders it as HTML text. onCreate fills the
 * title, price, note and image, sets up the advertising area from local database rows or a network
 * ad, and wires taps to the feature and image-viewer screens. Creating the options menu starts the
 * first background fetch and the refresh item repeats it; both need refreshMenuItem set first,
 * because SyncData swaps that item's action view. The AdView field is paused, resumed and
 * destroyed along with the activity.
 */
package prisabex.biz.khmerphoneprice;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductDetail extends Activity {
	TextView tShopList;
	Typeface KhmerUnicode;
	/**
	 * Request code for the image viewer; onActivityResult matches it to re-enable the image and
	 * hide the progress bar.
	 */
	private static final int SHOW_IMAGE = 1;
	/**
	 * Set in onCreateOptionsMenu and again on each refresh tap; SyncData reads it in both
	 * onPreExecute and onPostExecute, so it must be non-null before any sync starts.
	 */
	private MenuItem refreshMenuItem;
	private ActionBar actionBar;
	ImageView tImage;
	ProgressBar processbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetail);
        
        actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		TextView tTitle = (TextView) findViewById(R.id.productdetail_title);
		TextView tPrice = (TextView) findViewById(R.id.productdetail_price);
		TextView tDescription = (TextView) findViewById(R.id.productdetail_description);
		TextView tImageNum = (TextView) findViewById(R.id.productdetail_imagenum);
		// A missing count extra falls back to 0, giving "0 photos".
		tImageNum.setText(String.valueOf(getIntent().getIntExtra("Item_ImageNum", 0))+" " + "photos" );
		String _ItemName = getIntent().getStringExtra("Item_Name");
		String _Price =  getIntent().getStringExtra("Item_Price");
		String _Note =  getIntent().getStringExtra("Item_Note");
		
		tTitle.setText(Html.fromHtml(_ItemName));
		tPrice.setText(Html.fromHtml(_Price));
		// The Intent must supply Item_Note because it is dereferenced directly; an empty or
		// single-space note hides the description view.
		if(_Note.equals(" ") || _Note.equals("")){
			tDescription.setVisibility(View.GONE);
		}
		else{
			// Converts the note's own markers to HTML: " / " becomes a line break, #b# and #-b#
			// become bold tags, and #sup# and #/sup# become small superscript; e.g. "4GB /
			// #b#New#-b#" renders as two lines with "New" in bold.
			tDescription.setText(Html.fromHtml(_Note.replaceAll(" / ","<br/>").replaceAll("#b#","<b>").replaceAll("#-b#","</b>").replaceAll("#sup#","<sup><small>").replaceAll("#/sup#","</small></sup>")));
		}
		
		String _Link = getIntent().getStringExtra("Item_Link");
		tImage = (ImageView) findViewById(R.id.productdetail_image);
		processbar = (ProgressBar) findViewById(R.id.detail_progressBar1);
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// Item_Link is the image address passed to ImageLoader; the same extra is forwarded to
		// both child screens.
		imageLoader.DisplayImage(_Link, tImage);
		tImage.setOnClickListener(mImageClickListener);
        
		// displayAdvertise uses its own local image views, so the product image's click listener
		// set above stays in place.
		displayAdvertise();
        KhmerUnicode = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/Khmer.ttf");
     	Button btn_phone = (Button) findViewById(R.id.btnDetail);
        btn_phone.setTypeface(KhmerUnicode);
        // The label is written as HTML numeric character references and drawn with the bundled
        // font loaded above.
        btn_phone.setText(  Html.fromHtml("<font color='white'>&#6043;&#6016;&#6098;&#6017;&#6030;&#6088;&#6043;&#6086;&#6050;&#6071;&#6031;</font>")); 
        //Call features
        btn_phone.setOnClickListener(new View.OnClickListener() {
			// Opens ProductFeature with the name, ID and image link from this screen's Intent;
			// ProductFeature reads those same keys.
			public void onClick(View v) {
				Intent intentdetail = new Intent(ProductDetail.this, ProductFeature.class);	
				intentdetail.putExtra("Item_Name", getIntent().getStringExtra("Item_Name"));
				intentdetail.putExtra("Item_ID", getIntent().getIntExtra("Item_ID",0));
				intentdetail.putExtra("Item_Link", getIntent().getStringExtra("Item_Link"));	
				startActivity(intentdetail);
			}
		});
    }
    /**
     * Opens the full-size image only when a connection exists. The image stays disabled and the
     * progress bar stays visible until onActivityResult sees SHOW_IMAGE, so repeated taps cannot
     * open a second viewer.
     */
    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	if(InternetAccess()){
	    		processbar = (ProgressBar) findViewById(R.id.detail_progressBar1);
				processbar.setVisibility(ProgressBar.VISIBLE);
				tImage.setEnabled(false);
				Intent intentdetail = new Intent(ProductDetail.this, ImageViewer.class);	
				intentdetail.putExtra("Item_ID", getIntent().getIntExtra("Item_ID",0));
				intentdetail.putExtra("Item_Link", getIntent().getStringExtra("Item_Link"));	
				startActivityForResult(intentdetail, SHOW_IMAGE);
	    	}
	    	else{
	    		Toast.makeText(getApplicationContext(), R.string.NoInternet, Toast.LENGTH_LONG).show();
	    	}
	    }
	};
	/**
	 * Runs for any result code, including a cancelled viewer, so the image is re-enabled whenever
	 * the viewer returns.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/* Returning from the image viewer */
		if (requestCode == SHOW_IMAGE) {
			tImage.setEnabled(true);
			processbar.setVisibility(ProgressBar.GONE);
		}
	}
	//Check if connected to internet
		public boolean InternetAccess() {
			// Returns true when any listed network of type WIFI or MOBILE is connected; other
			// types are ignored, and an empty array yields false.
			boolean haveConnectedWifi = false;
			boolean haveConnectedMobile = false;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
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
		/**
		 * Reads the Detail ad rows from DatabaseHelper, where column 1 is the slot name, column 2
		 * the image address and column 3 the click link. A "Detail" row shows a local banner and
		 * hides the network AdView, while a "DetailSh" row fills only the shop banner. Without a
		 * "Detail" row, a network ad is requested instead.
		 */
		private void displayAdvertise(){
			// Assigns the field used by the lifecycle methods; onCreate never sets adview itself.
			adview = (AdView) findViewById(R.id.adView);
			ImageView tImage = (ImageView) findViewById(R.id.productdetail_imageadvertise);
			ImageView tImageShopAdv = (ImageView) findViewById(R.id.productdetail_shopadvertise);
			ImageLoader imageLoader = new ImageLoader(getApplicationContext());
			DatabaseHelper dbHelper;
			boolean hasAdv = false;
			dbHelper = new DatabaseHelper(this);
			try {
				Cursor c = dbHelper.getAllAdvertise("Detail");
				// Every row is checked, so when several "Detail" rows exist the last one's link is
				// kept.
				if (c.moveToFirst()){
					
	 				do {
	 					if(c.getString(1).equalsIgnoreCase("Detail"))
	 					{
	 						imageLoader.DisplayImage(c.getString(2)	, tImage);
	 						advertiselink = c.getString(3);
	 						tImage.setVisibility(ImageView.VISIBLE);
	 						adview.setVisibility(AdView.INVISIBLE);
	 						hasAdv = true;
	 					}
	 					else if(c.getString(1).equalsIgnoreCase("DetailSh")){
	 						imageLoader.DisplayImage(c.getString(2)	, tImageShopAdv);
	 						tImageShopAdv.setVisibility(ImageView.VISIBLE);
	 					}
	 				} while (c.moveToNext());
	 			}
				c.close();
			} catch (Exception ex) {
				// A database failure shows the exception text in a dialog; hasAdv stays false
				// unless a "Detail" row was already read, so the network ad becomes the fallback.
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage(ex.toString());
				b.show();
			}
			// Placed after the try so the helper is closed on both the success and the failure
			// path.
			dbHelper.close();
			if(!hasAdv){
				tImage.setVisibility(ImageView.INVISIBLE);
				adview.setVisibility(AdView.VISIBLE);
				// Builds a request that marks one device as a test device, then loads a network ad
				// into the now-visible AdView.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("935DC064AB6CEA5AD1F931617BADE62E").build();
		        adview.loadAd(adRequest);
				}
			
			
			// Taps on the local banner go to mAdvertiseClickListener, which does nothing until a
			// "Detail" row has set advertiselink.
			tImage.setOnClickListener(mAdvertiseClickListener);
		}
		/**
		 * Stays empty until displayAdvertise reads a "Detail" row.
		 */
		String advertiselink = "";
		private View.OnClickListener mAdvertiseClickListener = new View.OnClickListener() {
  	    public void onClick(View v) {
  	    	// A whitespace-only link counts as absent; any other link is handed to whichever app
  	    	// handles ACTION_VIEW for it.
  	    	if(advertiselink.trim().length()>0){
  		    	Uri uriUrl = Uri.parse(advertiselink);
  				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
  				startActivity(launchBrowser);
  	    	}
  	    }
  	};
  	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater menuInflater = getMenuInflater();
	  menuInflater.inflate(R.menu.activity_main_actions, menu);
	  refreshMenuItem = menu.findItem(R.id.action_refresh);
	  // The first fetch starts here rather than in onCreate because SyncData needs
	  // refreshMenuItem, which exists only after the menu is inflated.
	  new SyncData().execute(); 
	  return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes this screen, refresh refetches the shop list, and the two market items open
		// this package's store page or a publisher search.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_refresh:
	    	
	    	// Stores the tapped item so the new task attaches its progress view to it.
	    	refreshMenuItem = item;
	    	
	      // reload the shop list
	      new SyncData().execute();
	      break;
	    case R.id.action_check_updates:
	  	  Intent i = new Intent(Intent.ACTION_VIEW);
	  	  i.setData(Uri.parse("market://details?id="+getPackageName()));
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
     * Fetches shop offers for Item_ID off the main thread and returns them as one HTML string.
     * Status and error texts travel in the same string, so onPostExecute renders whatever comes
     * back.
     */
    private class SyncData extends AsyncTask<String, Void, String> {
		@Override
	    protected void onPreExecute() {
	    	  // Set a layout with an progress icon
			  findViewById(R.id.detail_progressrefresh).setVisibility(View.VISIBLE);
			  // Replaces the refresh icon with a progress layout; onPostExecute reverses this.
			  refreshMenuItem.setActionView(R.layout.action_progressbar);
			  refreshMenuItem.expandActionView();
	    }
		@Override    
	    protected String doInBackground(String... params) {
			 String _shoppricelist="";  
			try {
		      	if(InternetAccess()){
		      		int _Id = getIntent().getIntExtra("Item_ID", 0);
		      		// The query is the xmlshop string resource plus the product ID; a missing
		      		// Item_ID sends productid=0.
		      		String xmllink = getString(R.string.xmlshop) + "?productid=" + String.valueOf(_Id);
		      		URL url = new URL(xmllink);
		            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		            	
		            int responseCode = httpConnection.getResponseCode();
		                
		            // Any status other than 200 returns the retry message and skips parsing.
		            if(responseCode == HttpURLConnection.HTTP_OK){
		            	InputStream in = httpConnection.getInputStream();
		                
		                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                DocumentBuilder db = dbf.newDocumentBuilder();
		                Document dom = db.parse(in);  
		                
		                Element docEle = dom.getDocumentElement();
		                // Each item element is one shop offer; a document with no items leaves the
		                // result empty.
		                NodeList nl = docEle.getElementsByTagName("item");
		                
		                if (nl != null && nl.getLength() > 0) {
							for (int i = 0; i < nl.getLength(); i++) {
								// Each child's first text node is read directly, so every item
								// needs all seven elements with text; a missing one throws, and
								// the general catch returns the exception text.
								Element entry = (Element) nl.item(i);
								Element itemname = (Element) entry
										.getElementsByTagName("title").item(0);
								Element link = (Element) entry
										.getElementsByTagName("link").item(0);
								Element address = (Element) entry
										.getElementsByTagName("address").item(0);
								Element tel = (Element) entry
										.getElementsByTagName("tel").item(0);
								Element email = (Element) entry
										.getElementsByTagName("email").item(0);
								Element price = (Element) entry
										.getElementsByTagName("price").item(0);
								Element note = (Element) entry
										.getElementsByTagName("description").item(0);
								NumberFormat nf = NumberFormat.getInstance();
								// Forces at least two decimals; separators follow the device's
								// default locale.
								nf.setMinimumFractionDigits(2);
								String pricedisplay = "Contact Us";
								// A price text of exactly "0" shows Contact Us. Otherwise "120"
								// becomes "USD 120.00" in a US-style locale, and non-numeric text
								// throws NumberFormatException.
								if(!price.getFirstChild().getNodeValue().equals("0")) 
									pricedisplay =  "USD "+ nf.format(Double.parseDouble(price.getFirstChild().getNodeValue()));
								_shoppricelist = _shoppricelist + 
												 itemname.getFirstChild().getNodeValue() + 
												 "<br/><font color='#d50202'>Price: " + 
												 pricedisplay + 
												 "</font>";
								// A single space marks an empty optional field, so each of these
								// blocks skips only that exact value; other blank text is still
								// appended.
								if(!note.getFirstChild().getNodeValue().equals(" ")){
									_shoppricelist = _shoppricelist + " <small>(" +
													 note.getFirstChild().getNodeValue() +
													 ")</small>";
								}
								if(!tel.getFirstChild().getNodeValue().equals(" ")){
									_shoppricelist = _shoppricelist + "<br/><small>" +
													 tel.getFirstChild().getNodeValue()+
													 "</small>";
								}
								if(!email.getFirstChild().getNodeValue().equals(" ")){
									_shoppricelist = _shoppricelist + "<br/><small>" +
													 email.getFirstChild().getNodeValue()+
													 "</small>";
								}
								if(!link.getFirstChild().getNodeValue().equals(" ")){
									_shoppricelist = _shoppricelist + "<br/><small>" +
													 link.getFirstChild().getNodeValue()+
													 "</small>";
								}
								if(!address.getFirstChild().getNodeValue().equals(" ")){
									_shoppricelist = _shoppricelist + "<br/><small>" +
													 address.getFirstChild().getNodeValue()+
													 "</small>";
								}
								// Two line breaks separate consecutive shops.
								_shoppricelist = _shoppricelist + "<br/><br/>";
							}//END FOR
							
		                }//END IF
		            }//END IF
		            else{
	                	_shoppricelist = "Fail connection to server, please try again!"; 
		            }
		      	}
		      	else{
	                	_shoppricelist = "No Internet Connection!";
	                }
	      } catch (MalformedURLException e) {  
	        // Each failure type maps to a short message that replaces any partial list.
	        e.printStackTrace();  
	        _shoppricelist = "Fail";   
	      } catch (IOException e) {  
	        _shoppricelist = "Fail";   
	      }   
			catch (ParserConfigurationException e) {  
		        _shoppricelist = "Fail";    
		      } 
			catch (Exception e) {
				// Other errors, including nulls from missing elements, show the exception's own
				// text in the list.
				_shoppricelist = e.toString();
			}	
	      return _shoppricelist; 
		}
		@Override
	    protected void onPostExecute(String result) {
	    	 // Runs on the main thread: hides the inline spinner, renders the HTML result and
	    	 // restores the refresh icon.
	    	 findViewById(R.id.detail_progressrefresh).setVisibility(View.GONE);
	    	 tShopList = (TextView) findViewById(R.id.productdetail_shoplist);
			 tShopList.setText( Html.fromHtml(result));
	    	 refreshMenuItem.collapseActionView();
			 refreshMenuItem.setActionView(null);
	    }
	}
	static final int CAMERA_RESULT = 0;
	/**
	 * Assigned only in displayAdvertise; the null checks below guard lifecycle calls made before
	 * that.
	 */
	AdView adview;
	/**
	 * Pauses the ad before the activity pauses and resumes it after the activity resumes;
	 * onDestroy releases it when the screen closes.
	 */
	@Override
	protected void onPause() {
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
}
