/*
 * Drives the TV launcher home screen as a vertical list of rows: one actions row of device
 * buttons, then titled groups of app banner rows for recent, apps, games and hidden items. The
 * integer list rowTypes is the single map from adapter position to row kind, and each
 * ListRowsHelper splits one source list into rows of items. refreshSources must run before
 * rebuildRows, because the rebuild reads item and row counts from those helpers. SourceListener
 * reacts to source callbacks either by rebuilding every row or by patching rowTypes with
 * fine-grained notify calls. Each holder draws itself in bind(), and its getAlignmentOffset feeds
 * the alignment facet built in BaseRowHolder.
 */
package com.privoro.dashboard.ui.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.FacetProvider;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.recyclerview.widget.RecyclerView;

import atv.android.startapps.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.launcher.core.model.AppsManager;
import app.launcher.core.model.DeviceHelper;
import app.launcher.core.model.HiddenAppsManager;
import app.launcher.core.model.ImageProvider;
import app.launcher.core.model.ImageRequest;
import app.launcher.core.model.LaunchItem;
import app.launcher.core.model.RecentsManager;
import app.launcher.core.storage.InputPreferences;

import com.privoro.dashboard.accessibility.AccessService;
import com.privoro.dashboard.ui.AccessServiceActivity;
import com.privoro.dashboard.ui.BluetoothWarningActivity;
import com.privoro.dashboard.ui.ScreenOffActivity;
import com.privoro.dashboard.util.AnalyticsTracker;
import com.privoro.dashboard.util.Logger;
import com.privoro.dashboard.util.SettingsLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LaunchRowAdapter contains all visible rows and adds the ability to bind and populate them.
 */
@SuppressWarnings("deprecation")
class LaunchRowAdapter extends RecyclerView.Adapter {
    /**
     * Host activity, used to start other screens, to take screenshots, and to reach the
     * DeviceHelper singleton.
     */
    final private MainActivity activity;
    /**
     * Supplies apps and games, image loading, move rules and saved ordering.
     */
    final private AppsManager appSource;
    final private RecentsManager recentSource;
    final private HiddenAppsManager hiddenSource;
    /**
     * Each helper keeps one source list split into rows, and each is addressed by a row index plus
     * a column index.
     */
    final private ListRowsHelper appItems = new ListRowsHelper();
    final private ListRowsHelper gameItems = new ListRowsHelper();
    final private ListRowsHelper recentItems = new ListRowsHelper();
    final private ListRowsHelper hiddenItems = new ListRowsHelper();
    /**
     * Order in which the row groups appear; rebuildRows and findInsertIndex both walk it.
     */
    final private List<Integer> rowOrder = new ArrayList<>(3);
    /**
     * Groups that are switched on; isRowEnabled(2) decides whether games get a separate row group
     * or stay mixed into the apps group.
     */
    final private Set<Integer> enabledRowTypes = new HashSet<>(3);
    // Row types: 1 apps, 2 games, 4 recent, 5 title, 6 actions, 7 hidden.
    final private ArrayList<Integer> rowTypes = new ArrayList<>();
    /**
     * Three vertical alignment offsets, chosen by getRowOffset from how close a row is to the end
     * of the list.
     */
    final private int gridOffsetOne;
    final private int gridOffsetTwo;
    final private int gridOffsetThree;
    /**
     * Banner layout and image limits, read once from resources and shared by every banner row
     * holder.
     */
    final private int bannerMarginEnd;
    final private Drawable bannerBackground;
    final private int bannerMaxWidth;
    final private int bannerMaxHeight;

    /**
     * Created with the looper of the thread that builds the adapter; source callbacks and
     * background input lookups post their row changes through it.
     */
    private Handler handler = new Handler();
    /**
     * One listener object serves all three sources and the device helper, so it can be removed
     * from each of them in the same way it was added.
     */
    private SourceListener listener = new SourceListener();
    private AppsView.SelectionListener selectionListener;
    /**
     * When true, bindRowView calls bindDeferred after bind on every holder it binds.
     */
    private boolean editMode;
    /**
     * Counts the holders created for banner row types (1, 2, 4 and 7).
     */
    private int createdRowCount;
    /**
     * Receives launch, info, uninstall, hide and edit-mode requests from banner rows; each of
     * those paths checks it for null first.
     */
    private LaunchItemListener launchListener;

    /**
     * Reads every dimension and colour from the activity's resources up front. Rows stay empty
     * until a source reports onLoaded, because rowTypes starts empty.
     */
    LaunchRowAdapter(MainActivity activity, AppsManager appSource, RecentsManager recentSource,
                     HiddenAppsManager hiddenSource) {
        this.activity = activity;

        Resources resources = activity.getResources();
        gridOffsetOne = resources.getDimensionPixelOffset(R.dimen.app_view_grid_offset_position_one);
        gridOffsetTwo = resources.getDimensionPixelOffset(R.dimen.app_view_grid_offset_position_two);
        gridOffsetThree = resources.getDimensionPixelOffset(R.dimen.app_view_grid_offset_position_three);

        bannerMarginEnd = resources.getDimensionPixelSize(R.dimen.app_banner_margin_end);
        bannerBackground = new ColorDrawable(resources.getColor(R.color.app_banner_background_color));
        bannerMaxWidth = resources.getDimensionPixelOffset(R.dimen.app_banner_image_max_width);
        bannerMaxHeight = resources.getDimensionPixelOffset(R.dimen.app_banner_image_max_height);

        this.appSource = appSource;
        this.recentSource = recentSource;
        this.hiddenSource = hiddenSource;

        // Fills enabledRowTypes and rowOrder, which isRowEnabled and the later row rebuilds depend
        // on.
        initRowTypes();
    }

    /**
     * Finds the item's position in the same source list that filled its row group, so the index
     * lines up with the ordering used by edit mode. Recent and hidden take precedence over the
     * game flag. When games are off, apps and games are searched together in getAllApps. Returns
     * -1 when the item is absent.
     */
    private int indexOfItem(LaunchItem item) {
        List<LaunchItem> items;
        if (item.isRecent()) {
            // Uses the same argument, 4, as refreshSources and onRecentItemsChanged, so this list
            // matches the recent rows.
            items = recentSource.getRecentItems(4);
        } else if (item.isHidden()) {
            items = hiddenSource.getHiddenItems();
        } else if (isRowEnabled(2)) {
            items = item.isGame() ? appSource.getGames() : appSource.getApps();
        } else items = appSource.getAllApps();

        return items.indexOf(item);
    }

    /**
     * Hands a banner row its items. The row's index inside its group comes from the distance to
     * the nearest title above it. For example, with rowTypes [6,5,4,5,1,1], position 5 is app row
     * 1.
     */
    private void bindLaunchItems(BaseRowHolder rowHolder, int position) {
        int rowType = rowTypes.get(position);
        int relativePosition = countItemsSinceSeparator(position);
        // A row with no title above it gets -1 and is skipped with only a log entry.
        if (relativePosition < 0 || relativePosition >= rowTypes.size()) {
            Logger.error("LaunchRowAdapter: Title relative position was out of bounds : " + relativePosition
                    + ", in bindLaunchItems()");
            return;
        }

        List<LaunchItem> items;
        // The actions row (6) and title rows (5) hold no launch items, so the method returns for
        // them.
        switch (rowType) {
            case 1:
                items = appItems.getRow(relativePosition);
                break;
            case 2:
                items = gameItems.getRow(relativePosition);
                break;
            case 4:
                items = recentItems.getRow(relativePosition);
                break;
            case 7:
                items = hiddenItems.getRow(relativePosition);
                break;
            default:
                return;
        }
        // The items are only stored at this point; AppsRowHolder.bind, called afterwards from
        // bindRowView, builds the banners from them.
        if (rowHolder instanceof AppsRowHolder) {
            ((AppsRowHolder) rowHolder).setItems(items);
        }
    }

