/*
 * Shows installed non-system apps in two sections, the stop list first and the remaining apps
 * after it. The user can move apps between the sections and force-stop one, several or all
 * stop-listed apps. Adapters are built by a background task once the view exists: saved stop-list
 * package names are read from preferences, matched against the full app list and moved out of it.
 * Row buttons, swipe-to-dismiss and a multi-choice action mode all map list positions back to
 * items through mainAdapter, then move them with addToStopList or remove. The stop list is written
 * back to preferences on every pause, and swipe-to-refresh only reloads the set of running apps.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.accessibility.ActionAfterForceStopFinished;
import com.telsavan.batterysaver.accessibility.AppInfoManager;
import com.telsavan.batterysaver.killapps.ListedAppsProvider;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.forcestoper.adapters.ApplicationAdapter;
import com.telsavan.batterysaver.ui.forcestoper.adapters.SeparatedListAdapter;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.view.FloatingActionButton;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Main Force Stop set up fragment
 * Show list of application which can contains in stop list
 */
public class ForceStopperAppListFragment extends Fragment {

    private FloatingActionButton stopAllButton;
    private ListView lvStopperList;
    /**
     * allAppAdapter and stopAppAdapter hold the two sections; mainAdapter joins them under
     * headers, so its positions also count the section header rows.
     */
    private ApplicationAdapter allAppAdapter;
    private ApplicationAdapter stopAppAdapter;
    private SeparatedListAdapter mainAdapter;
    /**
     * Package names of currently running apps, shared by both adapters and replaced on each
     * swipe-to-refresh.
     */
    private List<String> runningApps;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View loadingProgress;

