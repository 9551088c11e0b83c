/*
 * Shows the recycle bin contents through the shared file-list base class, loading entries off the
 * main thread and re-reading the bin directory on each fetch.
 */
package app.recyclebin;

import android.content.Context;
import android.os.Environment;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.List;

public class RecycleBinFragment extends BaseFileList {
	private RecycleBinManager manager;

	public RecycleBinFragment(Context context, FileListCallback listener) {
		BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "recycler_bin");
		builder.setListener(listener);
		builder.setAsync(true);
		builder.applyTo(this);
		manager = new RecycleBinManager(context);
	}

	/**
	 * An entry that stands for the bin itself; its type, recycler_bin, matches the list type set
	 * in the constructor.
	 */
	public static FileInfo createRecycleBinInfo(Context context) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setPath("root");
		fileInfo.setName(context.getString(R.string.lbl_recycle_bin));
		fileInfo.setType("recycler_bin");
		return fileInfo;
	}

	@Override
	protected List<FileInfo> fetchFiles() {
		String recycleBin = Environment.getExternalStorageDirectory() + "/" + ".recyclebin_toh_2" + "/";

		// loadItems replaces the manager's list, so the returned items reflect the folder as it is
		// now.
		manager.loadItems(recycleBin);
		return manager.getItems();
	}
}
