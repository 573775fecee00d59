/* Small replacement for the image loader the wallpaper grid calls (com.a.a.c_2), written for this project. */
package com.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a drawable into an ImageView: c_2.b(context).a(drawable).a().a(imageView), where a()
 * asks for it centre-cropped.
 */
public class c_2 {
    private Drawable drawable;
    private boolean centerCrop;

    /** A loader for the given context. */
    public static c_2 b(Context context) {
        return new c_2();
    }

    /** The drawable to show. */
    public c_2 a(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    /** Shows it centre-cropped: scaled to fill the view, the overflow cut off evenly. */
    public c_2 a() {
        centerCrop = true;
        return this;
    }

    /** Shows the drawable in the view. */
    public void a(ImageView imageView) {
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageDrawable(drawable);
    }
}
