/*
 * Configures the app-wide Glide instance so DrawableSource objects can be loaded as images. A
 * model loader passes a DrawableSource on as its own data type, and DrawableSourceConverter turns
 * that data into a Drawable; Glide options keep their defaults.
 */
package com.privoro.dashboard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import common.base.app.core.DrawableSource;
import common.base.app.core.DrawableSourceConverter;
import common.base.app.core.DrawableSourceLoader;

public class DashboardGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Model and data class are both DrawableSource, so the next stage receives a
        // DrawableSource as its data.
        registry.append(DrawableSource.class, DrawableSource.class,
                new ModelFactory());

        // Registered for the DrawableSource-to-Drawable step, so a Drawable request for a
        // DrawableSource model goes through this converter.
        registry.append(DrawableSource.class, Drawable.class,
                new DrawableSourceConverter(context));
    }

    class ModelFactory implements ModelLoaderFactory<DrawableSource, DrawableSource> {
        @Override
        public ModelLoader<DrawableSource, DrawableSource> build(MultiModelLoaderFactory multiFactory) {
            return new DrawableSourceLoader();
        }

        /**
         * Nothing to release; each build call creates a new DrawableSourceLoader.
         */
        @Override
        public void teardown() {
        }
    }
}
