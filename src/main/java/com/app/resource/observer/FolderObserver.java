/*
 * Turns file events on one folder into requests to ObserverService: a finished write or a new
 * entry becomes an add_path intent carrying the child's full path and the event code, deletion of
 * the watched folder itself becomes a remove_path intent for that folder, and any other event is
 * ignored.
 */
package com.app.resource.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

public class FolderObserver extends FileObserver {

	String path;
	Context context;

	public FolderObserver(Context context, String path) {
		super(path);
		this.path = path;
		this.context = context;
	}

	@Override
	public void onEvent(int event, String file) {
		Intent intent = new Intent(context.getApplicationContext(), ObserverService.class);
		switch (event) {
			case FileObserver.CLOSE_WRITE:
				//file is saved
				intent.setAction("com.topdev.filemanager.add_path");
				// For example, folder /sdcard/Pictures/Screenshots and file a.png give
				// /sdcard/Pictures/Screenshots/a.png.
				intent.putExtra("path", path + "/" + file);
				intent.putExtra("action_event", FileObserver.CLOSE_WRITE);
				context.startService(intent);
				break;
			case FileObserver.DELETE_SELF:
				intent.setAction("com.topdev.filemanager.remove_path");
				intent.putExtra("path", path);
				context.startService(intent);
				break;
			case FileObserver.CREATE:
				intent.setAction("com.topdev.filemanager.add_path");
				intent.putExtra("path", path + "/" + file);
				intent.putExtra("action_event", FileObserver.CREATE);
				context.startService(intent);
				break;
		}
	}
}