    AbsListView.MultiChoiceModeListener contextModeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_stopper_context, menu);
            // The stop-all button is hidden while a selection is active; checkStopListFab restores
            // it when the mode ends.
            stopAllButton.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.remove:
                    removeFromStopList();
                    break;
                case R.id.stop:
                    stopSelected();
                    break;
            }
            // Either action ends the selection, which leads to onDestroyActionMode clearing the
            // checked flags.
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the checked flag on every stop-list item so rows don't stay marked in the
            // next selection.
            int len = stopAppAdapter.getCount();
            for (int i = 0; i < len; i++) {
                stopAppAdapter.getItem(i).setIsChecked(false);
            }
            checkStopListFab();
            mode.finish();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Selection is only allowed inside the stop list; checking any other row ends the mode
            // at once.
            if (!((ApplicationListItem) mainAdapter.getItem(position)).isInStopList()) {
                mode.finish();
            } else {
                if (checked) {
                    ((ApplicationListItem) mainAdapter.getItem(position)).setIsChecked(true);
                } else {
                    ((ApplicationListItem) mainAdapter.getItem(position)).setIsChecked(false);
                }
                mainAdapter.notifyDataSetChanged();
                // For example, three checked rows give a title of 3 followed by the
                // selected_string text.
                mode.setTitle(lvStopperList.getCheckedItemCount() + getActivity().getString(R.string.selected_string));
            }
        }
    };

    /**
     * Precondition: the clicked view is a direct child of its row, and the row is a direct child
     * of the ListView. The result is a mainAdapter position, headers included.
     */
    private int getPositionForView(View view) {
        View parentRow = (View) view.getParent();
        ListView listView = (ListView) parentRow.getParent();
        return listView.getPositionForView(parentRow);
    }

    /**
     * Row button: an app outside the stop list is added to it, and an app already in it is
     * force-stopped on its own.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            ApplicationListItem obj = (ApplicationListItem) mainAdapter.getItem(position);
            if (!obj.isInStopList()) {
                addToStopList(obj);
            } else {
                stopApp(obj.getApplicationInfo().packageName);
            }
        }
    };

    private View.OnClickListener stopAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopAllApps();
        }
    };

    /**
     * Toggles selection from the row's check control. It checks only stop-list items that are not
     * yet checked and unchecks in every other case, keeping the ListView's checked state and the
     * item flag in step.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            ApplicationListItem obj = (ApplicationListItem) mainAdapter.getItem(position);
            if (!obj.isChecked() && obj.isInStopList()) {
                lvStopperList.setItemChecked(position, true);
                ((ApplicationListItem) mainAdapter.getItem(position)).setIsChecked(true);
            } else {
                lvStopperList.setItemChecked(position, false);
                ((ApplicationListItem) mainAdapter.getItem(position)).setIsChecked(false);
            }
        }
    };

    @Override
    public void onPause() {
        // Saving here means moves between sections survive leaving the screen.
        saveStopListApps(getActivity());
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_forcestopper_applist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stopAllButton = (FloatingActionButton) view.findViewById(R.id.fab_stop);
        stopAllButton.setOnClickListener(stopAllClickListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_one),
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_two),
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_three));
        mSwipeRefreshLayout.setOnRefreshListener(swipeToRefreshListener);

        // Assigned before initStopAppsListView because LoadAdaptersTask.onPreExecute shows this
        // view.
        loadingProgress = view.findViewById(android.R.id.progress);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);

        // Set up refresh listener for swipe to refresh
        mSwipeRefreshLayout.setColorSchemeColors(
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_one),
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_two),
                UIUtils.getColorForAttr(getActivity(), R.attr.refresh_circle_color_three));
        mSwipeRefreshLayout.setOnRefreshListener(swipeToRefreshListener);

        initStopAppsListView(view);
    }

    private void initStopAppsListView(View view) {
        lvStopperList = (ListView) view.findViewById(R.id.app_list_view);
        // Modal multiple choice: a long press starts the action mode handled by
        // contextModeListener.
        lvStopperList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lvStopperList.setMultiChoiceModeListener(contextModeListener);

        lvStopperList.setDivider(null);
        lvStopperList.setDividerHeight(0);

        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        lvStopperList,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {

                            @Override
                            public boolean canDismiss(int position) {
                                // A section header can never be swiped away. Only rows already in
                                // the stop list can be dismissed.
                                if (mainAdapter.getItemViewType(position) == SeparatedListAdapter.TYPE_SECTION_HEADER) return false;
                                ApplicationListItem appItem = (ApplicationListItem) mainAdapter.getItem(position);
                                if (appItem.isInStopList()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public void onDismiss(ListView listView,
                                                  int[] reverseSortedPositions) {
                                // Each position is moved out of the stop list in turn; when
                                // positions arrive highest first, each removal leaves the lower
                                // positions still pointing at the same rows.
                                for (int position : reverseSortedPositions) {
                                    removeFromStopList(position);
                                }
                            }
                        });

        lvStopperList.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        lvStopperList.setOnScrollListener(touchListener.makeScrollListener());
        touchListener.setSwipeMode(2);
        touchListener.setSwipeDistanceRatio(3.0F);

        // Runs last, after lvStopperList is set, because onPostExecute attaches the adapter to it.
        new LoadAdaptersTask().execute();
    }

    /**
     * Build order matters: allAppAdapter must exist before getStopListApps, which looks up saved
     * packages in it and removes them. Nothing is built when the fragment has no activity, which
     * leaves mainAdapter null.
     */
    private void initAdapters() {
        Context context = getActivity();
        if (context != null) {
            getRunningApps(context);

            mainAdapter = new SeparatedListAdapter(context);
            allAppAdapter = new ApplicationAdapter(context, getAllApsForStopList(context));
            stopAppAdapter = new ApplicationAdapter(context, getStopListApps(context));
            allAppAdapter.setRunningApps(runningApps);
            stopAppAdapter.setRunningApps(runningApps);
            mainAdapter.addSection(context.getString(R.string.stop_list), stopAppAdapter);
            mainAdapter.addSection(context.getString(R.string.not_stop_list), allAppAdapter);
        }
    }

    private void checkStopListFab() {
        // Shows the stop-all button only while the stop list holds at least one app.
        if (stopAppAdapter.getItemsSize() > 0) {
            stopAllButton.setVisibility(View.VISIBLE);
        } else {
            stopAllButton.setVisibility(View.GONE);
        }
    }

    private void getRunningApps(Context context) {
        runningApps = AppInfoManager.getRunningApps(context);
    }

    private void addToStopList(ApplicationListItem obj) {
        // The flag is set before the move so later row clicks and swipes treat the item as
        // stop-listed.
        obj.setIsInStopList(true);
        stopAppAdapter.addItem(obj);
        allAppAdapter.remove(obj);
        mainAdapter.notifyDataSetChanged();
        checkStopListFab();
    }

    private void stopApp(String pkgName) {
        List<String> appsToStop = new ArrayList<>(1);
        appsToStop.add(pkgName);
        stop(appsToStop);
    }

    private void stopAllApps() {
        List<String> appsToStop = new ArrayList<>();
        // Collects every stop-list package; with an empty stop list, stop receives an empty list.
        int size = stopAppAdapter.getCount();
        for (int i = 0; i < size; i++) {
            ApplicationListItem obj = stopAppAdapter.getItem(i);
            appsToStop.add(obj.getApplicationInfo().packageName);
        }
        stop(appsToStop);
    }

    private void stopSelected() {
        List<String> appsToStop = new ArrayList<>();
        SparseBooleanArray checkedItems = lvStopperList.getCheckedItemPositions();
        if (checkedItems != null) {
            int size = checkedItems.size();
            for (int i = 0; i < size; i++) {
                if (checkedItems.valueAt(i)) {
                    // Checked positions are mainAdapter positions. Subtracting one skips the
                    // stop-list header at row 0, since the stop list is the first section and
                    // selection is limited to it. For example, checked position 3 maps to
                    // stop-list item 2.
                    ApplicationListItem item = stopAppAdapter.getItem(checkedItems.keyAt(i) - 1);
                    appsToStop.add(item.getApplicationInfo().packageName);
                }
            }
            stop(appsToStop);
        }
    }

    /**
     * Hands the packages to the shared force-stop manager together with an action that starts
     * BatteryMainActivity with the navigation bundle once stopping is done.
     */
    private void stop(List<String> appsToStop) {
        App.get().getAppInfoManager().forceStopApps(
                appsToStop,
                ActionAfterForceStopFinished.getStartActivityAction(
                        BatteryMainActivity.class,
                        getBundleForNavigationAfterForceStop(),
                        getActivity()
                ),
                getActivity());
    }

    private Bundle getBundleForNavigationAfterForceStop() {
        Bundle res = new Bundle(1);
        // Tells BatteryMainActivity to open the force-stopper drawer item, bringing the user back
        // to this screen.
        res.putInt(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER);
        return res;
    }

    private void removeFromStopList(int position) {
        ApplicationListItem appItem = (ApplicationListItem) mainAdapter.getItem(position);
        // Clears the ListView's checked state for the row before the move, so the check does not
        // stay on a position that will then hold another item.
        lvStopperList.setItemChecked(position, false);
        remove(appItem);
    }

    private void removeFromStopList() {
        // Items are gathered first and moved afterwards, because each remove shifts mainAdapter
        // positions and would change which rows the loop still checks.
        List<ApplicationListItem> objectsToRemove = new LinkedList<>();
        SparseBooleanArray isChecked = lvStopperList.getCheckedItemPositions();
        int size = mainAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (isChecked.get(i)) {
                ApplicationListItem obj = (ApplicationListItem) mainAdapter.getItem(i);
                objectsToRemove.add(obj);
            }
        }
        for (ApplicationListItem appItem : objectsToRemove) {
            remove(appItem);
        }
    }

    /**
     * Resets both flags, moves the item back to the not-stopped section, refreshes the list and
     * updates the stop-all button; addToStopList does the reverse.
     */
    private void remove(ApplicationListItem appItem) {
        appItem.setIsInStopList(false);
        appItem.setIsChecked(false);
        allAppAdapter.addItem(appItem);
        stopAppAdapter.remove(appItem);
        mainAdapter.notifyDataSetChanged();
        checkStopListFab();
    }

    public List<ApplicationListItem> getStopListApps(Context context) {
        List<ApplicationListItem> packages = new LinkedList<>();
        // Saved names with no matching item are skipped, such as an uninstalled app or a system
        // app excluded from allAppAdapter. Each match is removed from allAppAdapter so it appears
        // only in the stop-list section.
        for (String string : PrefUtil.loadArray(context, Config.PREFERENCE_ARRAY_STOP_LIST_PREF_KEY, Config.PREFERENCE_ARRAY_STOP_LIST_ARRAY_NAME)) {
            ApplicationListItem item = allAppAdapter.getItem(string);
            if (item != null) {
                item.setIsInStopList(true);
                packages.add(item);
                allAppAdapter.remove(item);
            }
        }
        return packages;
    }

    public List<ApplicationListItem> getAllApsForStopList(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<ApplicationListItem> packages = new LinkedList<>();
        List<String> systemApps = ListedAppsProvider.getSystemApps(context);
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // A null system-app list means no filtering, so every installed app is offered.
            if (systemApps == null || !systemApps.contains(app.packageName)) {
                // Every app starts outside the stop list; getStopListApps later moves the saved
                // ones.
                packages.add(new ApplicationListItem(app, false, addClickListener, checkClickListener));
            }
        }
        return packages;
    }

    public void saveStopListApps(Context context) {
        List<String> toSave = new LinkedList<>();
        // Null until LoadAdaptersTask has built the adapters, so a pause before loading finishes
        // writes nothing and keeps the saved list.
        if (stopAppAdapter != null) {
            int size = stopAppAdapter.getCount();
            for (int i = 0; i < size; i++) {
                toSave.add(stopAppAdapter.getItem(i).getApplicationInfo().packageName);
            }
            PrefUtil.saveArray(context, Config.PREFERENCE_ARRAY_STOP_LIST_PREF_KEY, toSave, Config.PREFERENCE_ARRAY_STOP_LIST_ARRAY_NAME);
        }
    }

    /**
     * Swipe-to-refresh task: reloads the running-app list off the main thread, then passes it to
     * both adapters, redraws and stops the refresh spinner.
     */
    private class LoadRunningApps extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            getRunningApps(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            allAppAdapter.setRunningApps(runningApps);
            stopAppAdapter.setRunningApps(runningApps);
            mainAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener swipeToRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Passes the current activity as the context for the running-app lookup.
            new LoadRunningApps().execute(getActivity());
        }
    };

    /**
     * Shows the progress view, builds the adapters away from the main thread, then attaches
     * mainAdapter to the list and hides the progress view.
     */
    private class LoadAdaptersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            initAdapters();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // No adapters were built when the fragment was detached before the task ran.
            if (mainAdapter == null) return;
            lvStopperList.setAdapter(mainAdapter);
            loadingProgress.setVisibility(View.GONE);
            // The stop-all button depends on the loaded stop list, so its visibility is first set
            // here.
            checkStopListFab();
        }
    }
}
