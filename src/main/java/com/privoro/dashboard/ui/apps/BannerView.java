/*
 * A FrameLayout whose children come from inflated XML. onFinishInflate looks up the banner
 * container, image and label, and it must run before setLaunchItem or setFocusedState, which use
 * them. The container is clipped to a rounded rectangle with a radius from a dimension resource.
 * setFocusedState switches scale, elevation, highlight and label visibility together, and a
 * listener can observe window visibility.
 */
package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import atv.android.startapps.R;

import app.launcher.core.model.LaunchItem;

/**
 * The banner of one launch item: its image in a container with rounded corners and its label,
 * which shows only while the banner is focused.
 */
public class BannerView extends FrameLayout {
    /**
     * Example: a 300 px wide banner draws 330 px wide while focused.
     */
    private static final float FOCUSED_SCALE = 1.1f;

    public interface OnWindowVisibilityChangedListener {
        void onWindowVisibilityChanged(int visibility);
    }

    /**
     * Read once at construction; it is used by the outline and handed to callers through
     * getCornerRadius.
     */
    private final float cornerRadius;
    private final Drawable highlight;
    private FrameLayout bannerContainer;
    private ImageView bannerImage;
    private TextView label;
    private LaunchItem item;
    private OnWindowVisibilityChangedListener windowVisibilityListener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimension(R.dimen.app_banner_corner_radius);
        highlight = context.getDrawable(R.drawable.banner_highlight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerContainer = findViewById(R.id.bannerContainer);
        bannerImage = findViewById(R.id.bannerImage);
        label = findViewById(R.id.bannerLabel);

        bannerContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size on each request, so the
                // rounding follows the container if it is resized.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // Without clipping, the outline would only shape shadows, and the image would still draw
        // into the square corners.
        bannerContainer.setClipToOutline(true);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (windowVisibilityListener != null) {
            windowVisibilityListener.onWindowVisibilityChanged(visibility);
        }
    }

    public void setLaunchItem(LaunchItem item) {
        this.item = item;
        // item must not be null, since its label is read at once.
        label.setText(item.getLabel());
    }

    public LaunchItem getItem() {
        return item;
    }

    public ImageView getBannerImage() {
        return bannerImage;
    }

    public View getBannerContainer() {
        return bannerContainer;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * A focused banner is scaled up, drawn above its neighbours, outlined and shows its label.
     */
    public void setFocusedState(boolean focused) {
        float scale = focused ? FOCUSED_SCALE : 1.0f;
        setScaleX(scale);
        setScaleY(scale);
        // A translationZ of 1 lifts the focused banner above its unscaled neighbours, so the 1.1x
        // enlargement draws over them.
        setTranslationZ(focused ? 1.0f : 0.0f);
        // The same highlight drawable is set on each focus and removed with null on blur.
        bannerContainer.setForeground(focused ? highlight : null);
        // INVISIBLE keeps the label's space, so the banner's layout doesn't shift when focus
        // changes.
        label.setVisibility(focused ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChangedListener listener) {
        windowVisibilityListener = listener;
    }
}
