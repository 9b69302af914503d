/*
 * Launches system activities to pick an image, pick a video or crop an image, and reports each
 * outcome once to an IJoypleResultCallback as a JoypleResult. Every launch goes through
 * ActivityResultHelper.startActivityForResult with its own request code and an anonymous listener,
 * and an ActivityNotFoundException is reported as ERROR_NO_HANDLE. Cropping first copies the
 * picked image into the cache directory through copy. It then hands that copy to the crop activity
 * as a FileProvider Uri and maps the returned Uri back to a cache File through getDisplayName. The
 * only shared state is the lazily created singleton.
 */
package com.galvano.platform.common.internal.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JoypleMediaStore {

    private static final String ERROR_CROP_FAIL = "Failed to crop image";
    private static final String ERROR_COPY_FAIL = "Failed to copy image";
    private static final String ERROR_MAKE_FAIL = "Failed to make file";
    private static final String ERROR_CROP_NULL = "Croped Image is Empty";
    private static final String ERROR_PICK_NULL = "Picked Image is Empty";
    private static final String ERROR_USER_CANCEL = "USER_CANCELED";
    private static final String ERROR_CONTEXT_NULL = "Context is empty";
    private static final String ERROR_NO_HANDLE = "No Activity found to handle Intent";
    /**
     * Each of the three launches uses its own request code, 1123 to 1125.
     */
    private static final int PICK_IMAGE_REQUEST = 1123;
    private static final int CROP_IMAGE_REQUEST = 1124;
    private static final int PICK_VIDEO_REQUEST = 1125;
    /**
     * CODE_USER_CANCEL is used for any result code other than RESULT_OK, and CODE_SDK_COMMON for
     * missing data, copy failure or no handling activity.
     */
    private static final int CODE_SDK_COMMON = -500;
    private static final int CODE_USER_CANCEL = -501;

    /**
     * Creates the instance on the first call and returns that same one afterwards. Its only field
     * is this static one, so all callers share it.
     */
    public static JoypleMediaStore GetInstance() {
        if(instance == null) {
            instance = new JoypleMediaStore();
        }
        return instance;
    }

    private static JoypleMediaStore instance;

    /**
     * The success value is the Uri from the result Intent's getData, as the picker returned it,
     * with no copying.
     */
    public void pickImage(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Uri> callback) {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            ActivityResultHelper.startActivityForResult(activity, PICK_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // RESULT_CANCELED and any other non-OK code are all reported as a user cancel.
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                    } else {
                        if(data == null) {
                            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        } else {
                            Uri imagePath = data.getData();

                            if(imagePath == null) {
                                callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                            } else {
                                callback.onResult(JoypleResult.GetSuccessResult(imagePath));
                            }
                        }
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the callback runs at once on the calling thread
            // instead of later from the listener.
            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
        }
    }

    public void requestCrop(@NonNull final Activity activity, @NonNull final Uri imagePath, @NonNull final IJoypleResultCallback<File> callback) {
        // The crop activity works on a copy in the app's cache, so the picked source is only read.
        // A null here covers any failure inside copy.
        Uri copyImagePath = copy(activity, imagePath);
        if (copyImagePath == null) {
            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_COPY_FAIL));
        } else {
            // Grants read and write on the FileProvider Uri to the package named here.
            activity.grantUriPermission("com.android.camera", copyImagePath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(copyImagePath, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The copy's Uri is both input and EXTRA_OUTPUT, so the cropped result is written back
            // over the copy.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, copyImagePath);
            // Asks for a 150 by 150 output at a 1:1 aspect ratio, with scaling on.
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            try {
                ActivityResultHelper.startActivityForResult(activity, CROP_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        } else if (data == null) {
                            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_NULL));
                        } else {
                            try {
                                Uri cropImagePath = data.getData();

                                if (cropImagePath != null) {
                                    // The File is built from the display name under the cache
                                    // directory and is not checked to exist. If getDisplayName
                                    // returns null, this File constructor throws
                                    // NullPointerException, which the catch below reports as
                                    // ERROR_CROP_FAIL.
                                    File file = new File(activity.getCacheDir(), getDisplayName(activity, cropImagePath));
                                    callback.onResult(JoypleResult.GetSuccessResult(file));
                                } else {
                                    // When getData is null, the action string is parsed as a Uri,
                                    // but only if it contains "content".
                                    String action = data.getAction();
                                    if (action != null && action.contains("content")) {
                                        File file = new File(activity.getCacheDir(), getDisplayName(activity, Uri.parse(action)));
                                        callback.onResult(JoypleResult.GetSuccessResult(file));
                                    } else {
                                        callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_NULL));
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_FAIL));
                            }
                        }
                    }
                });
            } catch (ActivityNotFoundException e) {
                callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
            }
        }
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the results to content that can be opened
     * as a stream. setFlags replaces any earlier flags with CLEAR_TOP alone.
     */
    public void pickVideo(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Uri> callback) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            ActivityResultHelper.startActivityForResult(activity, PICK_VIDEO_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                    } else {
                        if(data == null) {
                            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        } else {
                            Uri videoPath = data.getData();

                            if(videoPath == null) {
                                callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                            } else {
                                callback.onResult(JoypleResult.GetSuccessResult(videoPath));
                            }
                        }
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
        }
    }

    /**
     * Returns null on any caught failure, and requestCrop turns that into ERROR_COPY_FAIL. The
     * file name carries the current time in milliseconds, so a call at 123 ms writes crop_123.jpg.
     */
    private Uri copy(@NonNull final Activity activity, @NonNull final Uri uri) {
        try {
            OutputStream out;
            InputStream inputStream;
            String temp = "crop_" + System.currentTimeMillis() + ".jpg";
            File copyFile = new File(activity.getCacheDir(), temp);
            out = new FileOutputStream(copyFile);
            // If openInputStream returns null, the read below throws NullPointerException, and the
            // method returns null.
            inputStream = activity.getContentResolver().openInputStream(uri);

            byte[] buffer = new byte[4096]; // MEMO :4kb buffer
            int byteCount;
            // read returns -1 only at the end of the stream. A read of 0 bytes writes nothing and
            // loops again.
            while ((byteCount = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, byteCount);
            }

            // Sends a media scan broadcast with a file Uri for the new cache copy.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(copyFile);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);

            inputStream.close();
            out.close();
            // getUriForFile throws IllegalArgumentException when the file is outside the paths set
            // up for this authority. That exception is caught below and the method returns null.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".joyplefileprovider", copyFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the content provider's DISPLAY_NAME for content Uris, and null for any other scheme
     * or on any exception. A null scheme throws inside the try, so that case also gives null.
     */
    private String getDisplayName(@NonNull final Activity activity, @NonNull final Uri uri) {
        String scheme = uri.getScheme();

        String displayName = null;
        Cursor cursor = null;
        try {
            if (scheme.equals("content")) {
                cursor = activity.getContentResolver().query(uri, null, null, null, null);
                // moveToNext moves onto the first row. If the cursor is empty, getString throws,
                // and the catch turns that into null.
                cursor.moveToNext();
                int column_name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(column_name);
                if (displayName != null) {
                    File cacheDir = activity.getCacheDir();
                    String cacheDirPath = cacheDir.getCanonicalPath() + File.separator;
                    // Canonicalising rejects names that would leave the cache directory, such as
                    // "../x". These give null, and the caller then fails with ERROR_CROP_FAIL.
                    if (!new File(cacheDir, displayName).getCanonicalPath().startsWith(cacheDirPath)) {
                        displayName = null;
                    }
                }
            }
        } catch (Exception e) {
            displayName = null;
        } finally {
            // The cursor is closed on every path, including the exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }
}
