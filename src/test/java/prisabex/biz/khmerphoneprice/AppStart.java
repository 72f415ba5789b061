/*
 * Starts the price server and MainActivity as a device would and waits for the first sync. It
 * prints the app name, the selected brand and one line per product, then saves the drawn screen as
 * target/main.png. Rows are built fresh through the adapter's getView, so every product is
 * printed, including rows scrolled out of view.
 */
package prisabex.biz.khmerphoneprice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host (README's start command, not one of the tests): starts the stand-in
 * price server and MainActivity, waits for the sync, prints what the screen shows and saves a
 * picture of it as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.online();
		MainActivity main = Host.startMain();

		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		System.out.println("Brand: " + ((TextView) ((Spinner) main.findViewById(R.id.main_brand)).getSelectedView()).getText());
		ListView list = (ListView) main.findViewById(R.id.main_list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.row_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.row_price)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.row_detail)).getText() + " | like: "
					+ (((clsItem) list.getItemAtPosition(i)).getLike() == 1 ? "yes" : "no"));
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the native graphics mode set on the
		// class is what makes draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist there; the
		// quality value does not change a PNG, which is lossless.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/main.png");
	}
}
