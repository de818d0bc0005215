/*
 * Static helpers for an image screen: mapping seek-bar progress to a radius and back, dp and
 * memory-based sizing, EXIF rotation, file copying and deletion, and sharing images. getShareUri
 * calls copyToTempFile, which picks the copy's extension with getFileExtension and isImageFile,
 * places it with getFileInAppDir through getOrCreateDir and getDir under the app's files dir, and
 * fills it with copyFile. shareImage then sends such a uri. calcSampleSize and calcThumbSize size
 * images from getAvailableMemory and the screen width. No state is kept; every member is static.
 */
package app.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import formats.SupportedFormats;
import hairstyes.color.changer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImageUtils {


	/**
	 * Maps progress to a radius at a quarter per step, clamped to 0..25; for example, 60 gives
	 * 15.0 and 120 gives 30, which is clamped to 25.
	 */
	public static float radiusFromProgress(int progress){
		float radius = (float)progress / 4.0f;

		if (radius > 25.0f) radius = 25.0f;
		if (radius < 0.0f) radius = 0.0f;

		return radius;
	}

	/**
	 * Inverse of radiusFromProgress over 0..25: radius 10 gives 40, and anything at or above 25
	 * gives 100.
	 */
	public static int progressFromRadius(int radius) {
		if (radius >= 25) {
			return 100;
		} else if (radius <= 0) {
			return 0;
		}
		return radius * 4;
	}

	public static void tintSeekBar(Context context, SeekBar seekBar) {

		seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
		// The thumb is tinted only from API 16 on; older devices get only the progress drawable
		// tinted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			seekBar.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
		}
	}


	static public float dpToPx(float dp, Context context){
		// densityDpi / 160 is the pixel scale factor, so at 480 dpi, 16 dp becomes 48 px.
		float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		return px;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; the inner finally closes
				// the output before the outer one closes the input, even if a write throws.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	static public boolean isImageFile(String fileExt) {
		String[] ext = {"png", "jpg", "jpeg", "gif", "bmp"};

		for (int i = 0; i < ext.length; i++) {
			// This is a suffix match on the lowercased input, so "JPG" and "jpg" both pass.
			if (fileExt.toLowerCase().endsWith(ext[i])){
				return true;
			}
		}

		return false;
	}

	/**
	 * Read the orientation by parsing file
	 */
	public static int readExifOrientation(String path) throws IOException {

		// Read EXIF Data
		int orientation;
		InputStream fis = new FileInputStream(path);
		try {
			ExifInterface exif;
			// Above API 23 the EXIF data is read from the open stream; otherwise it is read by
			// path, and the stream is still closed in finally. A missing tag reads as
			// ORIENTATION_NORMAL.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				exif = new ExifInterface(fis);
			} else {
				exif = new ExifInterface(path);
			}
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} finally {
			fis.close();
		}
		return orientation;
	}

	/**
	 * Always reports the file as supported; the file type is not checked.
	 */
	public static boolean isSupportedImage(String filename) {
		SupportedFormats ext = SupportedFormats.INSTANCE;
		return true;
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.equals("");
	}

	public static boolean endsWithKnownExtension(String filename) {

		// Matches lowercased suffixes against SupportedFormats.KNOWN_EXTENSIONS.
		String[] knownExtensions = SupportedFormats.KNOWN_EXTENSIONS;
		for (int i = 0; i < knownExtensions.length; i++) {
			if (filename.toLowerCase().endsWith(knownExtensions[i])) {
				return true;
			}
		}

		return false;
	}

	static public File copyToTempFile(File file, Context context) {
		String fileExt = getFileExtension(file.getName());

		File tmp_file = null;
		// Non-image extensions fall back to jpg. Every call reuses the same fixed name in the
		// files dir root, so each copy overwrites the previous one.
		if (isImageFile(fileExt)) {
			tmp_file = getFileInAppDir("tmppic1412" + "."	+ fileExt, context, "", "");
		} else {
			tmp_file = getFileInAppDir("tmppic1412" + "."	+ "jpg", context, "", "");
		}

		try {
			copyFile(file, tmp_file);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy returns null, and getShareUri then returns null too.
			return null;
		}

		return tmp_file;
	}

	static public Bitmap correctOrientation(Bitmap bitmap, String path_for_exif, int orientation) {
		Bitmap src;

		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				src = rotateBitmap(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				src = rotateBitmap(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				src = rotateBitmap(bitmap, 270);
				break;
			// Only the three plain rotations are handled; normal, flipped and transposed
			// orientations return the input bitmap unchanged.
			default:
				return bitmap;
		}

		return src;
	}

	public static Bitmap rotateBitmap(Bitmap src, int angle) {
		Matrix matrix = new Matrix();
		if (angle == 90)
			matrix.postRotate(90);
		else if (angle == 180)
			matrix.postRotate(180);
		else if (angle == 270)
			matrix.postRotate(270);

		// For angle 0 the input is returned as is. Any other angle outside 90/180/270 leaves the
		// matrix as identity but still creates a new filtered bitmap.
		if (angle == 0) return src;

		src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

		return src;
	}

	////////////////////////////////////////////////////////////

	public static double getAvailableMemory() {

		// Max heap minus used heap minus native heap allocation, in bytes; the result can be
		// negative.
		double availableMegs = ((double)Runtime.getRuntime().maxMemory()) - ((double)Runtime.getRuntime().totalMemory() - (double)Runtime.getRuntime().freeMemory()) - ((double)Debug.getNativeHeapAllocatedSize());

		return availableMegs;    }

	public static int computeSizeDivisor(int images, float screen_width) {
		// Screen width divided by the square root of the image count, so 4 images on a 1080 px
		// screen give 540.
		return (int)(screen_width / Math.sqrt((double) images));
	}

	public static int calcSampleSize(Context context, int images, float screen_width) {
		float bpp;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			bpp= 160;
		} else
			bpp= 30;

		// A negative available memory makes sqrt return NaN, which casts to 0 and takes the
		// fallback. For example, 120,000,000 bytes with 4 images at 30 gives sqrt(1,000,000) =
		// 1000, and the min below then caps it at 540 for a 1080 px screen.
		int sof = (int)Math.sqrt((getAvailableMemory()) /(images*bpp));
		if (sof <= 0) sof = computeSizeDivisor(images, screen_width);

		sof = Math.min(sof, computeSizeDivisor(images, screen_width));

		return sof;
	}

	public static int calcThumbSize(Context context, float screen_width) {
		float bpp;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			bpp= 160;
		} else
			bpp = 30;
		// As calcSampleSize with one image: sqrt of available bytes over bpp, falling back to and
		// capped at the screen width.
		int sof = (int)Math.sqrt((getAvailableMemory()) / (bpp));
		if (sof <= 0) sof = (int)screen_width;

		sof = (int)Math.min(sof, screen_width);

		return sof;
	}

	/**
	 * Get the files path inside the application's data directory
	 * @param context Context
	 * @return The data dir followed by "/files", or null if it cannot be read
	 */
	public static String getDataDirPath(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Used only when getFilesDir returns null, to rebuild the same location from the
			// package data dir.
			return pi.applicationInfo.dataDir + "/files";
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * This obtains a dir below the application's files dir, creating it if it does not exist.
	 * @param context Context
	 * @param targetSubdir Relative subdir path, must start with '/' (e.g. "/SharedImages"). Do not postfix the path with '/' (e.g. use "/SharedImages" instead of "/SharedImages/").
	 * @param prefixDir Path appended after targetSubdir
	 * @return The dir, or null if no base dir is available
	 */
	public static File getOrCreateDir(Context context, String targetSubdir, String prefixDir) {
		return getDir(context, targetSubdir, prefixDir, true);
	}

	public static File getDir(Context context, String targetSubdir, String prefixDir, boolean create) {
		if (context == null)
			return null;

		File baseDir = context.getFilesDir();
		if (baseDir == null) {
			final String basePath = getDataDirPath(context); // PackageInfo.dataDir (getDataDirPath(context))
			if (basePath == null)
				return null;

			// Paths are joined by string concatenation, so targetSubdir needs its leading '/'.
			// This fallback branch creates only the last directory level, while the branch below
			// uses mkdirs.
			File externalDir = new File(basePath + targetSubdir + prefixDir);
			if (create == true && !externalDir.exists())
				externalDir.mkdir();

			return externalDir;
		}
		File externalDir = new File(baseDir.getAbsolutePath() + targetSubdir + prefixDir);
		// With create false nothing is checked or created; the File may not exist.
		if (create == true && !externalDir.exists())
			externalDir.mkdirs();

		return externalDir;
	}

	public static File getFileInAppDir(String name, Context context, String targetSubdir, String prefixDir) {
		if (context == null)
			return null;

		File baseDir = ImageUtils.getOrCreateDir(context, targetSubdir, prefixDir);
		if (baseDir == null)
			return null;

		File file = new File(baseDir, name);

		return file;

	}

	public static String getFileExtension(String inputString) {
		String fileExtension = "";
		int i = inputString.lastIndexOf('.');
		// Takes text after the last dot: "a.b.png" gives "png", and a leading dot as in ".hidden"
		// or no dot gives "".
		if (i > 0) {
			fileExtension = inputString.substring(i+1);
		}

		return fileExtension;
	}

	/**
	 * On Android N and later (unless useFileUri is set) the file is copied to a temp file
	 * and shared through the app's FileProvider; otherwise a file:// uri is returned.
	 */
	public static Uri getShareUri(Context context, File file, boolean useFileUri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !useFileUri) {
			// The FileProvider authority is the application package name plus ".provider", which
			// must match the provider declared for the app.
			File shareFile = !file.getName().equals("tmppic141218.jpg") ? copyToTempFile(file, context) : file;
			if (shareFile == null)
				return null;
			return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
		}
		return Uri.fromFile(file);
	}

	public static boolean isNetworkAvailable(Context context) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If there is no active network, the call throws and the catch reports false.
			return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception ex) {
			return false;
		}
	}

	public static void deleteRecursive(String filename) {

		File fileOrDirectory = new File(filename);

		// Children are deleted first, because File.delete fails on a non-empty directory.
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child.getAbsolutePath());

			fileOrDirectory.delete();
		}
	}

	public static void startActivityChecked(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		// A null intent is ignored; otherwise the context starts it directly.
		if (intent == null)
			return;

		context.startActivity(intent);
	}

	public static void doNothing(Context context) {
	}

	public static void applyTabFont(TabLayout tabLayout, Context context) {
		if (context == null) return;

		// Assumes the TabLayout's first child is a ViewGroup with one ViewGroup per tab; each
		// TextView in a tab gets the asset font, loaded again per view, and mixed case.
		ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildsCount = vgTab.getChildCount ();
			for (int i = 0; i < tabChildsCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);
				if (tabViewChild instanceof TextView) {
					TextView tv =((TextView)tabViewChild);
					tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Hornbill-Personal-Regular.otf"));
					tv.setAllCaps(false);
				}
			}
		}
	}

	public static Bitmap scaleTo500(Bitmap bitmap) {
		final float TARGET_SIZE = 500.0f;

		// Scales width to exactly 500 and height in proportion, upscaling small images too:
		// 1000x750 becomes 500x375, without filtering.
		float aspectRatio = TARGET_SIZE / bitmap.getWidth();
		int width = (int) (bitmap.getWidth() * aspectRatio);
		int height = (int) (bitmap.getHeight() * aspectRatio);

		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	public static Bitmap scaleTo1500(Bitmap bitmap) {
		final float TARGET_SIZE = 1500.0f;

		// Same as scaleTo500 with a width of 1500: 3000x2000 becomes 1500x1000.
		float aspectRatio = TARGET_SIZE / bitmap.getWidth();
		int width = (int) (bitmap.getWidth() * aspectRatio);
		int height = (int) (bitmap.getHeight() * aspectRatio);

		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	public static boolean hasNoImages(File file) {

		for (String fileName : file.list()) {
			// Compares exact lowercase extensions, so "A.PNG" does not count as an image.
			if (getFileExtension(fileName).equals("png") || getFileExtension(fileName).equals("jpg")) {
				return false;
			}
		}
		return true;
	}

	public static int calcSpanCount(Context context, float itemWidth) {
		// Screen width minus the item size and margin, divided by itemWidth and truncated: 1080 -
		// 100 - 20 = 960 over 200 gives 4.
		float totalHorizontalSpace = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.item_color_size) - context.getResources().getDimension(R.dimen.item_color_margin);
		int spanCount = (int)(totalHorizontalSpace / itemWidth);
		return spanCount;
	}

	public static void shareImage(final Context context, String caption, final Uri uri) {
		if (context == null || uri == null) {
			return;
		}

		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			boolean startedCommonApp = false;

			// If an activity whose class name contains the composer name is found, the intent
			// targets it directly; otherwise a chooser is shown.
			List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo ri : resInfos) {
				if (ri.activityInfo.name.contains("twitter.composer.ComposerActivity")) {
					shareIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
					startedCommonApp = true;
					break;
				}
			}

			Intent sendIntent = (startedCommonApp) ? shareIntent : Intent.createChooser(shareIntent, "Choose one");

			startActivityChecked(context, sendIntent);
		} catch (Exception e) {
			// Any exception while resolving or starting shows a long centered toast with half the
			// default offsets.
			Toast toast = Toast.makeText(context, context.getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}
}
