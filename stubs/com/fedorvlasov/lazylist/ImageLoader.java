package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside lazy image loader: downloads a picture off the UI thread, keeps it in
 * a file cache and in memory, and sets it on the view on the UI thread, unless the view has been
 * given another address meanwhile.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> memory = new ConcurrentHashMap<String, Bitmap>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "LazyList");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		views.put(imageView, url);
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// While the download runs, the view keeps whatever it showed before, unlike the library's
		// loader, which first sets its placeholder image.
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memory.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			// This decodes the file at full size, unlike the library's loader, which samples the
			// bitmap down to a small required size first.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	public void clearCache() {
		memory.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
