package common.base.app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * Glide model for an app's banner: the launch activity's banner, else the app's banner, else the
 * activity's or the app's icon. Equal sources share Glide's cache entries.
 */
public class DrawableSource {
    /**
     * Must be non-null, since equals calls packageName.equals directly.
     */
    private final String packageName;
    /**
     * May be null; the source is then app-level and only the application's banner and icon are
     * tried.
     */
    private final ComponentName component;

    public DrawableSource(String packageName, ComponentName component) {
        this.packageName = packageName;
        this.component = component;
    }

    /**
     * Loads the drawable from the PackageManager.
     */
    public Drawable loadDrawable(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        if (component != null) {
            // A missing activity throws NameNotFoundException here, so no later fallback is
            // reached for it.
            drawable = pm.getActivityBanner(component);
        }
        if (drawable == null) {
            drawable = pm.getApplicationBanner(packageName);
        }
        if (drawable == null) {
            // The icon is the last resort, and whatever it returns is the result.
            drawable = component != null ? pm.getActivityIcon(component) : pm.getApplicationIcon(packageName);
        }
        return drawable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DrawableSource)) return false;
        DrawableSource other = (DrawableSource) o;
        return packageName.equals(other.packageName) && Objects.equals(component, other.component);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, component);
    }

    /**
     * Also Glide's disk cache key (ObjectKey), so it names everything equals compares.
     */
    @Override
    public String toString() {
        // A null component gives an empty part, and a flattened component never does. So an
        // app-level source and an activity source of the same package never share a disk key.
        return "DrawableSource{" + packageName + ", "
                + (component != null ? component.flattenToShortString() : "") + "}";
    }
}
