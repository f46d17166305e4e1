package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.launcher.core.model.ImageRequest;

import com.bumptech.glide.Glide;
import com.privoro.dashboard.util.GlideRequestManager;
import com.privoro.dashboard.util.GlideRequestOptions;

/**
 * Loads the image of an ImageRequest into an ImageView through Glide. The request's
 * DrawableSource is turned into a Drawable by the loader and decoder of DashboardGlideModule.
 */
class BannerImageLoader {
    private final Context context;
    private ImageRequest request;
    private ImageView targetView;
    private Drawable placeholder;
    private int maxWidth;
    private int maxHeight;

    BannerImageLoader(Context context) {
        this.context = context;
    }

    public void setRequest(ImageRequest request) {
        this.request = request;
    }

    public void setTargetView(ImageView view) {
        targetView = view;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Starts the load; the placeholder shows until the image arrives. Glide cancels an earlier
     * load into the same view, so a recycled banner never gets a stale image.
     */
    public void load() {
        // Set every field before calling load(), because it reads them all at this point.
        GlideRequestOptions options = new GlideRequestOptions()
                .placeholder(placeholder)
                .override(maxWidth, maxHeight);

        // This cast holds because GeneratedAppGlideModuleImpl makes Glide hand out
        // GlideRequestManager.
        GlideRequestManager requestManager = (GlideRequestManager) Glide.with(context);
        // Glide.with(context) ties the load to that context's lifecycle.
        requestManager.load(request.getSource())
                .apply(options)
                .into(targetView);
    }
}
