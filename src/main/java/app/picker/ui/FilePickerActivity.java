/*
 * Browses local folders one at a time and returns a multi-file selection. Its state is
 * currentPath, the folder shown, and checkedPaths, the selection kept across folders. openFolder
 * refills the shared files list that both the adapter and the click listener index by position, so
 * the two always agree on what a row is. Both pieces of state go into the saved-instance bundle
 * and are restored in onCreate before the views are built. A recreated screen therefore reopens
 * the same folder with the same checks.
 */
package app.picker.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local-file picker opened by FilePicker. It lists one folder at a time, starting at the internal
 * storage root: tapping a folder opens it, tapping a file checks or unchecks it, and back goes to
 * the parent folder. OK returns the checked paths, from whichever folders they were checked in, as
 * the String list extra "paths".
 */
public class FilePickerActivity extends AppCompatActivity {
    /**
     * Where browsing starts and where back stops; set once in onCreate from
     * FileUtils2.getExternalStoragePath.
     */
    private String rootPath;
    private String currentPath;
    /**
     * An ArrayList so it can go straight into the bundle and the result intent. A path is held at
     * most once, because a tap on a checked file removes it instead of adding it again, and the
     * order is the order of checking.
     */
    private final ArrayList<String> checkedPaths = new ArrayList<>();
    /**
     * The current folder's entries; the adapter and the click listener both read them by position.
     */
    private final List<FileInfo> files = new ArrayList<>();

    private TextView pathText;
    private ListView listView;
    private Button okButton;
    private FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        rootPath = FileUtils2.getExternalStoragePath();
        currentPath = rootPath;
        // After a recreate, the saved folder and checks replace the defaults; a missing folder
        // entry falls back to the root.
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString("current_path", rootPath);
            checkedPaths.addAll(savedInstanceState.getStringArrayList("paths"));
        }
        // The views must exist before openFolder runs, since it writes to pathText and notifies
        // the adapter.
        setContentView(createContentView());
        openFolder(currentPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_path", currentPath);
        outState.putStringArrayList("paths", checkedPaths);
    }

    @Override
    public void onBackPressed() {
        // Back climbs to the parent folder; only at the starting root does it cancel the pick.
        if (!currentPath.equals(rootPath)) {
            // Climbs one level by the path's parent. For example, with a root of
            // /storage/emulated/0, back from /storage/emulated/0/DCIM lands on the root, and the
            // next back cancels.
            openFolder(new File(currentPath).getParent());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * A path line on top, the folder's entries, and Cancel / OK at the bottom.
     */
    private View createContentView() {
        int padding = dp(12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pathText = new TextView(this);
        pathText.setPadding(padding, padding, padding, padding);
        root.addView(pathText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        // Height 0 with weight 1 lets the list take all the space between the path line and the
        // buttons.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.txt_no_files);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // The empty view takes the same weighted slot; ListView shows it in place of itself
        // whenever the adapter reports no rows.
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(emptyView);

        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files directly, the same list the adapter draws from.
                FileInfo item = files.get(position);
                if (item.isDirectory) {
                    openFolder(item.getPath());
                } else {
                    // A toggle: remove returns true when the path was checked, which unchecks it;
                    // otherwise the path is added. Tapping a file twice leaves it unchecked.
                    if (!checkedPaths.remove(item.getPath())) {
                        checkedPaths.add(item.getPath());
                    }
                    // Redraws the rows so the check marks follow checkedPaths, then updates the OK
                    // state.
                    adapter.notifyDataSetChanged();
                    updateOkButton();
                }
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancelButton);
        okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The whole selection is returned in check order, including paths checked in other
                // folders.
                data.putStringArrayListExtra("paths", checkedPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        buttons.addView(okButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after restoring, so a recreated screen with checks already made starts with OK
        // enabled.
        updateOkButton();
        return root;
    }

    /**
     * Lists the folder with the user's hidden-files setting, folders first and then by name.
     */
    private void openFolder(String path) {
        // currentPath is set first, so back handling and saved state follow the folder now shown.
        currentPath = path;
        pathText.setText(path);
        files.clear();
        files.addAll(FileUtils2.listFiles(this, path));
        // Sorts in place the same list the adapter reads, before the adapter is told to redraw.
        FileUtils2.sortFiles("NAME", this, files, true);
        adapter.notifyDataSetChanged();
        // Scrolls to the top; without it the previous folder's scroll offset would carry over.
        listView.setSelection(0);
    }

    private void updateOkButton() {
        // OK is enabled only while at least one path is checked.
        okButton.setEnabled(!checkedPaths.isEmpty());
    }

    /**
     * Converts dp to pixels and truncates. At a density of 2, dp(12) gives 24 and dp(32) gives 64.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Folder rows are plain text rows; file rows carry a check mark.
     */
    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep recycled rows from crossing layouts: folder rows (type 0) only get
         * folder views back, and file rows (type 1) only get checkable ones.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return files.get(position).isDirectory ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileInfo item = files.get(position);
            View view = convertView;
            if (view == null) {
                // The layout is chosen only when inflating; a recycled view already has the right
                // one, thanks to the view types.
                int layout = item.isDirectory ? android.R.layout.simple_list_item_1
                        : android.R.layout.simple_list_item_multiple_choice;
                view = LayoutInflater.from(FilePickerActivity.this).inflate(layout, parent, false);
            }
            TextView text = view.findViewById(android.R.id.text1);
            text.setText(item.getName());
            // Folders get the folder icon, and files get the drawable id FileUtils2.getFileIcon
            // picks from the name.
            Drawable icon = ContextCompat.getDrawable(FilePickerActivity.this,
                    item.isDirectory ? R.drawable.ic_folder : FileUtils2.getFileIcon(item.getName()));
            // setCompoundDrawables draws with the bounds already set, so the icon is sized here to
            // a 32dp square; a null drawable leaves the row without an icon.
            if (icon != null) {
                icon.setBounds(0, 0, dp(32), dp(32));
            }
            text.setCompoundDrawables(icon, null, null, null);
            text.setCompoundDrawablePadding(dp(12));
            // The multiple-choice layout's text1 is a CheckedTextView, which is what the cast
            // relies on, and folder rows never reach it.
            if (!item.isDirectory) {
                ((CheckedTextView) text).setChecked(checkedPaths.contains(item.getPath()));
            }
            return view;
        }
    }
}
