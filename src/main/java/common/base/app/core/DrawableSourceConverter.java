package common.base.app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

// SKELETON: to be written for real
public class DrawableSourceConverter implements ResourceDecoder<DrawableSource, Drawable> {
    public DrawableSourceConverter(Context context) {
    }

    @Override
    public boolean handles(DrawableSource source, Options options) { return false; }

    @Override
    public Resource<Drawable> decode(DrawableSource source, int width, int height, Options options) { return null; }
}
