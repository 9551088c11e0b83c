/*
 * Moves lists of FileInfo through the system clipboard as Gson JSON text, optionally prefixed by a
 * type tag enclosed between two copies of a marker string. copyFilesToClipboard writes the clip,
 * getClipboardFiles strips the tag and parses the JSON back, and hasClipboardFiles tests that
 * result. clearClipboard replaces the clip with empty text under the same label.
 */
package app.cloud.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.resource.models.actionfile.FileInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClipboardHelper {

    /**
     * Wraps the file type on both sides, as in "[FM_FILE_TYPE]X[FM_FILE_TYPE][{...}]". The reader
     * finds the second copy to know where the JSON starts.
     */
    private static String fileTypeMarker = "[FM_FILE_TYPE]";

    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("[FM_PATH_COPY]", "");
        clipboard.setPrimaryClip(clip);
    }

    public static List<FileInfo> getClipboardFiles(Context context) {
        List<FileInfo> fileList = new ArrayList<>();
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (null != clip) {
                String clipboardText = clip
                        .getItemAt(0).getText().toString();
                if (clipboardText.startsWith(fileTypeMarker)) {
                    // Searches for the closing marker from just past the opening one. The tag text
                    // itself is discarded, and when there is no closing marker the text is parsed
                    // whole.
                    int end = clipboardText.indexOf(fileTypeMarker, fileTypeMarker.length());
                    if (end >= 0) {
                        clipboardText = clipboardText.substring(end + fileTypeMarker.length());
                    }
                }


                Type type = new TypeToken<List<FileInfo>>() {}.getType();
                Gson gson = new Gson();
                // Empty text, as left by clearClipboard, makes Gson return null, so the result can
                // be null. Text that is not JSON throws, and the empty list is kept.
                fileList = gson.fromJson(clipboardText, type);
            }

        } catch (Exception e) {
        }
        return fileList;
    }

    public static boolean hasClipboardFiles(Context context) {
        try {
            List<FileInfo> fileList = getClipboardFiles(context);
            // A null list from the parse throws here and falls through to false, as does any other
            // failure.
            if(!fileList.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void copyFilesToClipboard(Context context, List<FileInfo> fileList, String fileType) {
        try {
            Type type = new TypeToken<List<FileInfo>>() {}.getType();
            Gson gson = new Gson();
            String json = gson.toJson(fileList, type);

            // A null type writes bare JSON, which the reader parses unchanged.
            if(fileType != null) {
                json = fileTypeMarker + fileType.toString() + fileTypeMarker
                        + json;
            }

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("[FM_PATH_COPY]", json);
            clipboard.setPrimaryClip(clip);

        } catch(Exception e) {
        }
    }

}
