package app.launcher.core.model;

import common.base.app.core.DrawableSource;

// SKELETON: to be written for real
public class ImageRequest {
    public ImageRequest(LaunchItem item, ImageProvider.ImageType type, ImageProvider provider) {
    }

    public DrawableSource getSource() { return null; }
}
