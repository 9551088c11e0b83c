/*
 * Loads one OneDrive item with its children expanded, shows a progress dialog while waiting, and
 * hands the parsed child list plus a display path to a CloudFileListView. getListFile clears the
 * cancel flag, shows the dialog, sends the request and then schedules the timeout tracker. The
 * reply callback calls cancel on the tracker and, unless cancel() ran first, passes the raw JSON
 * to parseData, which parses on a pool thread and reports in onPostExecute. The isRunning and
 * cancel flags are shared by the caller, the callback and the timeout runnable; a timeout while
 * running goes through cancel(), which reports an error.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.timer.TimeoutTimer;

import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.models.onedrive.FileOneDrive;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.topdev.filemanager.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneDriveListFilesTask {

	private final Context mContext;
	private final CloudFileListView detailsCloudListener;
	private ProgressDialog progressDialog;
	private boolean isRunning = false;
	private boolean cancel = false;
	private final IOneDriveClient oneDriveClient;

	public OneDriveListFilesTask(Context context, IOneDriveClient client, CloudFileListView detailsCloudListener) {
		mContext = context;
		oneDriveClient = client;
		this.detailsCloudListener = detailsCloudListener;
	}

	/**
	 * Microsoft accounts get each child's thumbnails expanded inside the children list; every
	 * other account type gets children and thumbnails without the nested expansion.
	 */
	private String getExpansionOptions(IOneDriveClient client) {
		switch (client.getAuthenticator().getAccountInfo().getAccountType()) {
		case MicrosoftAccount:
			return "children(expand=thumbnails),thumbnails";
		default:
			return "children,thumbnails";
		}
	}

	/**
	 * The id is captured so the result can be reported against the folder that was requested.
	 */
	private ICallback<Item> getItemCallback(String id) {
		return new DefaultCallback<Item>(mContext) {
			@Override
			public void failure(ClientException error) {
				timeoutTracker.cancel();
				isRunning = false;
				// cancel() has already dismissed the dialog and reported an error, so a reply
				// arriving afterwards is dropped to avoid reporting twice.
				if (cancel) {
					return;
				}
				dismissDialog();
				if (detailsCloudListener != null) {
					detailsCloudListener.showOneDriveFiles(null, null, true, null);
				}
			}

			@Override
			public void success(Item item) {
				timeoutTracker.cancel();
				isRunning = false;
				if (cancel) {
					return;
				}
				// An exception while reading the raw object or starting the parse is reported the
				// same way as a request failure.
				try {
					String data = item.getRawObject().toString();
					parseData(id, data);
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					if (detailsCloudListener != null) {
						detailsCloudListener.showOneDriveFiles(null, null, true, null);
					}
				}
			}
		};
	}

	/**
	 * Any error while extracting or parsing "children" leaves the empty list, so the listener then
	 * gets an empty list with the error flag false rather than an error.
	 */
	private void parseData(final String id, final String data) {
		new AsyncTask<Void, Void, List<FileOneDrive>>() {

			@Override
			protected List<FileOneDrive> doInBackground(Void... insert) {
				List<FileOneDrive> array = new ArrayList<>();
				try {
					JSONObject json = new JSONObject(data);
					String adapterData = json.getJSONArray("children").toString();
					array = parseFileOneDrive(adapterData);
				} catch (Exception e) {
				}
				return array;
			}

			@Override
			protected void onPostExecute(List<FileOneDrive> fullList) {
				super.onPostExecute(fullList);
				dismissDialog();
				// The path is the parent's path with the literal "/drive/root:" removed, then "/"
				// and the item name; for example, parent "/drive/root:/Docs" and name "Work" give
				// "/Docs/Work". If the item has no parent reference or path, the exception leaves
				// the path empty.
				StringBuilder fullPath = new StringBuilder();
				try {
					FileOneDrive file = new Gson().fromJson(data, FileOneDrive.class);
					fullPath.append(file.parentReference.path.replaceAll("\\/drive\\/root\\:", ""));
					fullPath.append("/");
					fullPath.append(file.name);
				} catch (Exception e) {
				}
				if (detailsCloudListener != null) {
					detailsCloudListener.showOneDriveFiles(id, fullPath.toString(), false, fullList);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The TypeToken captures the generic List type so Gson can build FileOneDrive elements; an
	 * empty JSON array yields an empty list.
	 */
	private List<FileOneDrive> parseFileOneDrive(String data) {
		Gson gson = new Gson();
		JsonArray jsonArray = gson.fromJson(data, JsonArray.class);
		Type listOfTestObject = new TypeToken<List<FileOneDrive>>() {
		}.getType();
		return gson.fromJson(jsonArray, listOfTestObject);
	}

	private void showDialog() {
		try {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.lbl_loading_data));
			// No cancel listener is set, so closing the dialog with back only hides it; the
			// request and the timeout tracker carry on.
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The cancel flag stays set until the next getListFile() call, so replies until then are ignored.
	 */
	public void cancel() {
		dismissDialog();
		isRunning = false;
		cancel = true;
		if (detailsCloudListener != null) {
			detailsCloudListener.showOneDriveFiles(null, null, true, null);
		}
	}

	public void dismissDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Clearing the reference makes repeated calls harmless.
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public void getListFile(String id) {
		// With no client nothing is sent and the listener is never called.
		if (oneDriveClient == null) {
			return;
		}
		isRunning = true;
		// Clearing the flag here is what lets replies be delivered again after an earlier
		// cancel().
		cancel = false;
		showDialog();
		ICallback<Item> itemCallback = getItemCallback(id);
		oneDriveClient.getDrive().getItems(id).buildRequest().expand(getExpansionOptions(oneDriveClient)).get(itemCallback);
		timeoutTracker.schedule();
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * The running check means that if a reply has already cleared isRunning, a late firing does
	 * nothing.
	 */
	private TimeoutTimer timeoutTracker = new TimeoutTimer(new Runnable() {
		@Override
		public void run() {
			if (isRunning) {
				cancel();
			}
		}
	});

}
