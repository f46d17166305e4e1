/*
 * Maps an item and image type to a DrawableSource built from the package name and the launch
 * component, which is null when the item has no launch intent.
 */
package app.launcher.core.model;

import common.base.app.core.DrawableSource;

/**
 * Gives the Glide model for an item's image.
 */
public class ImageProvider {
    public enum ImageType {
        BANNER
    }

    public DrawableSource getImage(LaunchItem item, ImageType type) {
        switch (type) {
            case BANNER:
            default:
                return new DrawableSource(item.getPackageName(),
                        item.getLaunchIntent() != null ? item.getLaunchIntent().getComponent() : null);
        }
    }
}
