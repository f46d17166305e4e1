/*
 * Connects Glide's generated-module hook to the app. Options and component registration are
 * forwarded to one DashboardGlideModule made at construction. Manifest module parsing is turned
 * off, and request managers come from GlideRequestManager's constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.privoro.dashboard.util.DashboardGlideModule;
import com.privoro.dashboard.util.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name. It registers the app's DashboardGlideModule and makes
 * Glide.with() hand out GlideRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DashboardGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new DashboardGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide read no modules from the manifest, so the app's options and
        // components come through this class.
        return false;
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No library modules are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide builds each RequestManager as a GlideRequestManager, which is why callers can cast
        // what Glide.with() returns.
        return GlideRequestManager::new;
    }
}
