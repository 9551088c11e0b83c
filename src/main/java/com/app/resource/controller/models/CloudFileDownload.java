/*
 * A serializable description of one cloud file to download, or of a batch through listFiles, with
 * a listener for the download's result. The string fields start empty rather than null.
 */
package com.app.resource.controller.models;

import app.cloud.FileDownloadListener;

import java.io.Serializable;
import java.util.List;

public class CloudFileDownload implements Serializable {

	public String type = "";
	public String file_name = "";
	public String action_when_done = "";
	public String mime_type = "";
	public String file_id = "";
	public String file_url = "";
	public String path_lower = "";
    /**
     * Unlike the other string fields, this one starts null.
     */
    public String local_path;
    public String rev = "";
    public long fileSize;
	public List<CloudFileDownload> listFiles;
	public FileDownloadListener downloadFileCallBack;
}
