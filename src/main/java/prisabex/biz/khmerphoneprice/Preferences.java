package prisabex.biz.khmerphoneprice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A preference screen with no content of its own; it only declares two preference key strings as
 * public constants.
 */
public class Preferences extends PreferenceActivity {

	public static final String PREF_REFRESHDATE = "PREF_REFRESHDATE";
	public static final String PREF_BRAND = "PREF_BRAND";

	@Override
	public void onCreate(Bundle icicle){
		
		super.onCreate(icicle);
		
	}
	
	

}
