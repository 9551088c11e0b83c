/*
 * A screen for browsing storage and toggling favorites. FileNavigator loads entries and calls back
 * into showProgress, showEntries and showMessage, and FavoriteFileAdapter renders them. Tapping an
 * item's more-option view toggles its favorite; tapping a folder navigates into it. The Done menu
 * item pops this fragment. While resumed, the fragment registers itself with MainActivity and
 * locks the drawer.
 */
package com.app.resource.activities.main.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.activities.base.FileBrowserCallbacks;
import com.app.resource.activities.base.FileListView;
import com.app.resource.activities.base.FileNavigator;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.adapters.FavoriteFileAdapter;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

import java.util.List;

public class FavoritePickerFragment extends LBaseFragment implements FileListView, OnItemClickListener, FileBrowserCallbacks {
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.loading_bar)
    ProgressBar loadingBar;
    @BindView(R.id.list_item)
    RecyclerView recyclerView;
    /**
     * The adapter holds the rows, the navigator holds the navigation state and entries, and
     * activity is the host, cast once in initView.
     */
    FavoriteFileAdapter adapter;
    MainActivity activity;
    FileNavigator presenter;

    @Override
    public void refresh() {
    }

    /**
     * Each of the three display methods leaves exactly one of the list, the progress bar or the
     * empty view visible. This one shows the empty view with the given text.
     */
    @Override
    public void showMessage(String error) {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        emptyTitle.setText(error);
    }

    @Override
    public BaseFileFragment openFolder(FileInfo item) {
        return null;
    }

    @Override
    public void openHome() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_favorite_picker;
    }

    @Override
    protected void initView(Bundle bundle) {
        // The host must be a MainActivity, or the cast throws.
        activity = (MainActivity) getActivity();
        // An existing navigator is kept, so running initView again reuses its current position
        // instead of starting over.
        if (presenter == null) {
            presenter = new FileNavigator(getActivity(), this);
        }

        String currentTab = presenter.getCurrentType();
        // The adapter starts with whatever the navigator already holds. showEntries replaces it
        // once navigation loads.
        adapter = new FavoriteFileAdapter(getContext(),presenter.getCurrentFiles(), this);
        adapter.setSelectionMode(false);
        adapter.setFileType(currentTab);
        adapter.setLongClickEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Navigation begins at the picker's root entry, whose name is the "add file to favorite"
        // label.
        presenter.navigateTo(FavoritePickBrowser.createPickerRoot(activity), true);
    }

    @Override
    public boolean handleBack() {
        // Returns the navigator's answer, so the caller knows whether back was consumed here.
        return presenter.navigateBack();
    }

    @Override
    public void showEntries(List<FileInfo> files) {

        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        // The navigator's current type is passed along with the files, so the adapter can render
        // them for the current category.
        adapter.setFiles(files, presenter.getCurrentType());
    }

    @Override
    public void showProgress() {

        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addFiles(List<FileInfo> fileInfos) {
    }

    @Override
    public void onPathChanged(String name) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorite_picker, menu);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on the more-option view only toggles the favorite at that position.
        if (view.getId() == R.id.item_more_option) {
            adapter.toggleFavorite(position);
        } else {
            FileInfo file = adapter.getFileAt(position);
            // The tapped entry is retagged "favorite_pick" so that navigating into it stays in the
            // picker's category. Taps on plain files do nothing further.
            file.setType("favorite_pick");
            if (file.isDirectory == true) {
                presenter.navigateTo(file, true);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // Done pops the back stack, and the item is still passed to super.
            activity.getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes lockDrawer from onResume, so the two calls stay paired across pause and
        // resume.
        activity.unlockDrawer();
        // Clears the registration made in onResume, so MainActivity never holds this fragment
        // while it is paused.
        activity.clearCurrentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentFragment(this);
        activity.lockDrawer();
        // The action bar title follows the navigator's current entry when the fragment resumes.
        activity.getSupportActionBar().setTitle(presenter.getCurrentFile().getName());
    }
}
