/*
 * Moves files into a hidden recycle folder on external storage, and lists or restores them. On
 * delete, each item gets a container directory under .files or .dirs whose name encodes its
 * original name, delete time, volume and parent path. The move itself is handed to
 * ActionWithFileService. Listing walks the folder recursively and keeps entries that
 * parseRecycledEntry can decode. That method sets restorePath and deleteTime, which fillFileInfo
 * then copies into the FileInfo, so for each entry the two must run in that order.
 */
package app.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.cloud.util.FileUtils2;
import app.files.util.FileOperations;

import com.app.resource.models.actionfile.FileCopyMove;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.services.ActionWithFileService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecycleBinManager {

	private Context context;
	private String restorePath = "";
	private long deleteTime = 0;
	private String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	private List<FileInfo> items = new ArrayList<>();
	/**
	 * The container directory directly under .files or .dirs must split by &# into at least four
	 * fields. The entry's own name must equal the name field, and its slash count must match the
	 * stored depth; otherwise the entry is skipped.
	 */
	private boolean parseRecycledEntry(String path) {
		String deletedPath ="";
		if (path.contains(".dirs/")){
			// Leaves the part below .dirs or .files. A path under neither keeps deletedPath empty,
			// which then fails the field check.
			deletedPath=path.replaceAll(externalRoot+"/.recyclebin_toh_2/"+".dirs/","");
		}
		if (path.contains(".files/")){
			deletedPath=path.replaceAll(externalRoot+"/.recyclebin_toh_2/"+".files/","");
		}
		// Number of "/" in deletedPath. For …/.files/a.txt&#T&#.internal&#2/Download/a.txt this is
		// 2, which matches the stored depth.
		int deleteDepth =deletedPath.split("/").length-1;

		String[]list=deletedPath.split("/");
			// first segment: name&#deleteTime&#.internal or .sdcard&#depth
			String[] fields = list[0].split("&#");
			if (fields.length > 3) {
				int n = fields.length;
				// The last three fields are taken from the end, so a name that itself contains &#
				// still splits correctly: for a&#b.txt&#T&#.internal&#2, the name is a&#b.txt.
				String suffix = "&#" + fields[n - 3] + "&#" + fields[n - 2] + "&#" + fields[n - 1];
				String name = list[0].substring(0, list[0].length() - suffix.length());
				int depth = Integer.parseInt(fields[n - 1]);
				if (name.equalsIgnoreCase(new File(path).getName()) && deleteDepth == depth) {
						if (fields[n - 2].equalsIgnoreCase(".internal")){
							// Dropping the container segment leaves the original path below the
							// volume root, for example /Download/a.txt, which is appended to the
							// internal storage root or the SD card root.
							restorePath =externalRoot+deletedPath.replace(list[0],"");
						}
						if (fields[n - 2].equalsIgnoreCase(".sdcard")){
							restorePath =FileUtils2.getSdCardPath(context)+deletedPath.replace(list[0],"");
						}
						deleteTime =  Long.valueOf(fields[n - 3].replaceAll("[^0-9]+", ""));
						return true;
					}
				}
		return false;
	}

	public RecycleBinManager(Context context) {
		this.context = context;
	}

	public static boolean isRecycleBinRoot(String location) {
		if (location == null)
			return false;
		// A trailing slash is appended, so the bare bin path matches but a path that already ends
		// in a slash does not.
		return (location + "/").equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/");
	}

	public void deleteFiles(List<FileInfo> data) {
		ensureRecycleDirs();

		List<String> listMove = new ArrayList<>();
		listMove.clear();
		for (FileInfo file : data) {
			String recycleFilePath = buildRecyclePath(file);
			listMove.add(recycleFilePath);
		}
		// false marks this as a move into the bin rather than a restore.
		startMoveService(data, listMove, false);
	}

	public void restoreFiles(List<FileInfo> data) {
		List<String> listMove = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			// pathOrigin is the decoded original path. Its parent folder is recreated if missing
			// and used as the move target.
			File f = new File(data.get(i).pathOrigin);
			File parent = new File(f.getParentFile().getAbsolutePath());
			if (!parent.exists()){
				parent.mkdirs();
			}
			listMove.add(parent.getAbsolutePath());
		}
		startMoveService(data, listMove, true);
	}

	private void ensureRecycleDirs() {
		String path = externalRoot  + "/.recyclebin_toh_2/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		 path = file.getAbsolutePath() +  "/.files/";
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// .dirs and .nomedia are placed beside .files by going back up to the bin folder. The
		// .nomedia file keeps media scanners out of the bin.
		path = file.getParentFile().getAbsolutePath() +  "/.dirs/";
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path = file.getParentFile().getAbsolutePath() +  "/.nomedia";
		file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ignored) {
				ignored.printStackTrace();
			}
		}

	}

	private String buildRecyclePath(FileInfo to) {
		File file = new File(to.getPath());
		String dirs =  externalRoot +  "/.recyclebin_toh_2/.dirs/";
		String files =  externalRoot +  "/.recyclebin_toh_2/.files/";
		String path = "";
		String parent = "";
		if (FileOperations.isSdCardPath(context,file.getAbsolutePath())){
			// For SD card files the parent is taken relative to the SD card root, so
			// parseRecycledEntry can rebuild the path against whatever SD card root exists at
			// restore time.
			parent=file.getParentFile().getAbsolutePath().replaceAll(FileUtils2.getSdCardPath(context),"");
			path += file.getName() + "&#";
			// Format is name&#millis&#.internal|.sdcard&#segments+parent. For /Download/a.txt this
			// gives a.txt&#T&#.internal&#2/Download, since "/Download".split("/") has 2 parts.
			path +=  + System.currentTimeMillis() +"&#";
			path += ".sdcard&#"+parent.split("/").length+parent;
		} else{
			parent=file.getParentFile().getAbsolutePath().replaceAll(externalRoot+"",""); //parents path
			path += file.getName() + "&#";
			path +=  + System.currentTimeMillis() +"&#";
			path += ".internal&#"+parent.split("/").length+parent;
		}
		if (file.isDirectory()) {
			path = dirs + path;
		} else {
			path = files + path;
		}
		file = new File(path);
		// The container directory is created here, and its path becomes the move target handed to
		// the service.
		file.mkdirs();
		return file.getAbsolutePath();
	}



	private List<FileInfo> listRecycled(String location) {
		List<FileInfo> item = new ArrayList<>();
		List<FileInfo> folder = new ArrayList<>();
		List<FileInfo> files = new ArrayList<>();
		File root = new File(location);
		item.clear();
		if (root.exists()) {
			String[] subFile = root.list(new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					File f = new File(file, s);
					// Accepts every entry that is a file, a directory or hidden.
					return f.isFile() || f.isDirectory() || f.isHidden();
				}
			});
			if (subFile != null) {
				for (String child : subFile) {
					File childUri = new File(location, child);
					FileInfo hfile = new FileInfo(childUri.getPath(), childUri.getName());
					hfile.modifyTime=childUri.lastModified();
					if (childUri.isDirectory()) {

							if (parseRecycledEntry(childUri.getAbsolutePath())) {
								hfile.isDirectory = true;
								hfile=fillFileInfo(hfile,childUri.getAbsolutePath());
								files.add(hfile);
							}
						// Each directory is searched further even when it is itself an entry, and
						// those deeper results come before this level's entries.
						item.addAll(listRecycled(childUri.getAbsolutePath()));
					} else{
							if (parseRecycledEntry(childUri.getAbsolutePath())) {
								hfile.isDirectory = false;
								hfile=fillFileInfo(hfile,childUri.getAbsolutePath());
								files.add(hfile);
							}
					}
				}
				item.addAll(folder);
				item.addAll(files);
			}
		}
		return item;
	}

	public List<FileInfo> getRecycleRoots() {
		File newrecyclebin = new File(externalRoot, ".recyclebin_toh_2");

		File recyclebintoh1 = new File(externalRoot, ".recyclebin_toh1");
		File recyclebintoh = new File(externalRoot, ".recyclebin_toh");
		List<FileInfo> roots = new ArrayList<>();
		if (newrecyclebin.exists()) {
			roots.add(new FileInfo(newrecyclebin.getAbsolutePath(), newrecyclebin.getName()));
		}
		if (recyclebintoh1.exists()) {
			roots.add(new FileInfo(recyclebintoh1.getAbsolutePath(), recyclebintoh1.getName()));
		}
		if (recyclebintoh.exists()) {
			roots.add(new FileInfo(recyclebintoh.getAbsolutePath(), recyclebintoh.getName()));
		}
		return roots;
	}

	private FileInfo fillFileInfo(FileInfo fileInfo, String path) {
		fileInfo.path = path;
		fileInfo.pathOrigin = restorePath;
		fileInfo.deleteTime = deleteTime;
		fileInfo.sizeFile= FileOperations.getPathSize(path);
		return fileInfo;
	}


	public List<FileInfo> getItems() {
		return items;
	}

	public void loadItems(String fromLocation) {
		items = listRecycled(fromLocation);
	}

	public int countItems() {
		String recycleBin = Environment.getExternalStorageDirectory() + "/" + ".recyclebin_toh_2" + "/";
		loadItems(recycleBin);
		// Reloads from disk and replaces items, so the count is current.
		return items.size();
	}

	private void startMoveService(List<FileInfo> listFile, List<String> listPathTarget, boolean isRestore) {
		FileCopyMove copyMove=new FileCopyMove();
		copyMove.listPathTarget=listPathTarget;
		copyMove.fileType="recycler_bin";
		copyMove.isRestoring=isRestore;
		copyMove.isMoveFiles=true;
		copyMove.listFiles=listFile;
		Intent intent=new Intent(context, ActionWithFileService.class);
		// The whole job is passed as one FileCopyMove extra, and the service performs the moves.
		intent.putExtra("FILE_COPY", copyMove);
		context.startService(intent);
	}
}
