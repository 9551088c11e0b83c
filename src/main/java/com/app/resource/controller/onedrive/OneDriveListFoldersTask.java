/*
 * Loads a OneDrive item with its children expanded and reports only the child folders, as
 * FileCloudInfo entries, to a CloudFolderListener. getListFile sends the request and then calls
 * showLoading with the same id. The callback clears isRunning and, unless cancel() has been
 * called, parses the raw JSON directly in the callback, with no separate background task, and
 * calls showFolders or showError. No progress dialog or timeout is used here.
 */
package com.app.resource.controller.onedrive;

import android.content.Context;

import app.cloud.util.FileUtils2;

import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.onedrive.FileOneDrive;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneDriveListFoldersTask {

	private final Context mContext;
	private final CloudFolderListener detailsCloudListener;
	private final IOneDriveClient oneDriveClient;
	private boolean isRunning = false;
	private boolean cancel = false;

	public OneDriveListFoldersTask(Context context, IOneDriveClient client, CloudFolderListener detailsCloudListener) {
		mContext = context;
		oneDriveClient = client;
		this.detailsCloudListener = detailsCloudListener;
	}

	/**
	 * Microsoft accounts get children with nested thumbnails; other account types get children and
	 * thumbnails without nesting.
	 */
	private String getExpansionOptions(IOneDriveClient client) {
		switch (client.getAuthenticator().getAccountInfo().getAccountType()) {
		case MicrosoftAccount:
			return "children(expand=thumbnails),thumbnails";
		default:
			return "children,thumbnails";
		}
	}

	private ICallback<Item> getItemCallback(String id) {
		return new DefaultCallback<Item>(mContext) {
			@Override
			public void failure(ClientException error) {
				isRunning = false;
				// The cancel flag is set only by cancel() and never cleared, so after cancel()
				// every reply on this instance is ignored.
				if (cancel) {
					return;
				}
				if (detailsCloudListener != null) {
					// Every request failure is reported with the fixed message "Cancel", whatever
					// the cause.
					detailsCloudListener.showError(id, "Cancel");
				}
			}

			@Override
			public void success(Item item) {
				isRunning = false;
				if (cancel) {
					return;
				}
				try {
					String data = item.getRawObject().toString();
					parseData(id, data);
				} catch (Exception e) {
					e.printStackTrace();
					if (detailsCloudListener != null) {
						detailsCloudListener.showError(id, e.getMessage());
					}
				}
			}
		};
	}

	/**
	 * Only children with a non-null folder facet are kept; files are dropped. Any exception,
	 * including a missing "children" array, is swallowed and no listener method is called.
	 */
	private void parseData(String id, String data) {
		try {
			JSONObject json = new JSONObject(data);
			String adapterData = json.getJSONArray("children").toString();
			List<FileOneDrive> array = parseFileOneDrive(adapterData);
			List<FileInfo> fullList = new ArrayList<>();
			for (FileOneDrive i : array) {
				if (i.folder != null) {
					FileCloudInfo file = new FileCloudInfo();
					file.id = i.id;
					file.setName(i.name);
					// The ISO date text from the server is converted into the modify time that
					// FileCloudInfo keeps.
					file.modifyTime = FileUtils2.parseIsoDate(i.lastModifiedDateTime);
					fullList.add(file);
				}
			}

			if (detailsCloudListener != null) {
				detailsCloudListener.showFolders(id, fullList);
			}
		} catch (Exception e) {
		}
	}

	private List<FileOneDrive> parseFileOneDrive(String data) {
		Gson gson = new Gson();
		JsonArray jsonArray = gson.fromJson(data, JsonArray.class);
		Type listOfTestObject = new TypeToken<List<FileOneDrive>>() {
		}.getType();
		return gson.fromJson(jsonArray, listOfTestObject);
	}

	public void cancel() {
		isRunning = false;
		cancel = true;
	}

	public void getListFile(String id) {
		if (oneDriveClient == null) {
			return;
		}
		isRunning = true;
		ICallback<Item> itemCallback = getItemCallback(id);
		oneDriveClient.getDrive().getItems(id).buildRequest().expand(getExpansionOptions(oneDriveClient)).get(itemCallback);
		// showLoading is called after the request has been handed to the client.
		if (detailsCloudListener != null) {
			detailsCloudListener.showLoading(id);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}
}
