package common.base.app.core;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

// SKELETON: to be written for real
public class DrawableSourceLoader implements ModelLoader<DrawableSource, DrawableSource> {
    @Override
    public LoadData<DrawableSource> buildLoadData(DrawableSource model, int width, int height, Options options) { return null; }

    @Override
    public boolean handles(DrawableSource model) { return false; }
}
