/*
 * First half of the DrawableSource pipeline for Glide. The loader keys each request by the source
 * itself, and its fetcher hands the same object straight back, which leaves all PackageManager
 * work to DrawableSourceConverter.
 */
package common.base.app.core;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Hands the DrawableSource model on unchanged; DrawableSourceConverter turns it into a Drawable.
 */
public class DrawableSourceLoader implements ModelLoader<DrawableSource, DrawableSource> {
    @Override
    public LoadData<DrawableSource> buildLoadData(DrawableSource model, int width, int height, Options options) {
        // ObjectKey compares with the source's equals and hashCode, so two requests for the same
        // package and component share one cache key.
        return new LoadData<>(new ObjectKey(model), new Fetcher(model));
    }

    @Override
    public boolean handles(DrawableSource model) {
        return true;
    }

    private static class Fetcher implements DataFetcher<DrawableSource> {
        private final DrawableSource source;

        Fetcher(DrawableSource source) {
            this.source = source;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super DrawableSource> callback) {
            // Nothing is fetched: the model is delivered at once, on the calling thread, so there
            // is no work for cleanup or cancel to stop.
            callback.onDataReady(source);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<DrawableSource> getDataClass() {
            return DrawableSource.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device and not from a remote source.
            return DataSource.LOCAL;
        }
    }
}
