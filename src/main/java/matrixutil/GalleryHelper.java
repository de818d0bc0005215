package matrixutil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import app.ads.DebugLog;
import hairstyes.color.changer.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery integration utilities.
 * Provides methods for picking images from the device gallery,
 * handling EXIF orientation, and managing intents for image selection.
 *
 * @see GalleryHelper#loadScaledBitmap(String, int, int) for loading and scaling bitmaps
 * @see GalleryHelper#createPickImageIntent(Context) for creating gallery picker intent
 */
public class GalleryHelper {

    /**
     * Load and scale bitmap from file path with EXIF orientation correction.
     * Downsamples during decode to minimize memory usage and applies EXIF rotation.
     *
     * @param path      File path to the image
     * @param orientation EXIF orientation value (from ExifInterface.getAttributeInt)
     * @param maxSize   Maximum dimension for the output bitmap
     * @return Scaled and rotated bitmap, or null if loading fails
     */
    public static Bitmap loadScaledBitmap(String path, int orientation, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int sampleSize = calculateInSampleSize(options, maxSize, maxSize);
        decodeOptions.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        Bitmap rawBitmap = BitmapFactory.decodeFile(path, decodeOptions);
        if (rawBitmap == null) return null;

        // Apply EXIF orientation correction using shared helper
        Bitmap rotated = applyExifOrientation(rawBitmap, orientation);

        // Ensure ARGB_8888 for old Android versions
        if (rotated != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Bitmap argb = rotated.copy(Bitmap.Config.ARGB_8888, false);
            if (rotated != argb) rotated.recycle();
            rotated = argb;
        }
        return rotated;
    }

    /**
     * Load bitmap from URI with manual rotation and scaling.
     * Uses ParcelFileDescriptor for URI loading and applies rotation.
     *
     * @param context  Context for ContentResolver
     * @param uri      URI of the image to load
     * @param rotation Rotation angle in degrees
     * @param maxSize  Maximum dimension for the output bitmap
     * @return Scaled and rotated bitmap, or null if loading fails
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, float rotation, int maxSize) {
        ParcelFileDescriptor descriptor;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = descriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            int sampleSize = calculateInSampleSize(options, maxSize, maxSize);
            decodeOptions.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
            descriptor.close();
            return bitmap == null ? null : rotateBitmap(bitmap, rotation);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Rotate a bitmap by the specified degrees.
     * If degrees is 0, returns the original bitmap without creating a copy.
     * Otherwise, creates a new rotated bitmap and recycles the original.
     *
     * @param bitmap  The bitmap to rotate
     * @param degrees The rotation angle in degrees (clockwise)
     * @return Rotated bitmap, or original if degrees == 0
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Recycle original bitmap if we created a new one (rotation was applied)
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }


    public static Intent createPickImageIntent(Context context) {
        List<Intent> intentList = new ArrayList<>();

        // --- Step 1: Try ACTION_PICK ---
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentList = addTargetedIntents(context, intentList, pickIntent);

        // --- Step 2: If empty, try ACTION_GET_CONTENT ---
        if (intentList.size() <= 0) {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentList = addTargetedIntents(context, intentList, getContentIntent);
        }

        // --- Step 3: Build chooser ---
        Intent chooserIntent = null;
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(
                    intentList.remove(intentList.size() - 1),
                    "Please Select Photo");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new Parcelable[intentList.size()]));
        }
        return chooserIntent;
    }


    public static final List<Intent> addTargetedIntents(Context context, List<Intent> intentList, Intent originalIntent) {
        PackageManager packageManager = context.getPackageManager();
        // Queries apps that can handle the original intent (e.g., ACTION_PICK)
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(originalIntent, 0);
        
        for (ResolveInfo resInfo : resolveInfo) {
            // Create and set package name for each targeted intent
            String packageName = resInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(originalIntent);
            targetIntent.setPackage(packageName);
            intentList.add(targetIntent);
        }
        return intentList;
    }



    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int widthRatio = Math.round((float) width / (float) reqWidth);
        int heightRatio = Math.round((float) height / (float) reqHeight);
        return widthRatio > heightRatio ? widthRatio : heightRatio;
    }


    public static void startImagePicker(Activity activity, int requestCode, String noAppError) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = createPickImageIntent(activity);
            } else {
                // Fallback for pre-Android 10
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, "Please Select Photo");
            }

            activity.startActivityForResult(intent, requestCode);

        } catch (Exception e) {

            Toast.makeText(activity, activity.getString(R.string.no_gallery_app_error), Toast.LENGTH_LONG).show();
        }
    }



    public static String getIntentDataString(Intent data) {
        Uri dataToOpen = null;
        if (data.getData() != null) {
            dataToOpen = data.getData();
        }
        return dataToOpen.toString();
    }

    public static int readOrientation(Context context, Uri selectedImage) {
        int result = 0;
        String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(selectedImage, columns, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            } else {
                result = -1;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Map EXIF orientation value to rotation and apply via {@link #rotateBitmap}.
     * For any orientation other than these three rotations, returns the bitmap unchanged.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap, int orientation) {
        float degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180f; break;
            case ExifInterface.ORIENTATION_ROTATE_90:  degrees = 90f;  break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270f; break;
            default: return bitmap;
        }
        return rotateBitmap(bitmap, degrees);
    }

    /**
     * Saves a bitmap directly to the device's gallery in a specific sub-folder.
     *
     * @param context     The application context.
     * @param bitmap      The bitmap to save.
     * @param displayName The name for the saved image file (e.g., "my_image.png").
     * @param folderName  The sub-folder path under the Pictures directory.
     * @param asPng       True to save as PNG, false for JPG.
     * @return The Uri of the saved image, or null if saving failed.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, String displayName, String folderName, boolean asPng) {
        Uri uri = null;

        try {
            final String mimeType = asPng ? "image/png" : "image/jpeg";
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);

            File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File savedFileDirectory = new File(pictureDirectory, folderName);
            // Ensure directory exists
            if (!savedFileDirectory.exists()) {
                savedFileDirectory.mkdirs();
            }

            // For Android 10 (API 29) and above, use RELATIVE_PATH
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + folderName);
            } else {
                // For older versions, use DATA.
                File imageFile = new File(pictureDirectory + folderName, displayName);
                values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
            }

            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Bitmap.CompressFormat format = asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

            if (uri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = context.getContentResolver().openOutputStream(uri);
                    bitmap.compress(format, 100, outputStream);
                    outputStream.flush();
                } catch (Exception e) {
                    // If writing fails, remove the inserted entry and report failure with a null result
                    context.getContentResolver().delete(uri, null, null);
                    uri = null;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logVerbose("Android11 save Error: " + e.getLocalizedMessage());
            uri = null;
        }
        return uri;
    }

}
