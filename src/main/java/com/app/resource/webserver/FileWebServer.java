/*
 * Serves a browser-based file manager over HTTP. Requests whose URI lacks the handler path get
 * bundled asset files. Requests to the handler path are dispatched by an "action" value, taken
 * from the query or from the JSON postData, to listing, rename, move, copy, remove, folder
 * creation, upload and download handlers. Web paths starting with /SDCard or /Internal are mapped
 * to real directories by resolvePath, and the mutating handlers check SD-card permission through
 * canAccessPath and storage containment through isInStorage before touching files. Replies are
 * JSON strings: {"result":{...}} for errors and {"successLoadData":{...}} for success.
 */
package com.app.resource.webserver;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.files.util.FileOperations;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.OperationResult;

import com.app.resource.activities.main.internals.StorageFileLoader;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.observer.ObserverService;
import com.app.resource.webserver.model.ItemData;
import com.app.resource.webserver.model.ItemDetail;
import com.app.resource.webserver.model.PostData;
import com.google.gson.Gson;
import com.topdev.filemanager.R;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NanoHTTPD calls serve for every request; all state below is set once in the constructor and only
 * read afterwards.
 */
public class FileWebServer extends NanoHTTPD {

    /**
     * Constant names must match the action strings exactly, because serve maps them with
     * ActionType.valueOf; names without a case in the switch end at the unknown-action reply.
     */
    private enum ActionType {
        list, rename, move, copy, remove,
        edit, getContent, createFolder, changePermissions,
        compress, extract, upload
    }

    private Context context;
    private FileOperations fileOperations;
    private StorageFileLoader fileLister;
    /**
     * Listing returned for the web path "/", built once in the constructor, so its folder dates
     * reflect construction time.
     */
    private ItemData rootData;
    /**
     * sdCardPath is null when no SD card was found at construction; several checks branch on that.
     */
    private String sdCardPath, internalPath;
    private String sdCardLabel = "SDCard", internalLabel = "Internal";
    /**
     * Web paths are prefixed with these, e.g. "/SDCard/Music" or "/Internal/Download".
     */
    private String sdCardPrefix = "/" + sdCardLabel, internalPrefix ="/" + internalLabel;

