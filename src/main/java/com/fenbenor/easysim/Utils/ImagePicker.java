/*
 * Builds a chooser that lets the user pick an image from the gallery or take one with the camera,
 * then shows the result scaled in an ImageView and records its file path. For a capture,
 * buildPickerIntent must run first: it chooses the output file and keeps it in imageUri, which the
 * caller passes back to showCapturedImage after the camera returns. A gallery result goes to
 * showPickedImage with the returned Intent instead. Both display methods choose the ID slot or the
 * app slot by view id and store the path both in this object and in AppSettings, where other code
 * reads it.
 */
package com.fenbenor.easysim.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.fenbenor.easysim.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImagePicker {
    /**
     * Output file of the last capture intent; replaced on each buildPickerIntent call, and left
     * unchanged if the folder could not be made.
     */
    public Uri imageUri;
    String fileName;
    File originalDir;
    File imageFile;
    Context context;
    public String idImagePath;
    public String appImagePath;

    public ImagePicker(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no installed activity handles either intent.
     */
    public Intent buildPickerIntent() {

        Intent picker = null;

        Intent pickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent imageCapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID name keeps each capture from overwriting an earlier photo in the same
        // folder.
        fileName = UUID.randomUUID() + ".jpg";
        originalDir = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/" + "Original");

        boolean success = true;
        if (!originalDir.exists()) {
            success = originalDir.mkdirs();
        }

        // The camera app writes the captured photo to this file
        if (success) {
            imageFile = new File(originalDir, fileName);
            imageUri = Uri.fromFile(imageFile);
            imageCapIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        // Gallery apps go in first and camera apps last, so the entry removed below is a camera
        // app whenever one resolved.
        List<Intent> allImageApps = new ArrayList<Intent>();
        allImageApps = addResolvedIntents(allImageApps, pickerIntent);
        allImageApps = addResolvedIntents(allImageApps, imageCapIntent);

        Log.i("CustomImagePicker", "Intent list ko size " + allImageApps.size());

        if (allImageApps.size() > 0) {
            // The chooser needs one main Intent plus extras, so the last list entry becomes the
            // main one and the rest go in EXTRA_INITIAL_INTENTS, showing every entry once. With
            // three gallery apps and one camera app, the camera becomes the main Intent and three
            // initial intents remain.
            picker = Intent.createChooser(allImageApps.remove(allImageApps.size() - 1), context.getString(R.string.action_pick_image));
            //enhance picker intent with others ...

            picker.putExtra(Intent.EXTRA_INITIAL_INTENTS, allImageApps.toArray(new Parcelable[allImageApps.size()]));
            Log.i("Check", "Here");
        }
        return picker;
    }

    /**
     * Adds one copy of addIntent for each resolving activity, each locked to that app's package so
     * the chooser lists them as separate targets, and returns the same list it was given.
     */
    public List<Intent> addResolvedIntents(List<Intent> intentList, Intent addIntent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(addIntent, 0);
        String packageName;
        for (ResolveInfo resInfo : resInfos) {
            packageName = resInfo.activityInfo.packageName;

            // A copy is needed because setPackage on addIntent itself would change the one shared
            // Intent for every entry.
            Intent resIntent = new Intent(addIntent);
            resIntent.setPackage(packageName);
            intentList.add(resIntent);
            Log.d("CustomImagePicker", "Intent: " + addIntent.getAction() + " package: " + packageName);
        }
        return intentList;
    }

    /**
     * linearLayoutViewId selects the slot: R.id.llID or R.id.llApp. The picked content URI is
     * resolved to a file path through the MediaStore DATA column. An app whose URI has no path
     * there hands the image over as a stream, which is copied into the app's files.
     */
    public void showPickedImage(Intent androidImageIntent, final ImageView iv, int linearLayoutViewId) {

        Uri pickedUri = androidImageIntent.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        // The query and moveToFirst run before the slot check, so the cursor is read once for both
        // slots.
        Cursor c = context.getContentResolver().query(pickedUri, filePath, null, null, null);
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(filePath[0]);
        String copiedPath = null;
        // Covers both a provider that lacks the column (index -1) and one that returns null for
        // it; the copy's path then takes the place of the cursor value below.
        if (columnIndex < 0 || c.getString(columnIndex) == null) {
            File copy = new File(context.getFilesDir(), UUID.randomUUID() + ".jpg");
            try {
                InputStream in = context.getContentResolver().openInputStream(pickedUri);
                FileOutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            copiedPath = copy.getPath();
        }

        // Any other view id leaves both paths and AppSettings unchanged.
        if (linearLayoutViewId == R.id.llID) {
            idImagePath = copiedPath != null ? copiedPath : c.getString(columnIndex);
            String path = idImagePath;

            Log.i("Image", path);

            c.close();

            try {
                URL url = new URL("file://" + path);
                InputStream stream = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                // Scales to 512 px wide and keeps the aspect ratio: a 2048x1536 image becomes
                // 512x384. A file that is no image decodes to null and is not shown.
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                    iv.setImageBitmap(bitmap);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stored after the decode attempt, so AppSettings gets the path even if reading or
            // decoding failed.
            AppSettings.setIdImagePath(idImagePath);

        } else if (linearLayoutViewId == R.id.llApp) {
            appImagePath = copiedPath != null ? copiedPath : c.getString(columnIndex);
            c.close();

            try {
                URL url = new URL("file://" + appImagePath);
                InputStream stream = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                    iv.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppSettings.setAppImagePath(appImagePath);
        }
    }

    /**
     * camImageUri is expected to be a file URI such as imageUri from buildPickerIntent, because
     * getPath is used directly as a file system path.
     */
    public void showCapturedImage(final Uri camImageUri, final ImageView iv, int linearLayoutViewId) {

        if (linearLayoutViewId == R.id.llID) {
            Log.i("ID Image path", camImageUri.getPath());
            idImagePath = camImageUri.getPath();
            Log.i("Cam ID", idImagePath);
            try {
                URL imageUrl = new URL("file://" + idImagePath);
                InputStream stream = imageUrl.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                    // For a tall image of 1000x3000, the height becomes (int)(3000 * 0.512) =
                    // 1536, giving 512x1536.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                    iv.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppSettings.setIdImagePath(idImagePath);
        } else if (linearLayoutViewId == R.id.llApp) {
            Log.i("App Image path", camImageUri.getPath());
            appImagePath = camImageUri.getPath();
            Log.i("Cam App", appImagePath);
            try {
                URL imageUrl = new URL("file://" + appImagePath);
                InputStream stream = imageUrl.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                    iv.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppSettings.setAppImagePath(appImagePath);
        }
    }

    /**
     * Replaces the stored path without touching AppSettings or the view.
     */
    public void setIdImagePath(String imagePath) {
        idImagePath = imagePath;
    }

    public void setAppImagePath(String appImagePath) {
        this.appImagePath = appImagePath;
    }
}
