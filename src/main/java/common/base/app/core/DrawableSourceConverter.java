/*
 * Glide decoder that turns a DrawableSource into a Drawable by asking the PackageManager, and
 * wraps the result in a resource that reports an estimated byte size and releases nothing.
 */
package common.base.app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.io.IOException;

/**
 * Decodes a DrawableSource into its Drawable through the PackageManager.
 */
public class DrawableSourceConverter implements ResourceDecoder<DrawableSource, Drawable> {
    private final Context context;

    public DrawableSourceConverter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(DrawableSource source, Options options) {
        // Every source is accepted, because whether a drawable exists is only known once decode
        // asks the PackageManager.
        return true;
    }

    @Override
    public Resource<Drawable> decode(DrawableSource source, int width, int height, Options options)
            throws IOException {
        try {
            Drawable drawable = source.loadDrawable(context);
            return drawable == null ? null : new SourceDrawableResource(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or activity becomes an IOException, the only checked failure
            // decode may throw.
            throw new IOException("No image for " + source, e);
        }
    }

    /**
     * The drawable belongs to the PackageManager, so there is nothing to recycle.
     */
    private static class SourceDrawableResource extends DrawableResource<Drawable> {
        SourceDrawableResource(Drawable drawable) {
            super(drawable);
        }

        @Override
        public Class<Drawable> getResourceClass() {
            return Drawable.class;
        }

        @Override
        public int getSize() {
            // Counts four bytes per pixel, so a 320 x 180 banner counts as 230400. A drawable with
            // no intrinsic size reports -1, which can make the product negative or zero; the floor
            // of 1 keeps the size positive.
            return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
        }

        @Override
        public void recycle() {
        }
    }
}