    /**
     * Picks the alignment offset from the row's distance to the list end. Example with rowTypes
     * [6,5,4,5,1,1] (six rows): position 5 is last and more than three rows exist, so it gets
     * gridOffsetThree. Position 4 is second to last and not a title, so it gets gridOffsetTwo.
     * Position 3 is third to last, but row 4 is not a title, so it gets gridOffsetOne.
     */
    private int getRowOffset(int position) {
        // Out-of-range positions fall back to the first offset; this includes -1 from indexOf
        // lookups and from holders that have no adapter position.
        if (position < 0 || position > rowTypes.size() - 1) return gridOffsetOne;
        int itemCount = getItemCount();
        int rowType = rowTypes.get(position);

        // A short list of three rows or fewer uses the middle offset even for its last row.
        if (position == itemCount - 1 && itemCount > 3) {
            return gridOffsetThree;
        } else if (position == itemCount - 1 && itemCount <= 3) {
            return gridOffsetTwo;
        } else if (position == itemCount - 2 && rowType != 5) {
            return gridOffsetTwo;
        } else if (position == itemCount - 3 && rowTypes.get(position + 1) == 5) {
            return gridOffsetTwo;
        } else return gridOffsetOne;
    }

    /**
     * Walks upward from position to the nearest title (type 5) and returns how many rows lie
     * between them. Example: in [6,5,4,5,1,1,1], position 5 meets the title at 3, giving 5 - 3 - 1
     * = 1. Returns -1 when no title lies above, as for the actions row at 0.
     */
    private int countItemsSinceSeparator(int position) {
        int relativePosition = -1;
        for (int i = position; i >= 0; i--) {
            if (rowTypes.get(i) == 5) {
                relativePosition = position - i - 1;
                break;
            }
        }
        return relativePosition;
    }

    /**
     * Finds where a new group's title row belongs in rowTypes. First it looks backward through
     * rowOrder for an earlier group that is present and returns the index after that group's last
     * row. Example with [6,5,1,1] and type 4: the actions row at 0 is found, so it returns 1.
     */
    private int findInsertIndex(int rowType) {
        int index = rowOrder.indexOf(rowType);
        for (int i = index - 1; i >= 0; i--) {
            int rowIndex = rowTypes.lastIndexOf(rowOrder.get(i));
            if (rowIndex != -1) {
                return rowIndex + 1;
            }
        }

        // When no earlier group is present, it searches forward instead. Example with [5,1,1] and
        // type 4: the apps row at 1 is found, so it returns 0, the title of that following group.
        // If no later group exists either, it returns the list size, which appends.
        int rowIndex;
        do {
            index++;
            if (index >= rowOrder.size()) {
                return rowTypes.size();
            }
            rowIndex = rowTypes.indexOf(rowOrder.get(index));
        } while (rowIndex == -1);
        return rowIndex - 1;
    }

    /**
     * Checks membership in enabledRowTypes; initRowTypes turns on all five groups.
     */
    private boolean isRowEnabled(int rowType) {
        return enabledRowTypes.contains(rowType);
    }

    /**
     * RecyclerView calls this overload for every bind, so payload updates and full binds both pass
     * through bindRowWithPayloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindRowWithPayloads((BaseRowHolder) holder, position, payloads);
    }

    /**
     * Source listeners are attached only while an observer is registered.
     * unregisterAdapterDataObserver detaches them, so the adapter gets no updates while it is not
     * observed.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        appSource.addListener(listener);
        recentSource.addListener(listener);
        hiddenSource.addListener(listener);
        // The device helper's callbacks reach the actions row through onInputsChanged and
        // onConnectivityChanged.
        DeviceHelper.getInstance(activity).addListener(listener);
    }

    public void setSelectionListener(AppsView.SelectionListener listener) {
        selectionListener = listener;
    }

    public void setLaunchListener(LaunchItemListener listener) {
        launchListener = listener;
    }

    /**
     * Reached from onViewRecycled. It lets each holder clear what it drew: banner rows reset their
     * views, and title rows clear their text.
     */
    public void onRowRecycled(BaseRowHolder rowHolder) {
        super.onViewRecycled(rowHolder);
        rowHolder.unbind();
    }

    /**
     * For banner rows, bindLaunchItems must store the items before holder.bind runs, because bind
     * builds banners from them. A title row takes its text from the row just below it, which is
     * the first row of its group. A title with nothing after it keeps its earlier text.
     */
    public void bindRowView(BaseRowHolder holder, int position) {
        if (holder instanceof AppsRowHolder) {
            bindLaunchItems(holder, position);
        }
        if (holder instanceof TitleRowHolder) {
            if (position + 1 < rowTypes.size()) {
                Resources resources = holder.itemView.getContext().getResources();

                // Any kind of next row other than a banner group, such as another title, gives an
                // empty title.
                switch (rowTypes.get(position + 1)) {
                    case 1:
                        ((TitleRowHolder) holder).setTitle(resources.getString(R.string.app_folder_title));
                        break;
                    case 2:
                        ((TitleRowHolder) holder).setTitle(resources.getString(R.string.game_folder_title));
                        break;
                    case 4:
                        ((TitleRowHolder) holder).setTitle(resources.getString(R.string.recent_folder_title));
                        break;
                    case 7:
                        ((TitleRowHolder) holder).setTitle(resources.getString(R.string.hidden_folder_title));
                        break;
                    default:
                        ((TitleRowHolder) holder).setTitle("");
                        break;
                }
            }
        }
        // Each holder type draws itself here: actions refresh their buttons, banner rows lay out
        // banners, and titles set their text.
        holder.bind();
        if (editMode) {
            holder.bindDeferred();
        }
    }

