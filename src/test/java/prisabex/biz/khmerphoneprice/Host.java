/*
 * Shared set-up for the tests and the start class. It runs the price server and renames the
 * emulated networks so MainActivity.InternetAccess judges them as it would on a device. It also
 * drives the main looper while waiting for background work. online or offline must be called
 * before startMain, because the sync begins as soon as the activity's menu is created.
 */
package prisabex.biz.khmerphoneprice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import priceserver.PriceServer;

/** The host's part for tests and the start: the stand-in server, the network as a device has it, waiting for tasks. */
class Host {

	// Starts the price server and gives the networks the type names a device gives
	static void online() throws Exception {
		PriceServer.start(Paths.get("stubs/server"));
		// InternetAccess matches the type names WIFI and MOBILE, so each network gets one of those
		// names according to its type.
		for (NetworkInfo ni : networks())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	static void offline() throws Exception {
		// online runs first so the server is up and the names are set. Every network is then
		// disconnected, which makes InternetAccess return false.
		online();
		for (NetworkInfo ni : networks())
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	private static NetworkInfo[] networks() {
		Context context = RuntimeEnvironment.getApplication();
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
	}

	// Starts the product list as the launcher does and waits for its first sync
	static MainActivity startMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.main_progressrefresh).getVisibility() == View.GONE);
		return main;
	}

	// Taps the row of the named product and gives the intent it starts
	static Intent openRow(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Every row with that name is clicked; when none matches, no activity is started and the
		// result is null.
		for (int i = 0; i < list.getCount(); i++)
			if (((clsItem) list.getItemAtPosition(i)).getProductName().equals(name))
				list.performItemClick(null, i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	// Runs the main looper until done holds, for at most 10 seconds
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the work posted to the main thread, such as ImageLoader's bitmap posts
			// and sync results; the sleep gives background threads time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