    /**
     * Both storage paths must be set and fileLister created before listItems runs, since listItems
     * uses resolvePath, isInStorage and the loader.
     */
    public FileWebServer(Context context, int port) {
        super(port);

        this.context = context;
        fileOperations = new FileOperations();
        fileLister = new StorageFileLoader(this.context);

        sdCardPath = FileUtils2.getSdCardPath(context);
        internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        if(sdCardPath == null) {
           rootData = listItems(internalPath);
        } else {
            // With an SD card present the root is two virtual folders, Internal first and then
            // SDCard, rather than a real directory listing.
            List<ItemDetail> result = new ArrayList<>();
            ItemDetail sdCardFolder = new ItemDetail();
            sdCardFolder.setName(sdCardLabel);
            sdCardFolder.setDate(FileUtils2.formatFileDate(sdCardPath, "yyyy-MM-dd HH:mm:ss"));
            sdCardFolder.setType("dir");
            sdCardFolder.setRights("drwxr-xr-x");
            sdCardFolder.setSize("0");

            ItemDetail internalFolder = new ItemDetail();
            internalFolder.setName(internalLabel);
            internalFolder.setDate(FileUtils2.formatFileDate(internalPath, "yyyy-MM-dd HH:mm:ss"));
            internalFolder.setType("dir");
            internalFolder.setRights("drwxr-xr-x");
            internalFolder.setSize("0");
            result.add(internalFolder);
            result.add(sdCardFolder);

            rootData = new ItemData();
            rootData.setResult(result);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {

        // getParms keeps one value per name; getParameters keeps every value, which "items[]" and
        // upload field names need.
        Map<String, String> params = session.getParms();
        Map<String, List<String>> getParams = session.getParameters();
        Method method = session.getMethod();
        String uri = session.getUri();
        PostData postData = null;
        Map<String, String> fileMap = null;

        String action = params.get("action");

        // For a non-multipart POST, NanoHTTPD's parseBody stores the raw body under "postData";
        // for multipart uploads it maps each field name to a temp file path.
        if (method == Method.POST) {
            fileMap = new HashMap<>();

            try {
                // A parse failure is only logged, leaving fileMap empty so postData ends up null.
                session.parseBody(fileMap);
            } catch (IOException | ResponseException e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            // Gson returns null for a null string, so a multipart upload without a "postData"
            // field leaves postData null; a query-string action still takes precedence over the
            // body's action.
            postData = gson.fromJson(fileMap.get("postData"), PostData.class);
            if(action == null && postData != null)
                action = postData.getAction();
        }
        // Any URI not containing the handler path is treated as a static asset; "/" becomes the
        // entry page.
        if(!uri.contains("/bridges/php/handler.php")) {
            if(uri.equals("/"))
                uri ="/index.html";

            try {
                // substring(1) drops the leading slash to form the asset name, e.g. "/css/app.css"
                // opens "css/app.css".
                InputStream mbuffer = context.getAssets().open(uri.substring(1));
                // Only non-empty assets with one of these extensions get a reply; others fall
                // through to the unknown-action reply at the end.
                if(mbuffer.available() != 0) {
                    if (uri.endsWith(".js")) {
                        return newFixedLengthResponse(Response.Status.OK, "application/javascript", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".html")) {
                        return newFixedLengthResponse(Response.Status.OK, "text/html", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".ico")) {
                        return newFixedLengthResponse(Response.Status.OK, "image/x-icon", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".css")) {
                        return newFixedLengthResponse(Response.Status.OK, "text/css", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".png")) {
                        return newFixedLengthResponse(Response.Status.OK, "image/png", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".woff")) {
                        return newFixedLengthResponse(Response.Status.OK, "font/woff", mbuffer, mbuffer.available());
                    } else if (uri.endsWith(".woff2")) {
                        return newFixedLengthResponse(Response.Status.OK, "font/woff2", mbuffer, mbuffer.available());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Both download actions read their arguments from the query, so they work from plain
            // GET links.
            if ("download".equals(action)) {
                String path = params.get("path");
                return downloadFile(path);
            } else if ("downloadMultiple".equals(action)) {
                final String toFilename = params.get("toFilename");
                try {
                    // An IOException while zipping is swallowed and the request ends with the
                    // unknown-action reply.
                    return downloadZip(toFilename, session.getParameters().get("items[]"));
                } catch (IOException e) {
                }
            } else if(session.getHeaders().get("content-type") != null && session.getHeaders().get("content-type").contains("multipart/form-data")) {
                // Upload is chosen by the multipart content type before postData is considered.
                return uploadFiles(fileMap, getParams);
            } else if (postData != null) {
                ActionType actionType;
                try {
                    // valueOf throws NullPointerException for a missing action and
                    // IllegalArgumentException for an unmatched name; both become the
                    // unknown-action text.
                    actionType = ActionType.valueOf(action);
                } catch (IllegalArgumentException | NullPointerException e) {
                    return NanoHTTPD.newFixedLengthResponse("Action : " + action + " unknown!");
                }
                switch (actionType){
                    case list:
                        return listResponse(postData.getPath());
                    case rename:
                        return renameItem(postData);
                    case move:
                        return moveItems(postData);
                    case copy:
                        return copyItems(postData);
                    case remove:
                        return removeItems(postData);
                    case createFolder:
                        return createFolder(postData);
                }
            }
        }
        return NanoHTTPD.newFixedLengthResponse("Action : " + action + " unknown!");
    }

    /**
     * Serializes the ItemData from listItems with Gson as the JSON body.
     */
    private Response listResponse(String path) {
        ItemData itemData = listItems(path); // List information files
        Gson gson = new Gson();

        return NanoHTTPD.newFixedLengthResponse(gson.toJson(itemData));
    }

    /**
     * Returns the cached root for "/"; an SD-card-side or internal path is resolved, e.g.
     * "/Internal/Download" becomes internalPath + "/Download". Paths resolving outside storage
     * give an empty result list rather than an error.
     */
    private ItemData listItems(String path) {
        path = resolvePath(path);

        // resolvePath leaves "/" unchanged only when an SD card is reported, because "/" matches
        // neither prefix.
        if(path.equals("/"))
            return rootData;

        ItemData itemData = new ItemData();
        List<ItemDetail> result = new ArrayList<>();
        if(!isInStorage(path)) {
            itemData.setResult(result);
            return itemData;
        }
        List<FileInfo> files = fileLister.loadFiles(path);

        for(FileInfo file: files){
            ItemDetail itemDetail = new ItemDetail();
            itemDetail.setName(file.getName());
            itemDetail.setRights("drwxr-xr-x");
            // Every entry gets the same fixed rights string, and its date comes from the loader's
            // create time.
            itemDetail.setDate(file.getCreateTime());

            if(file.isDirectory){
                itemDetail.setType("dir");
                itemDetail.setSize("0");
            } else {
                itemDetail.setType("file");
                itemDetail.setSize(FileUtils2.formatFileSize(file.getPath()));
            }

            result.add(itemDetail);
        }

        itemData.setResult(result);

        return  itemData;
    }

    /**
     * Every source and the destination are checked before any copy starts. Copying then stops at
     * the first failure, leaving earlier copies in place.
     */
    private Response copyItems(PostData postData) {
        String path = resolvePath(postData.getNewPath());
        List<String> items = postData.getItems();

        boolean hasAccessible = canAccessPath(postData.getNewPath()) && isInStorage(path);
        for(String item : items) {
            if(!canAccessPath(item) || !isInStorage(resolvePath(item))) {
                hasAccessible = false;
                break;
            }
        }
        if(!hasAccessible)
            return permissionDeniedResponse();

        // A new name for the copy applies only when exactly one item is copied, and it is
        // validated before anything is written.
        String singleName = null;
        if(items.size() == 1)
            singleName = postData.getSingleFilename();
        if(singleName != null && !FileUtils.isValidFileName(singleName))
            return errorResponse(context.getString(R.string.message_rename_failed));

        for (String item : items) {
            item = resolvePath(item);
            File fileObject = new File(item);
            OperationResult copyResult = fileOperations.copyFile(context, fileObject, path);
            if(!copyResult.isSuccess())
                return errorResponse(copyResult.getMessage());
            if(singleName != null) {
                // The copy lands under its original name in the destination, so it is renamed
                // there afterwards.
                FileOperations.renameFile(context, singleName, path + "/" + fileObject.getName());
            }
        }

        return successResponse();
    }

    /**
     * Same all-or-nothing check as copy, then deletes in order and stops at the first failure.
     */
    private Response removeItems(PostData postData) {
        List<String> items = postData.getItems();

        boolean hasAccessible = true;
        for(String item : items) {
            if(!canAccessPath(item) || !isInStorage(resolvePath(item))) {
                hasAccessible = false;
                break;
            }
        }
        if(!hasAccessible)
            return permissionDeniedResponse();

        for (String item : items) {
            item = resolvePath(item);
            File fileObject = new File(item);
            OperationResult deleteResult = fileOperations.deleteFile(context, fileObject);
            if(!deleteResult.isSuccess())
                return errorResponse(deleteResult.getMessage());
        }

        return successResponse();
    }

    /**
     * buildLoadDataJson ignores its argument, so null is fine here. org.json drops a key put with
     * null, so the body is {"successLoadData":{"successLoadData":true}}.
     */
    private  Response successResponse() {
        JSONObject jsonObject = null;
        jsonObject = buildLoadDataJson(jsonObject);
        return NanoHTTPD.newFixedLengthResponse(jsonObject.toString());
    }

    private Response renameItem(PostData postData) {

        String oldPath = resolvePath(postData.getItem());
        String newPath = resolvePath(postData.getNewItemPath());
        // Validation cuts newPath after oldPath's last slash, which gives the new name when both
        // share a parent: "/Internal/a/x.txt" to "/Internal/a/y.txt" yields "y.txt".
        String fileName = newPath.substring(oldPath.lastIndexOf("/") + 1);

        if(!FileUtils.isValidFileName(fileName))
            return errorResponse(context.getString(R.string.message_rename_failed));

        // The SD-card grant is checked on the old item's web path only.
        if(!canAccessPath(postData.getItem()))
            return permissionDeniedResponse();
        if(!isInStorage(oldPath) || !isInStorage(newPath))
            return permissionDeniedResponse();
        // Only the final name segment is passed on, so the item is renamed inside its current
        // directory.
        fileName = newPath.substring(newPath.lastIndexOf("/") + 1);

        OperationResult result = FileOperations.renameFile(context, fileName, oldPath);
        if(result.isSuccess()) {
            return successResponse();
        }

        return errorResponse(context.getString(R.string.message_rename_failed));
    }

    // Maps a web path under /SDCard or /Internal to the real storage path
    private String resolvePath(String path) {

        if(!FileUtils2.hasSdCard(context)) {
            return internalPath + path;
        } else if(path.startsWith(sdCardPrefix)){
            return sdCardPath +path.substring(sdCardPrefix.length());
        } else if(path.startsWith(internalPrefix)){
            return internalPath + path.substring(internalPrefix.length());
        }

        return path;
    }

    /**
     * Matches the prefix anywhere in the web path, not just at its start.
     */
    private boolean isSdCardPath(String path) {
       return path.contains(sdCardPrefix);
    }

    // Checks that a resolved path lies inside internal storage or the SD card
    private boolean isInStorage(String resolvedPath) {
        // getCanonicalPath resolves ".." and symbolic links, so a path that climbs out of storage
        // fails the containment check; an IOException counts as outside.
        try {
            String canonical = new File(resolvedPath).getCanonicalPath();
            return isUnder(canonical, internalPath)
                    || (sdCardPath != null && isUnder(canonical, sdCardPath));
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isUnder(String canonical, String base) throws IOException {
        String canonicalBase = new File(base).getCanonicalPath();
        // Appending the separator stops a sibling sharing the prefix from passing: with base
        // "/storage/emulated/0", "/storage/emulated/01" is rejected.
        return canonical.equals(canonicalBase) || canonical.startsWith(canonicalBase + File.separator);
    }

    /**
     * Takes the unresolved web path; only paths naming the SD card need the grant.
     */
    private boolean canAccessPath(String path) {
        return !isSdCardPath(path) || hasStoragePermission();
    }

    // Without the SD-card grant, asks the control screen to request it (event_request_sdcard)
    private boolean hasStoragePermission() {
        // Each denied check sends the broadcast again, so repeated requests trigger repeated
        // prompts.
        boolean granted = FileOperations.hasSdCardAccess(context);
        if (!granted)
            context.sendBroadcast(new Intent("event_request_sdcard"));
        return granted;
    }

    private Response errorResponse(String error) {
        JSONObject errorJson = buildErrorJson(error);
        return NanoHTTPD.newFixedLengthResponse(errorJson.toString());
    }

    /**
     * Produces {"result":{"success":false,"error":"..."}}; a JSONException leaves the objects
     * partly filled.
     */
    private JSONObject buildErrorJson(String error) {
        JSONObject errorObj = new JSONObject();
        JSONObject resultObj = new JSONObject();
        try {
            errorObj.put("success",false);
            errorObj.put("error",error);
            resultObj.put("result",errorObj);
        } catch (JSONException e) {
        }

        return resultObj;
    }

    /**
     * Same error shape as buildErrorJson, carrying the SD-card permission message.
     */
    private Response permissionDeniedResponse() {
        JSONObject jsonObject = buildErrorJson(context.getString(R.string.message_need_sdcard_access_permission));
        return NanoHTTPD.newFixedLengthResponse(jsonObject.toString());
    }

    /**
     * newPath is the parent folder plus the new folder's name. "/Internal/Docs/New" resolves to
     * parent internalPath + "/Docs" and name "New", and that parent must already exist.
     */
    private Response createFolder(PostData postData) {

        if(!canAccessPath(postData.getNewPath()))
            return permissionDeniedResponse();

        String pathAndFolder = resolvePath(postData.getNewPath());
        if(!isInStorage(pathAndFolder))
            return permissionDeniedResponse();
        int index =  pathAndFolder.lastIndexOf("/");
        String simpleFolderPath = pathAndFolder.substring(0,index);
        String folderName = pathAndFolder.substring(index+1);
        File dir = new File(simpleFolderPath);
        if (!dir.exists()) {
            return errorResponse(context.getString(R.string.message_create_folder_failed));
        }
        OperationResult result = FileOperations.createFolder(context, simpleFolderPath, folderName);

        if(result.isSuccess())
            return successResponse();
        else
            return errorResponse(result.getMessage());
    }

    /**
     * Same check-then-act pattern as copyItems, without the single-item rename.
     */
    private Response moveItems(PostData postData) {

        List<String> items = postData.getItems();
        String newPath = resolvePath(postData.getNewPath());

        boolean hasAccessible = canAccessPath(postData.getNewPath()) && isInStorage(newPath);
        for(String item : items) {
            if(!canAccessPath(item) || !isInStorage(resolvePath(item))) {
                hasAccessible = false;
                break;
            }
        }
        if(!hasAccessible)
            return permissionDeniedResponse();

        for (String item : items) {
            item = resolvePath(item);
            File fileObject = new File(item);
            OperationResult moveResult = fileOperations.moveFile(context, fileObject, newPath);
            if(!moveResult.isSuccess())
                return errorResponse(moveResult.getMessage());
        }

        return successResponse();
    }

    /**
     * Ignores its parameter and always builds a fresh nested object.
     */
    private JSONObject buildLoadDataJson(JSONObject jsonObject) {
        JSONObject loadObject = new JSONObject();
        JSONObject okObject = new JSONObject();
        try {
            loadObject.put("successLoadData", true);
            loadObject.put("error", null);
            okObject.put("successLoadData", loadObject);
        } catch (JSONException je) {
        }

        return okObject;
    }

    /**
     * files maps each multipart field name to the temp file NanoHTTPD saved, and params maps the
     * same field name to the client's file name. The destination is URL-decoded before resolving.
     */
    private Response uploadFiles(Map<String, String> files, Map<String, List<String>> params) {

        String destination;
        try {
            destination = URLDecoder.decode(params.get("destination").get(0), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Never happen
            e.printStackTrace();
            destination = "";
        }

        String destinationPath = resolvePath(destination);
        // With an SD card the root is only the two virtual folders, so uploads there are refused.
        if("/".equals(destinationPath) && sdCardPath != null)
            return errorResponse("Can not upload file here!");

        if(!canAccessPath(destination) || !isInStorage(destinationPath))
            return permissionDeniedResponse();

        for (String key : files.keySet()) {
            String fileName = params.get(key).get(0);
            // A client name containing "/" is rejected; files earlier in the loop have already
            // been placed.
            if(fileName.contains("/"))
                return errorResponse(context.getString(R.string.message_rename_failed));

            File file = new File(files.get(key));
            // The temp file moves into the destination under its temp name, then gets a unique
            // name built from the client name, and a notification announces the final path.
            fileOperations.moveFile(context, file, destinationPath);
            String uniqueFileName = FileUtils.getUniqueFileName(destinationPath, fileName);
            FileOperations.renameFile(context, uniqueFileName, destinationPath + "/" + file.getName());
            ObserverService.showNewFileNotification(context, destinationPath + "/" + uniqueFileName);
        }

        return successResponse();
    }

    /**
     * Paths outside storage get 403; the file is streamed chunked, so its size need not be known
     * or held in memory.
     */
    private Response downloadFile(String path) {

        path = resolvePath(path);
        if(!isInStorage(path))
            return newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Forbidden");
        File file = new File(path);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }

        NanoHTTPD.Response response = newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", fis);
        response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");

        return response;
    }

    /**
     * The whole archive is built in memory first, so the reply can state its exact length. Entries
     * use bare file names, flattening folders, and items that are missing or outside storage are
     * skipped.
     */
    private Response downloadZip(String toFilename, List<String> items) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
            for(String item : items) {
                item = resolvePath(item);
                File file = new File(item);
                if(file.exists() && isInStorage(item)) {
                    ZipEntry ze = new ZipEntry(file.getName());
                    zos.putNextEntry(ze);
                    // Copies the file into its entry 2048 bytes per read.
                    byte[] buffer = new byte[2048];
                    BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file));
                    int count;

                    while ((count = origin.read(buffer)) != -1) {
                        zos.write(buffer, 0, count);
                    }

                    zos.closeEntry(); // close file
                }
            }

            // Closing writes the zip's central directory and flushes the buffered stream into out;
            // toByteArray is only complete after this.
            zos.close(); // close zip
        } catch (FileNotFoundException e) {
        }

        NanoHTTPD.Response response = newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(out.toByteArray()), out.size());
        response.addHeader("Content-Disposition", "attachment; filename=\"" + toFilename + "\"");

        return response;
    }
}
