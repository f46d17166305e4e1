package app.launcher.core.model;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real
public class AppsManager {
    public interface Listener {
        void onLoaded();

        void onItemsAdded(ArrayList<LaunchItem> items);

        void onItemsRemoved(ArrayList<LaunchItem> items);

        void onOrderChanged(ArrayList<LaunchItem> changedItems, boolean isGame, Pair<Integer, Integer> removedInfo);
    }

    public AppsManager(Context context) {
    }

    public void addListener(Listener listener) { }

    public void removeListener(Listener listener) { }

    public boolean isReady() { return false; }

    public List<LaunchItem> getApps() { return new ArrayList<>(); }

    public List<LaunchItem> getGames() { return new ArrayList<>(); }

    public List<LaunchItem> getAllApps() { return new ArrayList<>(); }

    public ImageProvider getImageProvider() { return null; }

    public boolean canMoveApp(LaunchItem item) { return false; }

    public boolean canMoveGame(LaunchItem item) { return false; }

    public void saveOrder(List<LaunchItem> items) { }

    public boolean moveItem(boolean isGame, int fromIndex, int toIndex) { return false; }

    public void release() { }
}
