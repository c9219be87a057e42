/*
 * Shared static helpers for the app's screens: location tracking through one LocationManager and
 * GPSReceiver, cached view animations, connectivity and storage checks, file download and copy,
 * SAX parsing of cached XML into DataHandler, bitmap scaling, package scanning and a cached device
 * hash. Files written by downloadFile go under getPath, and loadMainXML and loadFeeds read them
 * back from there, so a download must come before the parse of the same name. Lazily created
 * singletons live in static fields and are reused by every caller. Location calls come in pairs:
 * getLocationManager registers updates, and stopLocationManager removes them and drops the manager
 * so the next call rebuilds it.
 */
package com.talterel.greekandroidapps.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.talterel.greekandroidapps.Main;
import com.talterel.greekandroidapps.R;
import com.talterel.greekandroidapps.SortAct;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StaticTools {
	/**
	 * Three states: null means the packages have not been scanned yet; hasMarket sets it, and
	 * isInstalledApp resets it to null to force a rescan.
	 */
	private static Boolean hasMarketBolean = null;
	/**
	 * Each entry is a store details link ending in the package name, not a bare package name, so
	 * isInstalledApp only matches arguments in that same link form.
	 */
	private static ArrayList<String> installedApplications = new ArrayList<String>();

	private static GPSReceiver gpsReceiver;
	private static LocationManager locationManager;
	/**
	 * Stays empty until the network provider is found enabled; updates are requested only when its
	 * length exceeds 2.
	 */
	private static String bestProvider = "";
	private static Animation animShow;
	private static Animation animShowSlider;
	private static Animation animEditShow;
	private static Animation animHide;
	private static Animation animHideSlider;
	private static Animation animCycle = null;
	private static Animation fadein;
	private static Animation fadeout;

	public static void Log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void Log(String msg) {
		Log.i("GreekAndroidApps", msg);
	}

	/**
	 * Builds a query-string fragment from GPSReceiver's last fix. Once accuracy is below 400,
	 * updates are stopped. While no fix exists (latitude reads "NULL"), tracking is started, but
	 * this call still returns the "NULL" values.
	 */
	public static String getLatLong(Context ctx) {
		if (GPSReceiver.getAccuracyNumeric() < 400)
			stopLocationManager();

		if (GPSReceiver.getCurrentLat().equals("NULL"))
			getLocationManager(ctx);

		return "&lat=" + GPSReceiver.getCurrentLat() + "&lng="
				+ GPSReceiver.getCurrentLng() + "&acc="
				+ GPSReceiver.getCurrentAcc();
	}

	public static boolean isCoarseEnabled(Context ctx) {
		boolean network_enabled = false;
		// A manager of its own: getLocationManager sets up the shared one with its receiver.
		LocationManager manager = (LocationManager) ctx
				.getSystemService(Activity.LOCATION_SERVICE);

		try {
			network_enabled = manager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return network_enabled;
	}

	/**
	 * Manager and receiver are created only when the field is null, and the provider check runs
	 * only then. Later calls reuse the bestProvider kept in the field and call
	 * requestLocationUpdates again with the same receiver.
	 */
	public static LocationManager getLocationManager(Context act) {
		Log("StartLocationManager");
		boolean network_enabled = false;
		if (locationManager == null) {
			bestProvider = "";
			// Get the location manager
			locationManager = (LocationManager) act
					.getSystemService(Activity.LOCATION_SERVICE);
			gpsReceiver = new GPSReceiver(locationManager);
			try {
				network_enabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}
		}

		if (network_enabled)
			bestProvider = LocationManager.NETWORK_PROVIDER;

		if (bestProvider.length() > 2) {
			try {
				// on the main looper: the links ask for the position from background threads
				locationManager.requestLocationUpdates(bestProvider, 2000, 1,
						gpsReceiver, Looper.getMainLooper());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return locationManager;
	}

	/**
	 * Clearing the field makes the next getLocationManager build a fresh manager and receiver and
	 * repeat the provider check.
	 */
	public static void stopLocationManager() {
		Log("StopLocationManager");
		if (locationManager != null) {
			locationManager.removeUpdates(gpsReceiver);
			locationManager = null;
		}
	}

	/**
	 * Sorts the caller's list in place. act must be a SortAct, because the click handler casts it
	 * to refresh the screen. Positions 0 to 3 pick the name, likes, rating and downloads
	 * comparators, in the order of titles.
	 */
	public static void displaySortMenu(final Activity act,
			final ArrayList<App> items) {
		final CharSequence[] titles = { "όνομα", "αγαπημένο", "βαθμολογία",
				"εγκαταστάσεις" };

		// The dialog has to be built on the UI thread, so this can be called from worker threads;
		// failures while showing it are dropped.
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							act);
					builder.setTitle("ταξινόμηση");
					builder.setItems(titles,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									if (position == 0)
										Collections.sort(items, nameComp);
									else if (position == 1)
										Collections.sort(items, favComp);
									else if (position == 2)
										Collections.sort(items, ratingComp);
									else if (position == 3)
										Collections.sort(items, installsComp);

									((SortAct) act).refreshGUI();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				} catch (final Exception e) {
				}
			}
		});
	}

	/**
	 * transferFrom copies source.size() bytes to destination position 0. Opening the
	 * FileOutputStream truncates any existing file, so no stale tail bytes remain. Both channels
	 * are closed in the finally block even when the copy throws.
	 */
	public static void copyFile(File sourceFile, File destFile)
			throws IOException {
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Only ever scales down, because the factor is capped at 1. Example: a 2000x1000 bitmap with
	 * newWidth 500 and newHeight 500 gives min(0.25, 0.5) = 0.25 and a 500x250 result. The input
	 * is returned unchanged only when both sides are already strictly smaller and there is no
	 * rotation. Note that height comes before width in the parameters.
	 */
	public static final Bitmap getResizedRotatedBitmap(Bitmap bm,
			int newHeight, int newWidth, float rotation) {

		int width = bm.getWidth();
		int height = bm.getHeight();

		if (width < newWidth && height < newHeight && rotation == 0f)
			return bm;

		Matrix matrix = new Matrix();

		// scale here
		float scaleFactor = Math.min(1f, Math.min(((float) newWidth) / width,
				((float) newHeight) / height));
		matrix.postScale(scaleFactor, scaleFactor);

		// rotate here
		if (rotation != 0f) {
			// preRotate puts the rotation before the scale in the matrix. createBitmap then sizes
			// the output to the rotated bounds, so 90 or 270 swaps width and height.
			matrix.preRotate(rotation);
		}

		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * For content URIs the orientation column is read from the media store; for file URIs the EXIF
	 * tag is mapped to degrees. Other schemes, an empty cursor or an EXIF read error all give 0.
	 */
	public static float rotationForImage(Context context, Uri uri) {
		if (uri.getScheme().equals("content")) {
			String[] projection = { Images.ImageColumns.ORIENTATION };
			Cursor c = context.getContentResolver().query(uri, projection,
					null, null, null);
			try {
				if (c.moveToFirst()) {
					return c.getInt(0);
				}
			} finally {
				c.close();
			}
		} else if (uri.getScheme().equals("file")) {
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				return exifOrientationToDegrees(exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL));
			} catch (IOException e) {
				Log.e("", "Error checking exif", e);
			}
		}
		return 0f;
	}

	/**
	 * Only the three plain rotation tags are mapped. NORMAL and the flipped or transposed
	 * orientations all yield 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * True only when an active network exists and is in the CONNECTED state; a network that is
	 * still connecting counts as offline.
	 */
	public static boolean isConnected(Context act) {
		boolean isInternetPresent = false;
		ConnectivityManager systemService = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			android.net.NetworkInfo netInfo = systemService
					.getActiveNetworkInfo();
			if ((netInfo != null)
					&& (netInfo.getState() == NetworkInfo.State.CONNECTED)) {
				isInternetPresent = true;
			}
		} catch (NullPointerException e) {
		}
		return isInternetPresent;
	}

	/**
	 * CLEAR_TOP finishes the activities above an existing Main in the task instead of stacking a
	 * new one on top.
	 */
	public static void goHome(Activity ctx) {
		Intent intent = new Intent(ctx, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	/**
	 * The rotation is loaded once and shared. The view is made visible first because cycleAnimStop
	 * hides it with GONE.
	 */
	public static void cycleAnimStart(Activity act, final ImageView refreshB) {
		if (animCycle == null) {
			animCycle = AnimationUtils.loadAnimation(act, R.anim.rotate);
		}

		act.runOnUiThread(new Runnable() {
			public void run() {
				refreshB.setVisibility(View.VISIBLE);
				refreshB.startAnimation(animCycle);
			}
		});
	}

	public static void cycleAnimStop(Activity act, final ImageView refreshB) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				refreshB.clearAnimation();
				refreshB.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each of these getters loads its animation once, from the first context passed, then hands
	 * the same Animation instance to every caller. Views that start it at the same time therefore
	 * share its timing state.
	 */
	public static Animation getAnimationShow(Activity act) {
		if (animShow == null)
			animShow = AnimationUtils.loadAnimation(act, R.anim.popup_show);
		return animShow;
	}

	public static Animation getAnimationShowSlider(Activity act) {
		if (animShowSlider == null)
			animShowSlider = AnimationUtils.loadAnimation(act, R.anim.slider_show);
		return animShowSlider;
	}

	public static Animation getAnimationHide(Activity act) {
		if (animHide == null)
			animHide = AnimationUtils.loadAnimation(act, R.anim.popup_hide);
		return animHide;
	}

	public static Animation getAnimationHideSlider(Activity act) {
		if (animHideSlider == null)
			animHideSlider = AnimationUtils.loadAnimation(act, R.anim.slider_hide);
		return animHideSlider;
	}

	/**
	 * When offline, a dialog is shown instead. Any failure to start the viewer, such as no
	 * activity handling the URI, is dropped silently.
	 */
	public static void openURL(final Activity ctx, String url) {
		if (isConnected(ctx)) {
			try {
				Uri data = Uri.parse(url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, data);
				ctx.startActivity(browserIntent);
			} catch (Exception e) {
			}
		} else {
			Dialogs.simpleNoInternet(ctx);
		}
	}

	/**
	 * With writable external storage this returns the storage root plus the package name with dots
	 * removed, e.g. "com.talterel.greekandroidapps" becomes "comtalterelgreekandroidapps".
	 * Otherwise it returns the app's private files dir. The result always ends with a separator,
	 * so callers append file names directly.
	 */
	public static String getPath(Context ctx) {
		if (hasStorage(true)) {
			return Environment.getExternalStorageDirectory() + File.separator
					+ ctx.getApplicationInfo().packageName.replaceAll("\\.", "") + File.separator;
		} else {
			return ctx.getFilesDir().getAbsolutePath() + File.separator;
		}
	}

	/**
	 * Fetches the whole body as one string, then writes it UTF-8 encoded, replacing any file of
	 * that name. The boolean is passed straight to InternetFetcher.getData. Any exception,
	 * including one from the fetch, returns false.
	 */
	public static boolean downloadFile(Context context, String url,
			String filename,boolean ecrypted) {
		System.gc();
		try {
			String path = getPath(context);
			Log("Downloading file from url: " + url + " saving it to path: "
					+ path);
			File dir = new File(path);
			// The folder may not exist on first use of external storage. The return value is
			// ignored, since mkdirs also returns false when the folder already exists.
			dir.mkdirs();
			File outputFile = new File(path, filename);
			
			String responce = new InternetFetcher().getData(url,ecrypted);

			DataOutputStream fos = new DataOutputStream(
					new FileOutputStream(outputFile));
			try {
				fos.write(responce.getBytes("UTF-8"));
				fos.flush();
			} finally {
				fos.close();
			}

			Log("Downloaded! " + url + " saved to path: " + path);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Parses init.xml from getPath with InitXMLParser. The finally block runs even when parsing
	 * fails, so DataHandler still receives whatever the handler collected and a hash is saved.
	 * Returns false only when the file is missing or parser creation or parsing throws.
	 */
	public static boolean loadMainXML(Context ctx) {
		InputStream instream = null;
		try {
			instream = new FileInputStream(getPath(ctx) + "init.xml");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return false;
		}

		if (instream != null) {
			InitXMLParser nparser = new InitXMLParser();
			SAXParser sp = null;
			XMLReader xr = null;

			try {
				// sp and xr are always null at this point, so both are always created here.
				if (sp == null)
					sp = spf.newSAXParser();
				if (xr == null)
					xr = sp.getXMLReader();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}

			try {

				xr.setContentHandler(nparser);
				xr.parse(new InputSource(instream));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// The parsed data is handed to DataHandler before the hash is saved from
				// DataHandler.getInitXML.
				DataHandler.setInitXML(nparser.getData());
				DataHandler.saveLastHash(ctx, DataHandler.getInitXML(ctx)
						.getHashCode());
				try {
					instream.close();
				} catch (IOException e) {
				}

				Log("DONE WITH XML PARSING");
			}
		}

		return true;
	}

	/**
	 * MOUNTED always counts as available. A read-only mount counts only when requireWriteAccess is
	 * false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * One shared factory; every loader creates its own parser and reader from it.
	 */
	private static SAXParserFactory spf = SAXParserFactory.newInstance();

	/**
	 * Created on the first downloadImage call with the context given then, and reused afterwards.
	 */
	private static ImageLoader imageLoader;

	public static void downloadImage(Context ctx, String url, ImageView imageview) {
		if (imageLoader == null)
			imageLoader = new ImageLoader(ctx);

		imageLoader.DisplayImage(url, imageview);
	}
	
	/**
	 * True for any active network whose type name is "mobile", whatever its generation.
	 */
	public final static boolean isOn3G(Context ctx) {
		final ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo net_info = manager.getActiveNetworkInfo();
			if(net_info != null && net_info.getTypeName().toLowerCase().equals("mobile")){
				return true;
			}
		
		return false;
	}
	
	/**
	 * Parses rss1.xml, then rss2.xml, with the same XMLReader and a fresh RSSParser for each, into
	 * feeds1 and feeds2. It then merges both into feedsALL, newest first. If the second file is
	 * missing or fails, false is returned after feeds1 has already been replaced, and feedsALL
	 * keeps its earlier contents.
	 */
	public static final boolean loadFeeds(Context ctx) {
		Log("Loading feeds");
		
		RSSParser pListParser = new RSSParser();
		InputStream instream = null;

		try {
			instream = new FileInputStream(getPath(ctx) + "rss1.xml");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return false;
		}

		SAXParser sp = null;
		XMLReader xr = null;

		if (instream != null) {
			try {
				if (sp == null)
					sp = spf.newSAXParser();
				if (xr == null)
					xr = sp.getXMLReader();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}

			try {
				xr.setContentHandler(pListParser);
				xr.parse(new InputSource(instream));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs even on a parse failure, so feeds1 holds whatever part of the list was
				// parsed.
				DataHandler.feeds1 = pListParser.getRssList();
				try {
					instream.close();
				} catch (IOException e) {
				}
				Log("", "DONE WITH XML1 PARSING");
			}
		}
		
		pListParser = new RSSParser();
		
		try {
			instream = new FileInputStream(getPath(ctx) + "rss2.xml");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return false;
		}
		
		if (instream != null) {
			try {

				// Reuses the reader from the first pass; only the content handler is swapped.
				xr.setContentHandler(pListParser);
				xr.parse(new InputSource(instream));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				DataHandler.feeds2 = pListParser.getRssList();
				try {
					instream.close();
				} catch (IOException e) {
				}
				Log("", "DONE WITH XML2 PARSING");
			}
		}
		
		
		int size = DataHandler.feeds1.size() + DataHandler.feeds2.size();
		// Capacity fits both lists exactly. feeds1 items go in first, and since Collections.sort
		// is stable, items with equal dates keep that order.
		DataHandler.feedsALL = new ArrayList<RssModel>(size);
		
		for(RssModel rss : DataHandler.feeds1){
			DataHandler.feedsALL.add(rss);
		}
		
		for(RssModel rss : DataHandler.feeds2){
			DataHandler.feedsALL.add(rss);
		}
		
		// newest first
		final SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		// Both dates are parsed on every comparison. If either date fails to parse, the pair
		// compares as equal and keeps its merged order.
		Collections.sort(DataHandler.feedsALL, new Comparator<RssModel>() {
		        public int compare(RssModel m1, RssModel m2) {
		        	try {
						return formatter.parse(m2.getPubDateORIGINAL()).compareTo(formatter.parse(m1.getPubDateORIGINAL()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
		            return 0;
		        }
		    });
		
		return true;
	}
	
	/**
	 * Fetches the featured XML as a string and parses it in memory with its own factory. Any
	 * failure returns null, so callers must check for it.
	 */
	public static final FeaturedModel getFeatured(Context ctx) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			FeaturedModelParser pListParser = new FeaturedModelParser();
			xr.setContentHandler(pListParser);

			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(
					new InternetFetcher().getFeatured(ctx)));

			xr.parse(inStream);

			return pListParser.getFeatured();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Animation getFadeIn(Context ctx) {
		if(fadein == null){
			fadein = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		}
		
		return fadein;
	}
	
	public static Animation getFadeOut(Context ctx) {
		if(fadeout == null){
			fadeout = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
		}
		
		return fadeout;
	}

	/**
	 * hasMarket clears the list on every call but refills it only when the flag is null. So after
	 * any later hasMarket call the list is empty, and this check resets the flag to force a full
	 * rescan.
	 */
	public static boolean isInstalledApp(Context ctx,String packageName) {
		if(installedApplications == null || installedApplications.size() == 0){
			hasMarketBolean = null;
			hasMarket(ctx);
		}
		
		return installedApplications.contains(packageName);
	}
	
	/**
	 * Scans the installed packages once, storing each as a store link. The flag is set true when
	 * the store package carries either of the two labels checked.
	 */
	public static boolean hasMarket(Context ctx) {
		
		if( installedApplications == null){
			installedApplications = new ArrayList<String>();
		}
		installedApplications.clear();
		
		if(hasMarketBolean == null){
			PackageManager pm = ctx.getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);

			hasMarketBolean = false;
			
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
	
				installedApplications.add("https://market.android.com/details?id=" + p.packageName);
	
	            String appLabel = p.applicationInfo.loadLabel(pm).toString();
	
	            if(p.packageName.equals("com.android.vending") && (appLabel.equals("Market") || appLabel.equals("Google Play Store"))){
	            	hasMarketBolean = true;
	            }
	        }
			
			if(hasMarketBolean){
				Log("Market found!");
			}else{
				Log("Market NOT found!");
			}
		}
		
		return hasMarketBolean;
	}
	
	

	/**
	 * Animation for edit showup
	 */
	public static Animation getAnimationEditShow(Context ctx) {
		if (animEditShow == null)
			animEditShow = AnimationUtils.loadAnimation(ctx,
					R.anim.edit_show);

		return animEditShow;
	}
	
	/**
	 * Ascending by name, ignoring case.
	 */
	static final Comparator<App> nameComp = new Comparator<App>() {
		@Override
		public int compare(App lhs, App rhs) {
			return lhs.getN().compareToIgnoreCase(rhs.getN());
		}
	};

	/**
	 * Descending by like count. Values that fail to parse count as 0, so "12" sorts before "abc".
	 */
	static final Comparator<App> favComp = new Comparator<App>() {
		@Override
		public int compare(App lhs, App rhs) {
			Integer index0 = 0;
			try {
				index0 = Integer.parseInt(lhs.getLikes());
			} catch (Exception e) {
			}
			Integer index1 = 0;
			try {
				index1 = Integer.parseInt(rhs.getLikes());
			} catch (Exception e) {
			}
			return index1.compareTo(index0);
		}
	};

	/**
	 * Descending by rating. A value such as "4.5" fails Integer.parseInt and sorts as 0.
	 */
	static final Comparator<App> ratingComp = new Comparator<App>() {
		@Override
		public int compare(App lhs, App rhs) {
			Integer index0 = 0;
			try {
				index0 = Integer.parseInt(lhs.getRating());
			} catch (Exception e) {
			}
			Integer index1 = 0;
			try {
				index1 = Integer.parseInt(rhs.getRating());
			} catch (Exception e) {
			}
			return index1.compareTo(index0);
		}
	};

	/**
	 * Descending by downloads. A count with separators, such as "1,000", fails to parse and sorts
	 * as 0.
	 */
	static final Comparator<App> installsComp = new Comparator<App>() {
		@Override
		public int compare(App lhs, App rhs) {
			Integer index0 = 0;
			try {
				index0 = Integer.parseInt(lhs.getDownloads());
			} catch (Exception e) {
			}
			Integer index1 = 0;
			try {
				index1 = Integer.parseInt(rhs.getDownloads());
			} catch (Exception e) {
			}
			return index1.compareTo(index0);
		}
	};
	
	
	
	/**
	 * Subject and message are URL-encoded with the platform default encoding and sent as query
	 * parameters; the response is ignored.
	 */
	public static void SendEmail(String subject,String message) {
		new InternetFetcher().getData("http://www.mail-relay.example/sendliam.php?subject="+URLEncoder.encode(subject)+"&message="+URLEncoder.encode(message),false);
	}
	

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, two digits per byte, so
	 * always 32 characters. For example, byte 0x0A gives "a", which is padded to "0a". Returns an
	 * empty string only if MD5 is unavailable.
	 */
	public final static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	
	/**
	 * The package name is the text after the first "?id=". If that marker is missing, indexOf
	 * gives -1, so substring starts at index 3 ("abcdef" yields "def"). On an exception the error
	 * is reported and "" is returned. A response containing "notfound" is reported along with the
	 * device id.
	 */
	public static String getAPKLinkFromMarketUrl(Context ctx, String url){// url is a market link ending in ?id=<package name>
		String result = "";
		String apkname = "";
		try {
			int index = url.indexOf("?id=") + 4;
			apkname = url.substring(index, url.length());
			//send apkname to server and get Links!
			result = (new InternetFetcher()).getData("http://apk-links.example/getapks/getFromPackage.php?apkname="+apkname,false);
		} catch (Exception e) {
			e.printStackTrace();
			SendEmail("error on getAPKLink",e.getMessage()+" "+e.getStackTrace().toString()+" "+apkname+" "+result+" "+url);
		}
		
		if(result.contains("notfound")){
			SendEmail("NOTFOUND on getAPKLink",url+" "+apkname+" "+result+" userid:"+getUniqueID(ctx));
		}
		
		Log("got from getapks: "+result);
		
		return result;
	}

	
	private static String UniqueID = null;
	
	/**
	 * The result is cached in UniqueID after the first call. It concatenates the WLAN MAC, a short
	 * id, and the Android ID, hashes them with MD5 and hex-encodes the digest. Any part that
	 * throws stays empty.
	 */
	public static String getUniqueID(Context ctx) {
		String m_szUniqueID; 
		
		if(UniqueID != null && UniqueID.length() > 0){
			return UniqueID;
		}
		
		String m_szDevIDShort = "";
	    String m_szLongID = "";
	    String m_szAndroidID = "";
	    String m_szWLANMAC = "";
	    
	    try{
	    	// "35" followed by each build field's length mod 10; for example, a field of length 13
	    	// contributes 3.
	    	m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10) ; //"35" followed by 13 digits
	    }catch (Exception e) {
			e.printStackTrace();
		}
	    
	    try{
	    	m_szAndroidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    }catch (Exception e) {
			e.printStackTrace();
		}
	    
	    try{
		    WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		    m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
	    }catch (Exception e) {
			e.printStackTrace();
		}
	    
	    m_szLongID = m_szWLANMAC + m_szDevIDShort + m_szAndroidID;
	    MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
	    m.update(m_szLongID.getBytes(),0,m_szLongID.length());
	    byte p_md5Data[] = m.digest();

	    m_szUniqueID = new String();
	    for (int i=0;i<p_md5Data.length;i++) {
	        int b =  (0xFF & p_md5Data[i]);
	        // if it is a single digit, make sure it have 0 in front (proper padding) 
	        if (b <= 0xF) 
	            m_szUniqueID+="0"; 
	        // add number to string 
	        m_szUniqueID+=Integer.toHexString(b); 
	    }
	    
	    UniqueID = m_szUniqueID;
	    
	    return m_szUniqueID; 
	}
}
