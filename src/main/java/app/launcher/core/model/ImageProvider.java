package app.launcher.core.model;

import common.base.app.core.DrawableSource;

// SKELETON: to be written for real
public class ImageProvider {
    public enum ImageType {
        BANNER
    }

    public DrawableSource getImage(LaunchItem item, ImageType type) { return null; }
}
