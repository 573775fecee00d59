/* Small replacement for the UCrop image-cropping library's activity, written for this project. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Does the crop UCrop asked for, with no screen of its own: decodes the input image, cuts the
 * largest centred part of the asked aspect ratio (the whole image when none was asked), writes it
 * to the output Uri in the asked format, and finishes with RESULT_OK and the output Uri, or with
 * UCrop.RESULT_ERROR and what went wrong.
 */
public class UCropActivity extends Activity {
    private static final int QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap image = decode((Uri) request.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            Bitmap cropped = crop(image, request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            String format = request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            write(cropped, format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Throwable e) {
            // Out of memory on a very large picture is a failure like any other here.
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri input) throws IOException {
        InputStream in = getContentResolver().openInputStream(input);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + input);
        }
        try {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IOException("Not an image: " + input);
            }
            return image;
        } finally {
            in.close();
        }
    }

    /** The largest centred part of the image with the shape ratioX:ratioY. */
    private static Bitmap crop(Bitmap image, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Too wide for the ratio: keep the full height, else keep the full width.
        if (width * ratioY > height * ratioX) {
            width = Math.max(1, Math.round(height * ratioX / ratioY));
        } else {
            height = Math.max(1, Math.round(width * ratioY / ratioX));
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);
    }

    private void write(Bitmap image, Bitmap.CompressFormat format, Uri output) throws IOException {
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new FileNotFoundException("Cannot open " + output);
        }
        try {
            if (!image.compress(format, QUALITY, out)) {
                throw new IOException("Cannot write " + output);
            }
        } finally {
            out.close();
        }
    }
}
