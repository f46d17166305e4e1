package app.launcher.core.model;

import common.base.app.core.DrawableSource;

/**
 * An image of one type for one item, resolved through an ImageProvider.
 */
public class ImageRequest {
    private final LaunchItem item;
    private final ImageProvider.ImageType type;
    private final ImageProvider provider;

    public ImageRequest(LaunchItem item, ImageProvider.ImageType type, ImageProvider provider) {
        this.item = item;
        this.type = type;
        this.provider = provider;
    }

    /**
     * Asks the provider on every call; nothing is kept here.
     */
    public DrawableSource getSource() {
        return provider.getImage(item, type);
    }
}