    /**
     * An Integer payload is a column index sent by notifyItemChanged(position, column) in
     * onItemsAdded, and only that banner is reloaded. Any other case goes to the library's
     * default, which performs a full bind through onBindViewHolder(holder, position).
     */
    public void bindRowWithPayloads(BaseRowHolder holder, int position, List<Object> payloads) {
        // Only the first payload is inspected, so when several updates are merged only the first
        // column is refreshed.
        if (holder instanceof AppsRowHolder && !payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            int updateIndex = (int) payloads.get(0);
            ((AppsRowHolder) holder).refreshBanner(updateIndex);
        } else
            super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * The row count is exactly the length of rowTypes, so each change to rowTypes must be matched
     * by a notify call to keep RecyclerView consistent.
     */
    @Override
    public int getItemCount() {
        return rowTypes.size();
    }

    /**
     * The row-type integers double as view types, so holders are only reused between rows of the
     * same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    /**
     * The four banner row types share one layout and differ only by the rowType stored in the
     * holder, which changes the context menu and analytics.
     */
    @Override
    public BaseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        switch (viewType) {
            case 1:
            case 2:
            case 4:
            case 7:
                createdRowCount++;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.apps_view_base_row_view, parent, false);
                return new AppsRowHolder(rowView, viewType);
            case 5:
                inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.title_row_view, parent, false);
                return new TitleRowHolder(rowView);
            case 6:
                inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.actions_row_view, parent, false);
                return new ActionsRowHolder(rowView);
            // Row types 3 and above 7 are never added to rowTypes here, so reaching this throw
            // means rowTypes holds an unexpected value.
            default:
                throw new IllegalArgumentException("Unexpected row type : " + viewType);
        }
    }

    /**
     * Full bind without payloads; this is also where the library's default payload handling ends
     * up.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRowView((BaseRowHolder) holder, position);
    }

    /**
     * Detaches from every source that registerAdapterDataObserver attached to, so a detached
     * adapter receives no source callbacks.
     */
    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        appSource.removeListener(listener);
        recentSource.removeListener(listener);
        hiddenSource.removeListener(listener);
        DeviceHelper.getInstance(activity).removeListener(listener);
    }

    /**
     * Affects only rows bound after this call, since nothing here rebinds existing rows.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Forwards to onRowRecycled so each holder can release its views.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onRowRecycled((BaseRowHolder) holder);
    }

    /**
     * Returns the alignment offset of the last row in a group: the games group when position is 1
     * and games are on, otherwise apps. A missing group gives -1, which getRowOffset maps to
     * gridOffsetOne.
     */
    public int getEndOffset(int position) {
        int bottomOffset;
        if (position == 1 && isRowEnabled(2)) {
            bottomOffset = rowTypes.lastIndexOf(2);
        } else {
            bottomOffset = rowTypes.lastIndexOf(1);
        }
        return getRowOffset(bottomOffset);
    }

    /**
     * Rebuilds rowTypes from the row helpers, following rowOrder. Each group with items
     * contributes a title and then one entry per helper row, and empty groups are left out
     * entirely. Example: one recent row, two app rows, no games and no hidden items give
     * [6,5,4,5,1,1].
     */
    public void rebuildRows() {
        // While the app source is still loading, the existing rows are left unchanged and no
        // notification is sent.
        if (!appSource.isReady()) return;
        rowTypes.clear();
        // Groups missing from rowOrder are not built. Only the actions row (6) appears even when
        // it has no content.
        for (int rowType : rowOrder) {
            switch (rowType) {
                case 6:
                    rowTypes.add(6);
                    break;
                case 4:
                    if (recentItems.getItemCount() > 0) {
                        rowTypes.add(5);
                        for (int j = 0; j < recentItems.getRowCount(); j++) {
                            rowTypes.add(4);
                        }
                    }
                    break;
                case 1:
                    if (appItems.getItemCount() > 0) {
                        rowTypes.add(5);
                        for (int j = 0; j < appItems.getRowCount(); j++) {
                            rowTypes.add(1);
                        }
                    }
                    break;
                case 2:
                    if (gameItems.getItemCount() > 0) {
                        rowTypes.add(5);
                        for (int j = 0; j < gameItems.getRowCount(); j++) {
                            rowTypes.add(2);
                        }
                    }
                    break;
                case 7:
                    if (hiddenItems.getItemCount() > 0) {
                        rowTypes.add(5);
                        for (int j = 0; j < hiddenItems.getRowCount(); j++) {
                            rowTypes.add(7);
                        }
                    }
                    break;
            }
        }
        // The whole list changes at once here, so every visible holder is rebound.
        notifyDataSetChanged();
    }

    /**
     * Mirror of getEndOffset that uses the first row of the games or apps group instead of the
     * last one.
     */
    public int getStartOffset(int position) {
        int topOffset;
        if (position == 1 && isRowEnabled(2)) {
            topOffset = rowTypes.indexOf(2);
        } else {
            topOffset = rowTypes.indexOf(1);
        }
        return getRowOffset(topOffset);
    }

    /**
     * Reloads every helper from its source. With the games group on, apps and games are split into
     * two lists; with it off, getAllApps fills the apps group alone and the games helper stays
     * empty.
     */
    public void refreshSources() {
        appItems.clear();
        gameItems.clear();
        recentItems.clear();
        hiddenItems.clear();
        if (isRowEnabled(2)) {
            appItems.setItems(appSource.getApps());
            gameItems.setItems(appSource.getGames());
        } else {
            appItems.setItems(appSource.getAllApps());
        }
        // Recent items are fetched with the argument 4, the same value indexOfItem and
        // onRecentItemsChanged use.
        recentItems.setItems(recentSource.getRecentItems(4));
        hiddenItems.setItems(hiddenSource.getHiddenItems());
    }

    /**
     * Turns on all five groups and fixes their order as actions, recent, apps, games, hidden.
     * Calling it again resets any changes made to either collection.
     */
    public void initRowTypes() {
        enabledRowTypes.clear();
        enabledRowTypes.add(6);
        enabledRowTypes.add(4);
        enabledRowTypes.add(1);
        enabledRowTypes.add(2);
        enabledRowTypes.add(7);
        rowOrder.clear();
        rowOrder.addAll(Arrays.asList(6, 4, 1, 2, 7));
    }

    /**
     * Rebinds only the actions row, so device changes refresh the buttons without touching banner
     * rows; nothing happens when there is no actions row.
     */
    public void notifyActionsChanged() {
        int index = rowTypes.indexOf(6);
        if (index == -1) return;
        notifyItemRangeChanged(index, 1);
    }

    /**
     * Holder for the row of device action buttons. It registers itself as the click, long-click
     * and focus listener for its buttons and shows an input-selection context menu on demand.
     */
    private class ActionsRowHolder extends BaseRowHolder implements View.OnClickListener,
            View.OnLongClickListener, ActionButton.OnWindowVisibilityChangedListener, View.OnFocusChangeListener {

        private ActionButton inputButton;
        private ActionButton screenOffButton;
        private ActionButton screensaverButton;
        private ActionButton screenshotButton;
        private ActionButton wifiButton;
        private ActionButton bluetoothButton;
        private ActionButton settingsButton;
        private ActionButton notifyButton;
        /**
         * The drawables are loaded once per holder, so updates only swap which icon a button
         * shows.
         */
        private Drawable inputIcon;
        private Drawable bluetoothIcon;
        private Drawable bluetoothOffIcon;
        private Drawable connectionErrorIcon;
        private Drawable wifiIcon;
        private Drawable wifiDisconnectedIcon;
        private Drawable wifiOffIcon;
        private Drawable lanIcon;
        private Drawable lanDisconnectedIcon;
        /**
         * The menu currently open for input selection. It is kept so it can be dismissed when
         * focus moves away or the window hides.
         */
        private ContextMenu contextMenu;
        private DeviceHelper deviceHelper;
        /**
         * Last input whose icon was applied, so a repeated bind with the same input does not reset
         * the icon.
         */
        private DeviceHelper.TvInput inputInfo;

        /**
         * Only the input button also gets focus and window-visibility listeners, because it is the
         * only button here that opens a context menu.
         */
        ActionsRowHolder(View rowView) {
            super(rowView);

            Resources resources = context().getResources();
            inputIcon = resources.getDrawable(R.drawable.icon_input);
            bluetoothIcon = resources.getDrawable(R.drawable.icon_bluetooth);
            bluetoothOffIcon = resources.getDrawable(R.drawable.icon_bluetooth_off);
            connectionErrorIcon = resources.getDrawable(R.drawable.icon_connection_error);
            wifiIcon = resources.getDrawable(R.drawable.icon_wifi);
            wifiDisconnectedIcon = resources.getDrawable(R.drawable.icon_wifi_not_connected);
            wifiOffIcon = resources.getDrawable(R.drawable.icon_wifi_off);
            lanIcon = resources.getDrawable(R.drawable.icon_lan);
            lanDisconnectedIcon = resources.getDrawable(R.drawable.icon_lan_not_connected);

            inputButton = rowView.findViewById(R.id.buttonInput);
            inputButton.setHint(R.string.action_long_click_for_inputs);
            inputButton.setOnClickListener(this);
            inputButton.setOnLongClickListener(this);
            inputButton.setOnFocusChangeListener(this);
            inputButton.setOnWindowVisibilityChangedListener(this);

            screenOffButton = rowView.findViewById(R.id.buttonScreenOff);
            screenOffButton.setIcon(R.drawable.icon_screen_off);
            screenOffButton.setText(R.string.action_screen_off);
            screenOffButton.setOnClickListener(this);
            screenOffButton.setOnLongClickListener(this);

            screensaverButton = rowView.findViewById(R.id.buttonScreensaver);
            screensaverButton.setIcon(R.drawable.icon_screensaver);
            screensaverButton.setText(R.string.action_screensaver);
            screensaverButton.setHint(R.string.action_long_click_for_settings);
            screensaverButton.setOnClickListener(this);
            screensaverButton.setOnLongClickListener(this);

            screenshotButton = rowView.findViewById(R.id.buttonScreenshot);
            screenshotButton.setIcon(R.drawable.icon_screenshot);
            screenshotButton.setText(R.string.action_screenshot);
            screenshotButton.setOnClickListener(this);
            screenshotButton.setOnLongClickListener(this);

            wifiButton = rowView.findViewById(R.id.buttonWifi);
            wifiButton.setHint(R.string.action_long_click_for_settings);
            wifiButton.setOnClickListener(this);
            wifiButton.setOnLongClickListener(this);

            bluetoothButton = rowView.findViewById(R.id.buttonBluetooth);
            bluetoothButton.setHint(R.string.action_long_click_for_settings);
            bluetoothButton.setOnClickListener(this);
            bluetoothButton.setOnLongClickListener(this);

            settingsButton = rowView.findViewById(R.id.buttonSettings);
            settingsButton.setIcon(R.drawable.icon_settings);
            settingsButton.setText(R.string.settings);
            settingsButton.setOnClickListener(this);
            settingsButton.setOnLongClickListener(this);

            notifyButton = rowView.findViewById(R.id.buttonNotify);
            notifyButton.setIcon(R.drawable.icon_notify);
            notifyButton.setIconUnfocusedColor(resources.getColor(R.color.action_notify_color));
            notifyButton.setText(R.string.action_access_service);
            notifyButton.setOnClickListener(this);
            notifyButton.setOnLongClickListener(this);

            // Singleton shared with the adapter's listener registration.
            deviceHelper = DeviceHelper.getInstance(context());
        }

        private Context context() {
            return itemView.getContext();
        }

        /**
         * Opens the screen that explains the accessibility service, fading between activities. The
         * notify button, long presses and screenshots without the service all lead here.
         */
        private void openAccessServiceSettings() {
            AnalyticsTracker.logMenuItemShown(AnalyticsTracker.MenuItem.access_service_info);
            Intent intent = new Intent(activity, AccessServiceActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        private void openBluetoothSettings() {
            AnalyticsTracker.logSettingsItem(AnalyticsTracker.SettingsItem.bluetooth);
            if (!SettingsLauncher.launchBluetoothSettings(context())) {
                openSystemSettings();
            }
        }

        /**
         * Builds a context menu listing every input the device helper reports, each one tagged
         * with its input object. A short toast replaces the menu when there are none.
         */
        private void showInputMenu() {
            List<DeviceHelper.TvInput> inputs = deviceHelper.getInputs();

            if (inputs.isEmpty()) {
                Toast.makeText(context(), R.string.action_input_no_input_found, Toast.LENGTH_SHORT).show();
                return;
            }

            AnalyticsTracker.logMenuItemShown(AnalyticsTracker.MenuItem.input_context_menu);

            Context context = inputButton.getContext();
            // The cast assumes the button lives inside an Activity context.
            contextMenu = new ContextMenu((Activity) context, inputButton, inputButton.getWidth(),
                    1.0f, 1.0f);
            contextMenu.setMaxHeight((int) itemView.getResources().getDimension(R.dimen.context_menu_max_height));

            for (DeviceHelper.TvInput input : inputs) {
                ContextMenuItem item = new ContextMenuItem(input, input.getLabel(), input.getIcon());
                contextMenu.addItem(item);
            }
            // The selected item's tag is the input object stored when the item was built, so it is
            // cast back and launched.
            contextMenu.setOnItemSelectedListener(menuItem -> {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.select_input_context_menu);
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.open_menu_tv_input);
                launchInput((DeviceHelper.TvInput) menuItem.getTag());
            });
            contextMenu.show();
        }

        /**
         * Falls back to the main system settings when the screensaver settings screen cannot be
         * launched; the wifi and Bluetooth variants follow the same pattern.
         */
        private void openScreensaverSettings() {
            AnalyticsTracker.logSettingsItem(AnalyticsTracker.SettingsItem.screensaver);
            if (!SettingsLauncher.launchScreensaverSettings(context())) {
                openSystemSettings();
            }
        }

        private void openSystemSettings() {
            AnalyticsTracker.logSettingsItem(AnalyticsTracker.SettingsItem.system);
            SettingsLauncher.launchMainSettings(context());
        }

        private void openWifiSettings() {
            AnalyticsTracker.logSettingsItem(AnalyticsTracker.SettingsItem.wifi);
            if (!SettingsLauncher.launchWifiSettings(context())) {
                openSystemSettings();
            }
        }

        /**
         * Only ever turns Bluetooth on. If the helper asks for a warning, the warning screen opens
         * instead. The button changes only when enabling reports success.
         */
        private void toggleBluetooth() {
            if (deviceHelper.needsBluetoothWarning()) {
                Intent intent = new Intent(context(), BluetoothWarningActivity.class);
                activity.startActivity(intent);
            } else {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_bluetooth_on);
                if (deviceHelper.setBluetoothEnabled(true))
                    setBluetoothState(true);
            }
        }

        /**
         * A short click goes straight to the current input; with no current input it falls back to
         * the selection menu.
         */
        private void launchSelectedInput() {
            DeviceHelper.TvInput input = deviceHelper.getCurrentInput();
            if (input == null) {
                showInputMenu();
                return;
            }

            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.open_selected_tv_input);
            launchInput(input);
        }

        /**
         * On LAN or unknown network types there is no wifi to toggle, so the wifi settings screen
         * opens instead. Otherwise wifi is switched to the opposite state, and the button updates
         * only when the helper reports success.
         */
        private void toggleWifi() {
            if (deviceHelper.getNetworkInfo().getType() != DeviceHelper.NetworkInfo.Type.WIFI) {
                openWifiSettings();
                return;
            }
            if (deviceHelper.isWifiEnabled()) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_wifi_off);
                if (deviceHelper.setWifiEnabled(false))
                    setWifiState(false);
            } else {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_wifi_on);
                if (deviceHelper.setWifiEnabled(true))
                    setWifiState(true);
            }
        }

        /**
         * Screenshots need the accessibility service. Without it the info screen opens. On API
         * levels below N the tap is only logged, and updateScreenshotButton hides the button
         * there.
         */
        private void takeScreenshot() {
            if (!AccessService.isRunning(context())) {
                openAccessServiceSettings();
                return;
            }
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.take_screenshot);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                activity.takeScreenshot();
        }

        private void turnScreenOff() {
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.turn_screen_off);
            // On API 28 and up with the service running, an ACTION_TURN_SCREEN_OFF intent is sent
            // through LocalBroadcastManager. In every other case a separate screen-off activity is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AccessService.isRunning(context())) {
                Intent intent = new Intent("ACTION_TURN_SCREEN_OFF");
                LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
            } else {
                Intent intent = new Intent(activity, ScreenOffActivity.class);
                activity.startActivity(intent);
            }
        }

        /**
         * Runs on every bind, so the Bluetooth button stays gone even though its click handlers
         * are registered.
         */
        private void hideBluetoothButton() {
            bluetoothButton.setVisibility(View.GONE);
        }

        /**
         * The current input and the list of inputs are looked up on a background executor, and the
         * button is changed only inside the posted runnable on the adapter's handler. The button
         * shows when a current input exists or any inputs are present.
         */
        private void updateInputButton() {
            AsyncTask.execute(() -> {
                DeviceHelper.TvInput input = deviceHelper.getCurrentInput();

                boolean inputVisible = input != null || deviceHelper.hasInputs();

                handler.post(() -> {
                    Resources resources = context().getResources();
                    if (inputVisible) {
                        if (input == null) {
                            inputButton.setIcon(inputIcon);
                            inputInfo = null;
                        } else if (!input.equals(inputInfo)) {
                            inputInfo = input;
                            inputButton.setIcon(input.getIcon());
                        }
                        inputButton.setText(input == null ? resources.getString(R.string.action_input) : input.getLabel());
                        inputButton.setVisibility(View.VISIBLE);
                    } else {
                        inputButton.setVisibility(View.GONE);
                    }
                });
            });
        }

        /**
         * Once the service is running the prompt button is hidden; it reappears on the next bind
         * if the service stops.
         */
        private void updateNotifyButton() {
            notifyButton.setVisibility(AccessService.isRunning(context()) ? View.GONE :
                    View.VISIBLE);
        }

        private void updateScreenshotButton() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                screenshotButton.setVisibility(View.GONE);
        }

        /**
         * Shows the network state. Unknown networks get a grey error icon. Wifi shows connected,
         * disconnected or off. LAN shows connected or disconnected. When an IP address is known,
         * the label becomes the IP prefix string followed by the address.
         */
        private void updateWifiButton() {
            DeviceHelper.NetworkInfo networkInfo = deviceHelper.getNetworkInfo();

            switch (networkInfo.getType()) {
                case UNKNOWN:
                    wifiButton.setIcon(connectionErrorIcon);
                    wifiButton.setGrayed(true);
                    wifiButton.setText(R.string.action_wifi_not_connected);
                    break;
                case WIFI:
                    if (networkInfo.isEnabled()) {
                        wifiButton.setIcon(networkInfo.isConnected() ? wifiIcon : wifiDisconnectedIcon);
                        wifiButton.setGrayed(false);
                        String buttonText = context().getResources().getString(R.string.action_wifi);
                        String ipAddress = networkInfo.getIpAddress();
                        if (ipAddress != null) {
                            buttonText = context().getString(R.string.action_wifi_ip) + ipAddress;
                        }
                        wifiButton.setText(buttonText);
                    } else {
                        wifiButton.setIcon(wifiOffIcon);
                        wifiButton.setGrayed(true);
                        wifiButton.setText(R.string.action_wifi_not_connected);
                    }
                    break;
                case LAN:
                    wifiButton.setIcon(networkInfo.isConnected() ? lanIcon : lanDisconnectedIcon);
                    wifiButton.setGrayed(false);
                    String buttonText = context().getResources().getString(R.string.action_lan);
                    String ipAddress = networkInfo.getIpAddress();
                    if (ipAddress != null) {
                        buttonText = context().getString(R.string.action_wifi_ip) + ipAddress;
                    }
                    wifiButton.setText(buttonText);
                    break;
            }
        }

        /**
         * Builds a TvContract URI for the input, using the passthrough form for passthrough inputs
         * and the channel list form for others. It opens the URI in a new task and records the
         * input as the last one used.
         */
        private void launchInput(DeviceHelper.TvInput input) {
            Uri uri;

            if (input.getInfo().isPassthroughInput()) {
                uri = TvContract.buildChannelUriForPassthroughInput(input.getId());
            } else {
                uri = TvContract.buildChannelsUriForInput(input.getId());
            }

            Logger.debug("Channel URI: %s", uri);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // saveLastInput runs only after startActivity returns. Any exception from either call
            // is logged, and the last input is not updated.
            try {
                context().startActivity(intent);

                InputPreferences.getInstance(context()).saveLastInput(input.getId());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        /**
         * Sets icon, greyed state and label together so the Bluetooth button always reflects one
         * state.
         */
        private void setBluetoothState(boolean enabled) {
            if (enabled) {
                bluetoothButton.setIcon(bluetoothIcon);
                bluetoothButton.setGrayed(false);
                bluetoothButton.setText(R.string.action_bluetooth_on);
            } else {
                bluetoothButton.setIcon(bluetoothOffIcon);
                bluetoothButton.setGrayed(true);
                bluetoothButton.setText(R.string.action_bluetooth_off);
            }
        }

        private void setWifiState(boolean enabled) {
            if (enabled) {
                wifiButton.setIcon(wifiIcon);
                wifiButton.setGrayed(false);
                wifiButton.setText(R.string.action_wifi);
            } else {
                wifiButton.setIcon(wifiOffIcon);
                wifiButton.setGrayed(true);
                wifiButton.setText(R.string.action_wifi_not_connected);
            }
        }

        /**
         * Adds nothing to the base unbind; buttons keep their state until the next bind.
         */
        @Override
        public void unbind() {
            super.unbind();
        }

        /**
         * Called on every bind, including each notifyActionsChanged from input or connectivity
         * callbacks, so all buttons reflect the current device state.
         */
        @Override
        public void bind() {
            updateInputButton();
            updateScreenshotButton();
            updateWifiButton();
            hideBluetoothButton();
            updateNotifyButton();
        }

        /**
         * A fixed offset of 200 for the actions row, whatever its position in the list.
         */
        @Override
        public int getAlignmentOffset() {
            return 200;
        }

        /**
         * Dismisses an open input menu when the window stops being visible, so it cannot stay on
         * screen over another activity.
         */
        @Override
        public void onWindowVisibilityChanged(int visibility) {
            if ((visibility == View.INVISIBLE || visibility == View.GONE) && contextMenu != null && contextMenu.isShowing()) {
                contextMenu.dismiss();
            }
        }

        /**
         * Dispatches on the view's identity, and each branch logs a click event before acting. A
         * screensaver tap starts the screensaver only when one is enabled; otherwise it shows a
         * toast and opens its settings.
         */
        @Override
        public void onClick(View view) {
            if (view == inputButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_input);
                launchSelectedInput();
            } else if (view == screenOffButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_screen_off);
                turnScreenOff();
            } else if (view == screensaverButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_screensaver);
                if (deviceHelper.isScreensaverEnabled()) {
                    deviceHelper.startScreensaver();
                } else {
                    Toast.makeText(activity, R.string.action_screensaver_not_enabled,
                            Toast.LENGTH_LONG).show();
                    openScreensaverSettings();
                }
            } else if (view == screenshotButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_screenshot);
                takeScreenshot();
            } else if (view == wifiButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_wifi);
                toggleWifi();
            } else if (view == bluetoothButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_bluetooth);
                toggleBluetooth();
            } else if (view == settingsButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_settings);
                openSystemSettings();
            } else if (view == notifyButton) {
                AnalyticsTracker.logMenuItemClick(AnalyticsTracker.MenuItem.button_notify);
                openAccessServiceSettings();
            }
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (contextMenu != null && contextMenu.isShowing() && !focused) {
                contextMenu.dismiss();
            }
        }

        /**
         * Long press gives the secondary action: input menu, settings screens, or the same action
         * as a click for screen off and screenshot.
         */
        @Override
        public boolean onLongClick(View view) {
            if (view == inputButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_input);
                showInputMenu();
            } else if (view == screenOffButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_screen_off);
                turnScreenOff();
            } else if (view == screensaverButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_screensaver);
                openScreensaverSettings();
            } else if (view == screenshotButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_screenshot);
                takeScreenshot();
            } else if (view == wifiButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_wifi);
                openWifiSettings();
            } else if (view == bluetoothButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_bluetooth);
                openBluetoothSettings();
            } else if (view == settingsButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_settings);
                openSystemSettings();
            } else if (view == notifyButton) {
                AnalyticsTracker.logMenuItemLongClick(AnalyticsTracker.MenuItem.button_notify);
                openAccessServiceSettings();
            }
            // Returns true for any view, so the long press is always consumed and no click follows
            // it.
            return true;
        }
    }

    /**
     * Holder for one row of app banners. The same banner views are reused across binds, and a long
     * press opens a per-item context menu whose entries depend on rowType.
     */
    private class AppsRowHolder extends BaseRowHolder implements View.OnClickListener,
            View.OnLongClickListener, View.OnFocusChangeListener, BannerView.OnWindowVisibilityChangedListener {

        /**
         * Tags for context menu entries, compared by reference against these same Integer objects
         * when an entry is selected.
         */
        private final Integer openAction = 0;
        private final Integer moveAction = 1;
        private final Integer infoAction = 3;
        private final Integer uninstallAction = 4;
        private final Integer hideAction = 5;
        /**
         * The items for this row, copied in by setItems; bind shows at most the first four.
         */
        private final ArrayList<LaunchItem> items = new ArrayList<>();
        private LaunchItemsRowView bannerRow;
        private int rowType;
        /**
         * Kept so a menu can be dismissed when its banner loses focus or the window hides.
         */
        private ContextMenu contextMenu;

        /**
         * The inflated row view is itself the container the banners are added to.
         */
        AppsRowHolder(View rowView, int rowType) {
            super(rowView);
            bannerRow = (LaunchItemsRowView) rowView;
            this.rowType = rowType;
        }

        /**
         * A fresh loader is created for each call, targeting the banner's image view, with the
         * shared placeholder and size limits.
         */
        private void loadBannerImage(LaunchItem item, BannerView bannerView) {
            ImageRequest request = new ImageRequest(item, ImageProvider.ImageType.BANNER, appSource.getImageProvider());
            BannerImageLoader loader = new BannerImageLoader(bannerView.getContext());
            loader.setRequest(request);
            loader.setTargetView(bannerView.getBannerImage());
            loader.setPlaceholder(bannerBackground);
            loader.setMaxWidth(bannerMaxWidth);
            loader.setMaxHeight(bannerMaxHeight);
            loader.load();
        }

        /**
         * Builds the menu around the banner, passing its container, corner radius and current
         * scale. Open and info are always present. Move is absent for recent (4) and hidden (7)
         * rows. Uninstall is absent for recent rows. The last entry reads unhide in hidden rows
         * and hide elsewhere.
         */
        private void showContextMenu(BannerView bannerView) {
            AnalyticsTracker.logMenuItemShown(AnalyticsTracker.MenuItem.app_context_menu);

            Context context = bannerView.getContext();
            LaunchItem item = bannerView.getItem();
            contextMenu = new ContextMenu((Activity) context, bannerView.getBannerContainer(),
                    bannerView.getCornerRadius(), bannerView.getScaleX(), bannerView.getScaleY());
            contextMenu.setMaxHeight((int) itemView.getResources().getDimension(R.dimen.context_menu_max_height));

            ContextMenuItem openItem = new ContextMenuItem(openAction,
                    context.getString(R.string.context_menu_primary_action_text),
                    context.getDrawable(R.drawable.icon_open));
            openItem.setDividerVisible(false);
            contextMenu.addItem(openItem);

            // Move is offered but greyed when the app source says this app or game cannot move.
            if (rowType != 4 && rowType != 7) {
                ContextMenuItem moveItem = new ContextMenuItem(moveAction,
                        context.getString(R.string.context_menu_move_text),
                        context.getDrawable(R.drawable.icon_move));

                // Games are checked with the game rule and everything else with the app rule,
                // matching the list they would move in.
                boolean disabled = item.isGame() ? !appSource.canMoveGame(item) : !appSource.canMoveApp(item);
                moveItem.setDisabled(disabled);

                contextMenu.addItem(moveItem);
            }

            ContextMenuItem infoItem = new ContextMenuItem(infoAction,
                    context.getString(R.string.context_menu_info_text),
                    context.getDrawable(R.drawable.icon_info));
            contextMenu.addItem(infoItem);

            // Uninstall is greyed when LaunchItem.canUninstall reports false for the package.
            if (rowType != 4) {
                ContextMenuItem uninstallItem = new ContextMenuItem(uninstallAction,
                        context.getString(R.string.context_menu_uninstall_text),
                        context.getDrawable(R.drawable.icon_close));
                uninstallItem.setDisabled(!LaunchItem.canUninstall(context, item.getPackageName()));
                contextMenu.addItem(uninstallItem);
            }

            contextMenu.addItem(new ContextMenuItem(hideAction, context.getString(rowType == 7 ?
                    R.string.context_menu_unhide_text : R.string.context_menu_hide_text),
                    context.getDrawable(R.drawable.icon_hide)));

            // The item is captured when the menu opens, so the chosen action applies to that item
            // even if the banner is rebound while the menu is shown.
            contextMenu.setOnItemSelectedListener(menuItem -> {
                if (menuItem.getTag() == openAction) {
                    AnalyticsTracker.logAppAction(AnalyticsTracker.AppAction.open);
                    launchItem(item);
                } else if (menuItem.getTag() == moveAction) {
                    AnalyticsTracker.logAppAction(AnalyticsTracker.AppAction.move);
                    enterEditMode(item);
                } else if (menuItem.getTag() == infoAction) {
                    AnalyticsTracker.logAppAction(AnalyticsTracker.AppAction.info);
                    showItemInfo(item);
                } else if (menuItem.getTag() == uninstallAction) {
                    AnalyticsTracker.logAppAction(AnalyticsTracker.AppAction.uninstall);
                    uninstallItem(item);
                } else if (menuItem.getTag() == hideAction) {
                    AnalyticsTracker.logAppAction(rowType == 7 ?
                            AnalyticsTracker.AppAction.unhide : AnalyticsTracker.AppAction.hide);
                    hideItem(item);
                }
            });

            contextMenu.show();
        }

        /**
         * Inflates one banner and copies its layout params into LinearLayout params so an end
         * margin can be added. This holder handles all its clicks, long clicks, focus and
         * visibility changes.
         */
        private BannerView createBannerView(LaunchItem item) {
            BannerView bannerView = (BannerView) LayoutInflater.from(bannerRow.getContext())
                    .inflate(R.layout.app_banner, bannerRow, false);

            ViewGroup.LayoutParams prevLayoutParams = bannerView.getLayoutParams();
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(prevLayoutParams);
            newLayoutParams.setMarginEnd(bannerMarginEnd);

            bannerView.setLayoutParams(newLayoutParams);
            bannerView.setLaunchItem(item);
            bannerView.setOnClickListener(this);
            bannerView.setOnLongClickListener(this);
            bannerView.setOnFocusChangeListener(this);
            bannerView.setOnWindowVisibilityChangedListener(this);

            return bannerView;
        }

        /**
         * Hiding and unhiding both go through onHide with the package name; no request is sent
         * when launchListener is null.
         */
        private void hideItem(LaunchItem item) {
            if (launchListener != null)
                launchListener.onHide(item.getPackageName());
        }

        /**
         * The launch is delegated to the listener. When the item has no intent or no listener
         * exists, a failure toast appears and the specific cause is logged.
         */
        private void launchItem(LaunchItem item) {
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.open_app);

            Intent intent = item.getLaunchIntent();
            if (intent != null && launchListener != null) {
                launchListener.onLaunch(intent);
            } else {
                Toast.makeText(bannerRow.getContext(), R.string.failed_launch, Toast.LENGTH_SHORT).show();
                if (intent == null)
                    Logger.error("Cannot start activity: intent was null for " + item);
                else if (launchListener == null)
                    Logger.error("Cannot start activity: no listener for item " + item);
            }
        }

        private void showItemInfo(LaunchItem item) {
            if (launchListener != null)
                launchListener.onShowInfo(item.getPackageName());
        }

        private void uninstallItem(LaunchItem item) {
            if (launchListener != null)
                launchListener.onUninstall(item.getPackageName());
        }

        @Override
        public int getAlignmentOffset() {
            // The row's alignment offset depends on its own adapter position, read through getAdapterPosition().
            return getRowOffset(getAdapterPosition());
        }

        /**
         * After the base unbind, the row view is reset so banners from a recycled row are not
         * shown for another row.
         */
        @Override
        public void unbind() {
            super.unbind();
            bannerRow.reset();
        }

        /**
         * Fills up to four banner slots. Existing child banners are reused and given the new item,
         * missing ones are created and appended, and extra children are hidden rather than
         * removed. Example: two items with four existing children show children 0 and 1 and set 2
         * and 3 to GONE.
         */
        @Override
        public void bind() {
            super.bind();
            for (int i = 0; i < 4; i++) {
                if (i < items.size()) {
                    LaunchItem item = items.get(i);
                    BannerView bannerView = null;

                    // A child that is not a BannerView is skipped, and no image is loaded for that
                    // slot.
                    if (i < bannerRow.getChildCount()) {
                        View view = bannerRow.getChildAt(i);
                        if (view instanceof BannerView) {
                            bannerView = (BannerView) view;
                            bannerView.setLaunchItem(item);
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bannerView = createBannerView(item);
                        bannerRow.addView(bannerView);
                    }

                    if (bannerView != null) {
                        loadBannerImage(item, bannerView);
                    }
                } else {
                    // Children beyond the item count are kept as GONE so a later bind with more
                    // items can reuse them.
                    if (i < bannerRow.getChildCount())
                        bannerRow.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            if ((visibility == View.INVISIBLE || visibility == View.GONE) && contextMenu != null && contextMenu.isShowing()) {
                contextMenu.dismiss();
            }
        }

        /**
         * Requests edit mode for the item's list. The list type is 1 for games when the games
         * group is on and 0 otherwise; the item index comes from indexOfItem. Nothing happens
         * without an item or a listener.
         */
        public void enterEditMode(LaunchItem item) {
            if (item == null || launchListener == null) return;
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.enter_edit_mode);
            boolean gamesRowEnabled = isRowEnabled(2);
            boolean isGame = item.isGame() && gamesRowEnabled;
            int listType = isGame ? 1 : 0;
            launchListener.onEditMode(listType, indexOfItem(item));
        }

        /**
         * Copies the list so later changes to the caller's list do not reach this row.
         */
        public void setItems(List<LaunchItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        /**
         * Reloads a single banner after a payload update. It does nothing when that column has no
         * child view, and it assumes the child at that index is a BannerView.
         */
        public void refreshBanner(int columnIndex) {
            if (columnIndex < bannerRow.getChildCount()) {
                BannerView bannerView = (BannerView) bannerRow.getChildAt(columnIndex);
                bannerView.setLaunchItem(items.get(columnIndex));
                loadBannerImage(items.get(columnIndex), bannerView);
            }
        }

        /**
         * Only banner clicks launch items; the analytics event tells recent rows apart from all
         * others.
         */
        @Override
        public void onClick(View view) {
            if (!(view instanceof BannerView)) return;

            AnalyticsTracker.logMenuItemClick(rowType == 4 ?
                    AnalyticsTracker.MenuItem.recent_app_view :
                    AnalyticsTracker.MenuItem.app_view);

            launchItem(((BannerView) view).getItem());
        }

        /**
         * Focus changes also drive the banner's own focused look. Losing focus closes any open
         * menu so it cannot float over another banner.
         */
        @Override
        public void onFocusChange(View view, boolean focused) {
            if (!(view instanceof BannerView)) return;
            if (contextMenu != null && contextMenu.isShowing() && !focused) {
                contextMenu.dismiss();
            }
            ((BannerView) view).setFocusedState(focused);
        }

        /**
         * Recent rows skip the menu and go straight to the app's info; other rows open the context
         * menu. Non-banner views return false so the long press is not consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            if (!(view instanceof BannerView)) return false;
            AnalyticsTracker.logMenuItemLongClick(rowType == 4 ?
                    AnalyticsTracker.MenuItem.recent_app_view :
                    AnalyticsTracker.MenuItem.app_view);

            BannerView bannerView = (BannerView) view;
            if (rowType == 4) {
                showItemInfo(bannerView.getItem());
            } else showContextMenu(bannerView);
            return true;
        }
    }

    /**
     * Holder for a group heading. Its text is set by bindRowView through setTitle before bind
     * draws it.
     */
    private class TitleRowHolder extends BaseRowHolder {
        private String title;
        private int backgroundColor;

        TitleRowHolder(View rowView) {
            super(rowView);
        }

        /**
         * Clears the stored text and colour so a recycled heading shows nothing until it is set
         * again.
         */
        @Override
        public void unbind() {
            super.unbind();
            title = "";
            backgroundColor = 0;
        }

        /**
         * Draws the stored title and background colour; the colour is only ever 0 here, either
         * unset or reset by unbind.
         */
        @Override
        public void bind() {
            ((TextView) itemView).setText(title);
            itemView.setBackgroundColor(backgroundColor);
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * BaseRowHolder is the common view holder of all rows. It provides an alignment facet
     * based on {@link #getAlignmentOffset()} and a set of lifecycle methods.
     */
    class BaseRowHolder extends RecyclerView.ViewHolder implements FacetProvider {
        BaseRowHolder(View rowView) {
            super(rowView);
        }

        /**
         * Return the offset used to align this row.
         */
        public int getAlignmentOffset() {
            return 0;
        }

        /**
         * Called when the holder is recycled.
         */
        public void unbind() {

        }

        /**
         * Called after {@link #bind()} while edit mode is on.
         */
        public void bindDeferred() {

        }

        /**
         * Called when the row is bound to its position.
         */
        public void bind() {

        }

        /**
         * Returns null when getAdapterPosition() is -1. Otherwise it builds one alignment definition from the
         * negated alignment offset, so each holder type sets its own alignment through getAlignmentOffset.
         */
        @Override
        public Object getFacet(Class<?> facetClass) {
            // A holder with no adapter position (-1) has no alignment, which keeps getRowOffset
            // away from stale positions.
            if (getAdapterPosition() == -1)
                return null;
            int offset = getAlignmentOffset();

            ItemAlignmentFacet.ItemAlignmentDef alignmentDef = new ItemAlignmentFacet.ItemAlignmentDef();
            // The offset is negated and measured from the row's vertical middle (50 percent). For
            // the actions row, 200 becomes -200.
            alignmentDef.setItemAlignmentOffset(-offset);
            alignmentDef.setItemAlignmentOffsetPercent(50.0F);

            ItemAlignmentFacet facet = new ItemAlignmentFacet();
            facet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{alignmentDef});

            return facet;
        }
    }

    /**
     * One object handles callbacks from every source and turns each into either a full rebuild or
     * a precise edit of rowTypes with matching notify calls.
     */
    private class SourceListener implements AppsManager.Listener, RecentsManager.Listener,
            DeviceHelper.Listener, HiddenAppsManager.Listener {
        /**
         * A completed load runs the full refresh and rebuild, in that order.
         */
        @Override
        public void onLoaded() {
            refreshSources();
            rebuildRows();
        }

        /**
         * Refreshes the hidden list and then adds or grows the hidden group. Afterwards it removes
         * the item from the apps and games groups through onItemsRemoved. When no hidden items
         * remain, it returns early and skips that removal.
         */
        @Override
        public void onItemHidden(LaunchItem item) {
            hiddenItems.setItems(hiddenSource.getHiddenItems());

            if (hiddenItems.getItemCount() == 0) return;
            int hiddenRowPos = rowTypes.indexOf(7);
            // With no hidden group yet, a title and one hidden row are inserted at the place
            // findInsertIndex finds, each with its own insert notification.
            if (hiddenRowPos == -1) {
                int newIndex = findInsertIndex(7);
                rowTypes.add(newIndex, 5);
                notifyItemInserted(newIndex);
                newIndex++;
                rowTypes.add(newIndex, 7);
                notifyItemInserted(newIndex);
            } else {
                // prevLineSize counts the hidden rows shown now. Example: one hidden row while the
                // helper reports two means a second row is appended after the last one. Otherwise
                // the last hidden row is just redrawn.
                int endIndex = rowTypes.lastIndexOf(7);
                int prevLineSize = endIndex - hiddenRowPos + 1;

                if (prevLineSize < hiddenItems.getRowCount()) {
                    rowTypes.add(endIndex + 1, 7);
                    notifyItemInserted(++endIndex);
                } else {
                    notifyItemChanged(endIndex);
                }
            }

            // Wrapped in a mutable list because onItemsRemoved takes an ArrayList.
            ArrayList<LaunchItem> list = new ArrayList<>(Collections.singletonList(item));
            onItemsRemoved(list);
        }

        /**
         * Work is posted to the handler so rowTypes and the notify calls change on the handler's
         * thread. Each item is applied to the apps group and, when games are on, also to the games
         * group. The order is saved afterwards if any group changed.
         */
        @Override
        public void onItemsAdded(final ArrayList<LaunchItem> items) {
            // addItemChanges updates, moves or inserts one item in one group and returns whether
            // the group's content changed.
            handler.post(new Runnable() {
                boolean addItemChanges(ListRowsHelper listRowsHelper, LaunchItem item, int rowType) {
                    Pair<Integer, Integer> indices = listRowsHelper.find(item);
                    boolean changed = false;
                    boolean belongsHere = false;

                    // An item belongs to the games group when it is a game, and to the apps group
                    // when it is not. When games are off, the apps group takes everything.
                    if (item.isGame() == (rowType == 2) || (!isRowEnabled(2) && rowType == 1)) {
                        belongsHere = true;
                    }

                    if (indices != null) {
                        if (belongsHere) {
                            listRowsHelper.update(indices, item);
                            // Example: apps rows start at 3 and the item sits at row 1, column 2,
                            // so notifyItemChanged(4, 2) sends the Integer payload 2.
                            // bindRowWithPayloads then refreshes only that banner.
                            int listIndex = rowTypes.indexOf(rowType) + indices.first;
                            int column = indices.second;

                            // Only the banner is refreshed here, and changed stays false, so an
                            // in-place update does not trigger saveOrder.
                            notifyItemChanged(listIndex, column);
                        } else {
                            int listSizeBefore = listRowsHelper.getRowCount();
                            if (listRowsHelper.remove(item) != null) {
                                changed = true;
                            }
                            int listSizeAfter = listRowsHelper.getRowCount();
                            int rowIndex = rowTypes.indexOf(rowType) + indices.first;
                            int lastRowIndex = rowTypes.lastIndexOf(rowType);

                            // The item is in a group it no longer belongs to, so it is removed
                            // there. If that removal drops a row, rows from the affected one up to
                            // the one before the last are rebound, and the last row is removed.
                            // Example: rows 3 to 5 with the item at 3 rebind rows 3 and 4 and
                            // remove row 5.
                            if (listSizeAfter < listSizeBefore) {
                                notifyItemRangeChanged(rowIndex, lastRowIndex - rowIndex);

                                rowTypes.remove(lastRowIndex);
                                notifyItemRemoved(lastRowIndex);
                            } else {
                                notifyItemRangeChanged(rowIndex, lastRowIndex - rowIndex + 1);
                            }
                        }
                    } else {
                        // Items absent from this group are inserted only where they belong, at the
                        // index their source list gives them.
                        if (belongsHere) {
                            int index = listRowsHelper.insert(indexOfItem(item), item).first;
                            int firstRowIndex = rowTypes.indexOf(rowType);
                            int lastRowIndex = rowTypes.lastIndexOf(rowType);
                            int rowIndex = firstRowIndex + index;

                            // New row
                            if (firstRowIndex == -1) {
                                // The group is empty and has no rows yet, so a title and its first
                                // row are inserted where findInsertIndex puts the group.
                                int newTitleIndex = findInsertIndex(rowType);
                                rowTypes.add(newTitleIndex, 5);
                                notifyItemInserted(newTitleIndex);
                                rowTypes.add(newTitleIndex + 1, rowType);
                                notifyItemInserted(newTitleIndex);
                                changed = true;
                            } else {
                                // When the helper now needs one more row than is shown, a row is
                                // appended after the last one. The rows from the item's row to the
                                // end are then rebound, since later items shift right.
                                int rowSize = lastRowIndex - firstRowIndex + 1;
                                if (rowSize < listRowsHelper.getRowCount()) {
                                    lastRowIndex++;
                                    rowTypes.add(lastRowIndex, rowType);
                                    notifyItemInserted(lastRowIndex);
                                }
                                if (rowIndex == lastRowIndex) {
                                    notifyItemChanged(rowIndex);
                                } else notifyItemRangeChanged(rowIndex, lastRowIndex - rowIndex + 1);
                                changed = true;
                            }
                        }
                    }

                    return changed;
                }

                // saveOrder picks its list from the first item only: the games list when that item
                // is a game and games are on, otherwise the apps list.
                @Override
                public void run() {
                    boolean savedChanges = false;

                    boolean changed;
                    for (LaunchItem item : items) {
                        changed = addItemChanges(appItems, item, 1);

                        if (changed) {
                            savedChanges = true;
                        }
                        if (isRowEnabled(2)) {
                            changed = addItemChanges(gameItems, item, 2);

                            if (changed) {
                                savedChanges = true;
                            }
                        }
                    }

                    if (savedChanges && items.size() > 0) {
                        if (items.get(0).isGame() && isRowEnabled(2)) {
                            appSource.saveOrder(gameItems.getItems());
                        } else appSource.saveOrder(appItems.getItems());
                    }
                }
            });
        }

        /**
         * Any reported change list triggers a full refresh and rebuild. removedInfo, a row and a
         * column inside the group, is then turned into an adapter position to restore the
         * selection.
         */
        @Override
        public void onOrderChanged(ArrayList<LaunchItem> changedItems, boolean isGame,
                                   Pair<Integer, Integer> removedInfo) {
            if (changedItems != null) {
                refreshSources();
                rebuildRows();
            }

            // 2 for games while that row is on, otherwise 1.
            int rowType = isGame && isRowEnabled(2) ? 2 : 1;
            // Example: apps rows starting at 3 with removedInfo (1, 2) select position 4, column
            // 2. There is no selection when the group or the listener is missing.
            int rowPosition = rowTypes.indexOf(rowType);

            if (removedInfo != null && rowPosition != -1 && selectionListener != null) {
                selectionListener.onSelect(rowPosition + removedInfo.first, removedInfo.second);
            }
        }

        /**
         * Both input and connectivity changes only rebind the actions row.
         */
        @Override
        public void onInputsChanged(boolean hdmiUpdated) {
            notifyActionsChanged();
        }

        /**
         * Adds a recent group when one is missing. Otherwise it redraws only the first recent row,
         * and rows are never added to or removed from an existing group here. With no recent items
         * it returns without touching rowTypes.
         */
        @Override
        public void onRecentItemsChanged() {
            recentItems.setItems(recentSource.getRecentItems(4));
            if (recentItems.getItemCount() == 0) return;
            int prevIndex = rowTypes.indexOf(4);
            if (prevIndex == -1) {
                int newIndex = findInsertIndex(4);
                rowTypes.add(newIndex, 5);
                notifyItemInserted(newIndex);
                newIndex++;
                rowTypes.add(newIndex, 4);
                notifyItemInserted(newIndex);
            } else {
                notifyItemChanged(prevIndex);
            }
        }

        /**
         * Refreshes the hidden list first. If it became empty, the hidden row and the title just
         * above it are removed together. The item then returns to the apps or games group through
         * onItemsAdded.
         */
        @Override
        public void onItemUnhidden(LaunchItem item) {
            hiddenItems.setItems(hiddenSource.getHiddenItems());

            int previousIndex = rowTypes.indexOf(7);
            int endIndex = rowTypes.lastIndexOf(7);
            if (previousIndex > -1) {
                // Only the row at previousIndex and its title are removed, in two remove calls
                // followed by one two-row range notification.
                if (hiddenItems.getItemCount() == 0) {
                    rowTypes.remove(previousIndex);
                    rowTypes.remove(previousIndex - 1);
                    notifyItemRangeRemoved(previousIndex - 1, 2);
                } else {
                    notifyItemRangeChanged(previousIndex, endIndex - previousIndex + 1);
                }
            }

            ArrayList<LaunchItem> newItem = new ArrayList<>(Collections.singletonList(item));
            onItemsAdded(newItem);
        }

        /**
         * Posted to the handler like onItemsAdded. Each item is removed from the games group when
         * it is a game and games are on, and it is always tried in the apps group; a group that
         * lacks the item is left unchanged.
         */
        @Override
        public void onItemsRemoved(final ArrayList<LaunchItem> changedItems) {
            handler.post(new Runnable() {
                void removeItemChanges(ListRowsHelper listRowsHelper, LaunchItem item, int rowType) {
                    int listSizeBefore = listRowsHelper.getRowCount();
                    // A null result means the item was not in this group, so rowTypes and the
                    // notifications are left alone.
                    Pair<Integer, Integer> indices = listRowsHelper.remove(item);
                    if (indices == null) return;
                    int listSizeAfter = listRowsHelper.getRowCount();
                    int indexToRemove = indices.first;

                    int listIndex = rowTypes.indexOf(rowType) + indexToRemove;
                    int lastRowIndex = rowTypes.lastIndexOf(rowType);

                    // When removal drops a row, the group's last row is removed. If a title then
                    // sits directly before that spot, the group is empty and the title goes too.
                    // Rows from the item's row up to the removed one are rebound.
                    if (listSizeBefore > listSizeAfter) {
                        rowTypes.remove(lastRowIndex);
                        notifyItemRemoved(lastRowIndex);
                        // lastRowIndex > 0 keeps get(lastRowIndex - 1) inside the list.
                        if (lastRowIndex > 0 && rowTypes.get(lastRowIndex - 1) == 5) {
                            rowTypes.remove(lastRowIndex - 1);
                            notifyItemRemoved(lastRowIndex - 1);
                        }
                        notifyItemRangeChanged(listIndex, lastRowIndex - listIndex);
                    } else {
                        notifyItemRangeChanged(listIndex, lastRowIndex - listIndex + 1);
                    }
                }

                // Games are removed from the games group first and then from the apps group, so a
                // game shown in either place is taken out.
                @Override
                public void run() {
                    for (LaunchItem removedItem : changedItems) {
                        if (removedItem.isGame() && isRowEnabled(2)) {
                            removeItemChanges(gameItems, removedItem, 2);
                        }

                        removeItemChanges(appItems, removedItem, 1);
                    }
                }
            });
        }

        /**
         * Network changes reach the wifi button through a rebind of the actions row.
         */
        @Override
        public void onConnectivityChanged() {
            notifyActionsChanged();
        }
    }

}
