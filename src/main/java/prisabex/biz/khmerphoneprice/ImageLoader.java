package prisabex.biz.khmerphoneprice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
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

	// The two-argument DisplayImage shows a copy no larger than this on its longer side.
	static final int SMALL_SIZE = 400;

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	// fullsize 1: the picture as it is; otherwise a smaller copy
	public void DisplayImage(final String url, final ImageView imageView, final int fullsize) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.noimage);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, fullsize == 1 ? 0 : SMALL_SIZE);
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

	// Downloads and decodes the picture, scaled down to at most maxSize when maxSize > 0; null on failure.
	static Bitmap getBitmap(String url, int maxSize) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			in.close();
			byte[] data = bytes.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int scale = 1;
			while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / scale > maxSize)
				scale *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
