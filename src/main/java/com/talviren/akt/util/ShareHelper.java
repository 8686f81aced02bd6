package com.talviren.akt.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享
 * Shares a text, with an image when one is given, through Android's share sheet (ACTION_SEND).
 * Image files are handed over as content URIs of the app's FileProvider, whose authority is the
 * package name followed by ".akt.fileprovider". A second share is ignored until reset, which the
 * screens call when they are resumed after the share sheet.
 */
public class ShareHelper {

    private Activity activity;
    private boolean sharing = false;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes a drawable or mipmap resource to a PNG in the cache directory, for share. Returns
     * null when the resource is not a bitmap or the file cannot be written.
     */
    public File loadImage(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "akt_share_image.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares text and the image at path; see share(String, File).
     */
    public void share(String text, String path) {
        share(text, path == null ? null : new File(path));
    }

    /**
     * Opens the share sheet with text and, when image is an existing file, the image.
     */
    public void share(String text, File image) {
        if (sharing) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null && image.exists()) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".akt.fileprovider", image);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            sharing = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows the next share.
     */
    public void reset() {
        sharing = false;
    }
}
