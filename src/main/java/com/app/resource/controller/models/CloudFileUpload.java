/*
 * A serializable description of an upload. It holds the local paths, the target folder by id or by
 * remote path, and a callback for the result. uri is kept only as a deprecated field.
 */
package com.app.resource.controller.models;

import app.cloud.ResultListener;

import java.io.Serializable;
import java.util.List;

public class CloudFileUpload implements Serializable {

	public String type = "";
	public String file_name = "";
	public String item_id = "";
	public String folder_id = "";
	public String remote_folder_path = "";
	public List<String> paths;
	public ResultListener uploadFileCallBack;
	
	@Deprecated
	public String uri;
}
