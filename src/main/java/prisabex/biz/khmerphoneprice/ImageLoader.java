/*
 * Shows a downloaded picture in an ImageView. DisplayImage tags the view with the URL and sets the
 * placeholder at once. A shared pool then runs getBitmap, and the result is posted back to the
 * main thread. There it is set only if the view still carries that URL, so a failed download
 * leaves the placeholder.
 */
package prisabex.biz.khmerphoneprice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the server into image views: the download and the decoding run off the
 * main thread, the bitmap is set on it. Until then, and when the URL is bad or fails, the view
 * shows the placeholder.
 */
public class ImageLoader {

	/**
	 * Static, so every loader shares these three threads; a fourth request waits until one is
	 * free.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	// fullsize 1 asks for the picture as it is, which both forms show
	public void DisplayImage(final String url, final ImageView imageView, final int fullsize) {
		// The tag is set before the work is queued, so the posted check compares against the
		// latest request made for this view.
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.noimage);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						// a later DisplayImage on the same view wins
						if (bitmap != null && url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	// Downloads and decodes the picture; null on failure
	private static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
