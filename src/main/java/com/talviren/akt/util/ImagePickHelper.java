package com.talviren.akt.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alnevan.aktwear.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像图片
 * Takes a photo with the camera app or picks one from the gallery, and copies it into the app's
 * files directory. The activity passes its onActivityResult arguments to getPathFromResult, which
 * gives the copy's path.
 */
public class ImagePickHelper {

    private static final int REQUEST_CAMERA = 0x51;
    private static final int REQUEST_GALLERY = 0x52;
    private static final int REQUEST_CAMERA_PERMISSION = 0x53;

    private Activity activity;
    private PopupMenu menu = null;

    public ImagePickHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes the choice menu if it is still open.
     */
    public void reset() {
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }

    /**
     * Shows the choice between camera and gallery at anchor.
     */
    public void show(View anchor) {
        menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, REQUEST_CAMERA, 0, R.string.akt_pick_camera);
        menu.getMenu().add(0, REQUEST_GALLERY, 1, R.string.akt_pick_gallery);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == REQUEST_CAMERA) {
                    openCamera();
                } else {
                    openGallery();
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * The camera app returns a small picture in the result, which is enough for an avatar. The
     * app declares CAMERA, so the camera intent needs that permission granted: without it this
     * asks for it, and the user taps again.
     */
    public void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path of the picked picture, copied to a new file, or null when the result is not one
     * of ours, was cancelled, or cannot be read.
     */
    public String getPathFromResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // A new name every time, so the image loader does not show its cached copy of an old one.
        File file = new File(activity.getFilesDir(), "akt_head_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        InputStream in = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) {
                    return null;
                }
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else if (requestCode == REQUEST_GALLERY) {
                Uri uri = data.getData();
                if (uri == null) {
                    return null;
                }
                in = activity.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } else {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
