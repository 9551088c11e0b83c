/*
 * Runs a file search screen. The launcher hands over two result lists through SearchResultsHolder,
 * and SearchAdapter filters them as the query changes. An empty query shows the list passed as
 * content results, and a non-empty query matches names in the other list. That other list is
 * replaced by a recursive background listing of the search path unless the launcher reported all
 * data as available. The adapter reports each filter result through onResultsChanged, which
 * toggles the no-result text. Row clicks come back through onItemClick, which opens folders and
 * archives in MainActivity and hands other files to FileUtils2.openFile.
 */
package com.app.resource.activities.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;

import butterknife.BindView;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchCallback, View.OnClickListener {
    @BindView(R.id.fr_back_search)
    FrameLayout frBackSearch;
    @BindView(R.id.et_input_search)
    EditText etInputSearch;
    @BindView(R.id.fr_close_search)
    FrameLayout btnMiniClose;
    @BindView(R.id.rv_list_search)
    RecyclerView rvListSearch;
    @BindView(R.id.tv_no_result)
    TextView tvNoResult;
    @BindView(R.id.progressbar_search)
    ProgressBar progressBarSearch;
    private SearchAdapter adapter;
    private Context context;
    /**
     * Both lists start empty. With no extras, the empty-query view therefore shows nothing, and
     * only the background listing fills cachedResults.
     */
    private List<FileInfo> cachedResults = new ArrayList<>();
    private List<FileInfo> cachedContentResults = new ArrayList<>();
    private String searchPath = "";
    /**
     * This is false unless the extra says otherwise, so a launch without extras always runs the
     * background listing, with searchPath still empty.
     */
    private boolean allDataAvailable = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        // Order matters. setupAdapter reads the lists set by readExtrasAndLoad, so it must run last.
        // The listing task's onPostExecute uses the adapter, but it only runs after initView
        // returns, and by then the adapter exists.
        setupListeners();
        readExtrasAndLoad();
        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_back_search:
                // Sets the KEY_APP_IS_UNLOCKED preference before leaving, as start and the folder
                // and archive branches of onItemClick also do.
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                finish();
                break;
            case R.id.fr_close_search:
                // Clearing the text goes through onTextChanged, which hides this button and
                // refilters with an empty query, so the content list shows again.
                etInputSearch.setText("");
                break;
        }
    }

    // Wires the back and clear buttons and filters the list as the query changes.
    private void setupListeners() {
        frBackSearch.setOnClickListener(this);
        btnMiniClose.setOnClickListener(this);
        etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The clear button shows only while there is text to clear: typing "a" shows it,
                // and deleting it hides it again.
                if (s.toString().isEmpty()) {
                    btnMiniClose.setVisibility(View.GONE);
                } else {
                    btnMiniClose.setVisibility(View.VISIBLE);
                }
                // Filtering runs asynchronously inside the adapter. Because adapter is only
                // assigned in setupAdapter, the text must not change before that step of initView.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    // Reads the launch extras and, if not all data was handed over, lists the files in the background.
    @SuppressLint("StaticFieldLeak")
    private void readExtrasAndLoad() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // getString yields null if the extra is missing, and that null is then passed to the
            // listing task as its path.
            searchPath = bundle.getString("file_path");
            bundle.getString("content_type");
            allDataAvailable = bundle.getBoolean("all_data_available", false);
            // The lists come from the holder, not the bundle. Its getters turn a cleared (null)
            // list into a new empty one.
            cachedResults = SearchResultsHolder.getInstance().getResults();
            cachedContentResults = SearchResultsHolder.getInstance().getContentResults();
        }
        // When the launcher reported all data available, the handed-over lists are used as they
        // are and no listing runs.
        if (!allDataAvailable) {
            new AsyncTask<String, Void, List<FileInfo>>() {
                @Override
                protected List<FileInfo> doInBackground(String... paths) {
                    return FileUtils2.listFilesRecursive(paths[0]);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    rvListSearch.setVisibility(View.INVISIBLE);
                    progressBarSearch.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(List<FileInfo> fileInfos) {
                    super.onPostExecute(fileInfos);
                    // The fresh listing replaces the handed-over results, so from now on a
                    // non-empty query searches every file under searchPath. The empty-query
                    // content list is not touched.
                    cachedResults = fileInfos;
                    // setSourceItems resets the highlight text only, so the query typed meanwhile
                    // is filtered again over the new list.
                    adapter.setSourceItems(cachedResults);
                    adapter.getFilter().filter(etInputSearch.getText());
                    rvListSearch.setVisibility(View.VISIBLE);
                    progressBarSearch.setVisibility(View.INVISIBLE);
                }
            }.execute(searchPath);
        }
    }

    // Creates the adapter and attaches it to the result list.
    private void setupAdapter() {
        adapter = new SearchAdapter(context, this);
        // setAllItems also makes the content list the displayed list, so that list is what appears
        // before any query is typed.
        adapter.setAllItems(cachedContentResults);
        adapter.setSourceItems(cachedResults);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvListSearch.setLayoutManager(layoutManager);
        rvListSearch.setItemAnimator(new DefaultItemAnimator());
        rvListSearch.setAdapter(adapter);
    }

    /**
     * Both lists go into SearchResultsHolder, where readExtrasAndLoad picks them up, and only the
     * path, content type and finished flag travel as extras. contentSearchFinished becomes
     * all_data_available and decides whether a background listing runs.
     */
    public static void start(Context context, String path, String contentType, List<FileInfo> results, List<FileInfo> contentResults, boolean contentSearchFinished) {
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("file_path", path);
        intent.putExtra("content_type", contentType);
        intent.putExtra("all_data_available", contentSearchFinished);
        SearchResultsHolder.getInstance().setResults(results, contentResults);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // getItem returns null for an out-of-range position, such as -1 from a row that has left
        // the adapter, and the click is then ignored.
        FileInfo fileInfo = adapter.getItem(position);
        if (fileInfo == null) {
            return;
        }
        final String path = fileInfo.getPath();
        File file = new File(path);
        // The on-disk check decides this branch, not the FileInfo directory flag that the adapter
        // also consults.
        if (file.isDirectory()) {
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("ACTION_OPEN_FILE");
            intent.putExtra("KEY_PATH_FILE", path);
            startActivity(intent);
        } else if (FileUtils2.isArchiveFile(file.getName())) {
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("ACTION_OPEN_FILE");
            intent.putExtra("KEY_PATH_FILE", file.getParent());
            startActivity(intent);
        } else {
            FileUtils2.openFile(this, "file", adapter.getItems(), position, false);
        }
    }

    @Override
    protected void onDestroy() {
        // This drops the holder's references so the lists do not outlive the screen. Its getters
        // then return new empty lists, so a screen recreated after rotation keeps them.
        if (isFinishing())
            SearchResultsHolder.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void onResultsChanged(List<FileInfo> names) {
        if (names.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
    }
}
