package com.braranex.lockscreenios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a wallpaper picked from the gallery as a JPEG file, by name, in the app's files folder.
 */
public class WallpaperHelper {
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("WallpaperHelper", e.toString());
        }
    }

    /**
     * Closes a stream read for a wallpaper; null, where the open failed, is skipped.
     */
    public static void close(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            Log.e("WallpaperHelper", e.toString());
        }
    }

    /**
     * Null when no such file was saved or it cannot be decoded.
     */
    public static Drawable loadDrawable(Context context, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
