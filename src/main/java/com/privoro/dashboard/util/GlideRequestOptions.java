/*
 * Narrows Glide's RequestOptions so each chained option call returns GlideRequestOptions, the type
 * GlideRequestManager stores as its default request options. Every override delegates to
 * RequestOptions and casts the result, or returns this for lock. The casts rely on the base
 * methods returning this object or a clone, and cloning keeps the runtime class; the class is
 * final, so these return types cannot be narrowed further.
 */
package com.privoro.dashboard.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideRequestOptions clone() {
        // Object cloning keeps the runtime class, so the copy is a GlideRequestOptions.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    public GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequestOptions lock() {
        // Returns this after the base call, so the locked object itself is what the caller keeps.
        super.lock();
        return this;
    }

    @Override
    public GlideRequestOptions autoClone() {
        // After autoClone, later option changes go to a copy rather than to this instance; the
        // copy is still of this class.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions signature(com.bumptech.glide.load.Key value) {
        return (GlideRequestOptions) super.signature(value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        // GlideRequestManager uses this to convert plain RequestOptions into this class.
        return (GlideRequestOptions) super.apply(options);
    }
}
