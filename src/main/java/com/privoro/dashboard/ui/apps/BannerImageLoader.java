package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.launcher.core.model.ImageRequest;

// SKELETON: to be written for real
class BannerImageLoader {
    BannerImageLoader(Context context) {
    }

    public void setRequest(ImageRequest request) { }

    public void setTargetView(ImageView view) { }

    public void setPlaceholder(Drawable placeholder) { }

    public void setMaxWidth(int maxWidth) { }

    public void setMaxHeight(int maxHeight) { }

    public void load() { }
}
