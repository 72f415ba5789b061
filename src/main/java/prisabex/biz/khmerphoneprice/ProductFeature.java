/*
 * Shows a product's specification list: the name and image come from the launching Intent, and
 * feature rows are fetched as XML for Item_ID and rendered as coloured HTML. Creating the options
 * menu starts the first fetch and the refresh item repeats it; SyncData uses refreshMenuItem to
 * show a progress view and then clear it. A network ad is requested as soon as the layout is set,
 * and the AdView follows the activity's pause, resume and destroy calls.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class ProductFeature extends Activity {
	TextView tFeatureList;
	private MenuItem refreshMenuItem;
	private ActionBar actionBar;
	ImageView tImage;
	ProgressBar processbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetailfeature);
        adview = (AdView) findViewById(R.id.adView);
        // A plain ad request with no local banner alternative, unlike the detail screen.
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        
		TextView tTitle = (TextView) findViewById(R.id.productdetailfeature_title);
		String _ItemName = getIntent().getStringExtra("Item_Name");
		// Item_Name is rendered through fromHtml, as on the detail screen.
		tTitle.setText(Html.fromHtml(_ItemName));
		//Define action bar and show Home button
        actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		String _Link = getIntent().getStringExtra("Item_Link");
		tImage = (ImageView) findViewById(R.id.productdetail_image);
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// Reuses the image address extra that ProductDetail forwards.
		imageLoader.DisplayImage(_Link, tImage);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater menuInflater = getMenuInflater();
	  menuInflater.inflate(R.menu.activity_main_actions, menu);
	  refreshMenuItem = menu.findItem(R.id.action_refresh);
	  // The fetch starts here because SyncData needs refreshMenuItem, which exists only after the
	  // menu is inflated.
	  new SyncData().execute(); 
	  return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
	    case R.id.action_refresh:
	    	// The tapped item becomes the one whose action view shows progress.
	    	refreshMenuItem = item;
	    	// reload the feature list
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
     * Runs the feature fetch off the main thread and returns one HTML string; status and error
     * messages travel in the same string.
     */
    private class SyncData extends AsyncTask<String, Void, String> {
		@Override
	    protected void onPreExecute() {
	    	  // Set a layout with an progress icon
			  findViewById(R.id.detailfeature_progressrefresh).setVisibility(View.VISIBLE);
			  refreshMenuItem.setActionView(R.layout.action_progressbar);
			  refreshMenuItem.expandActionView();
	    }
		@Override    
	    protected String doInBackground(String... params) {  
			String _featurelist = "";
	      try {
	      	if(InternetAccess()){ 
	      		
	      		int _Id = getIntent().getIntExtra("Item_ID", 0);
	      		// The query is the xmlfeature resource plus productid; a missing Item_ID sends 0.
	      		String xmllink = getString(R.string.xmlfeature) + "?productid=" + String.valueOf(_Id) ;
	      		
		      	URL url = new URL(xmllink);
		            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		            	
		            int responseCode = httpConnection.getResponseCode();
		                
		            if(responseCode == HttpURLConnection.HTTP_OK){
		            	InputStream in = httpConnection.getInputStream();
		                
		                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                DocumentBuilder db = dbf.newDocumentBuilder();
		                Document dom = db.parse(in);  
		                
		                Element docEle = dom.getDocumentElement();
		                NodeList nl = docEle.getElementsByTagName("item");
		               
		                if (nl != null && nl.getLength() > 0) {
		                	
		                	for (int i = 0; i < nl.getLength(); i++) {
								Element entry = (Element) nl.item(i);
								// Each item's title is the feature name and its link element is
								// the value; e.g. title "RAM" and link "4GB" become a yellow bold
								// "RAM:", then a white "4GB" and a line break. Both elements must
								// have text, or the general catch returns the exception text.
								Element featurename = (Element) entry
										.getElementsByTagName("title").item(0);
								Element featurevalue = (Element) entry
										.getElementsByTagName("link").item(0);
								_featurelist = _featurelist +
												  "<font color='#fed207'><b>" +
												  featurename.getFirstChild().getNodeValue()+
												  "</b>:</font> <font color='#ffffff'>" +
												  featurevalue.getFirstChild().getNodeValue()+
												  "</font><br/>";
							}//end for
		                }//end if
		                // If no item was appended, _featurelist still holds the original empty
		                // literal, so this check selects a fixed fallback message written as HTML
		                // character references.
		                if(_featurelist == "") _featurelist = "<br/><font color='#ffffff'>&#6018;&#6098;&#6040;&#6070;&#6035; &#6033;&#6071;&#6035;&#6098;&#6035;&#6035;&#6096;&#6041;!</font>";
		            }//end if
		            else{
		            	_featurelist = "Fail connection to server, please try again!"; 
		            }
		      	}
		      	else{
		      		_featurelist = "No Internet Connection!";
	                }
				
	      } catch (MalformedURLException e) {  
	        e.printStackTrace();  
	        _featurelist = "Fail";   
	      } catch (IOException e) {  
	        _featurelist = "Fail";   
	      }   
			catch (ParserConfigurationException e) {  
		        _featurelist = "Fail";    
		      } catch (Exception e) {
					_featurelist = e.toString();
				}
	      return _featurelist; 
		}
		@Override
	    protected void onPostExecute(String result) {
	    	 findViewById(R.id.detailfeature_progressrefresh).setVisibility(View.GONE);
	    	 
	    	 
	    	 tFeatureList = (TextView) findViewById(R.id.productdetail_feature);
			 
			 if(result == ""){
				 tFeatureList.setText( Html.fromHtml("<br/><font color='#ffffff'>No Internet Connection</font>"));
			 }
			 else{
				 // Turns #sup# and #/sup# markers in feature values into small superscript tags
				 // before rendering, as ProductDetail does for notes.
				 String s = result.replaceAll("#sup#","<sup><small>").replaceAll("#/sup#","</small></sup>");
				 tFeatureList.setText( Html.fromHtml(s));
			 }
			 
	    	 refreshMenuItem.collapseActionView();
			 refreshMenuItem.setActionView(null);
	    }
	}
    //Check if connected to internet
	public boolean InternetAccess() {
		// Returns true when any WIFI- or MOBILE-type network reports connected; this is the same
		// check as on the detail screen.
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
	AdView adview;
	/**
	 * Pauses the ad before the activity pauses and resumes it after the activity resumes;
	 * onDestroy releases it.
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
