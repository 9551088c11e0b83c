/*
 * String helpers for path parts and file names, a MIME lookup from the extension, a whole-file
 * byte reader, and generation of a name that does not yet exist in a folder. getUniqueFileName
 * relies on appendIndexToName to form candidate names, and getMimeType relies on getFileExtension.
 */
package app.cloud.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtils {

    // Lấy phần mở rộng của tên tệp từ đường dẫn của nó.
    public static String getFileExtension(String path) {
        int index = path.lastIndexOf('.');
        // No dot gives null. So does a path whose only dot is its first character, such as
        // ".nomedia" with no folder, because index must be above 0. The result is lower-cased.
        return index > 0 ? path.substring(index + 1).toLowerCase() : null;
    }

    // Lấy phần tên của đường dẫn tệp.
    public static String getFileName(String path) {

        if (!TextUtils.isEmpty(path)) {
            final int index = TextUtils.lastIndexOf(path, '/');
            // With no slash, lastIndexOf returns -1 and the whole path is returned; a trailing
            // slash gives an empty string.
            return path.substring(index + 1, path.length());
        }

        return null;
    }

    /**
     * Same split as getFileName, but null or empty input is returned as given instead of null.
     */
    public static String getFileNameSafe(String path) {
        if (!TextUtils.isEmpty(path)) {
            final int index = TextUtils.lastIndexOf(path, '/');
            path = path.substring(index + 1);
        }

        return path;
    }

    public static String getFileNameWithoutExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            final int fileNameIndex = TextUtils.lastIndexOf(path, '/');
            final int dotIndex = TextUtils.lastIndexOf(path, '.');

            final int beginIndex = fileNameIndex + 1;
            // A dot at or before the last slash belongs to a folder, so the name runs to the end.
            // Example: "/a.b/file" gives "file", and "/x/song.mp3" gives "song".
            final int endIndex = dotIndex <= fileNameIndex ? path.length() : dotIndex;
            path = path.substring(beginIndex, endIndex);
        }

        return path;
    }


    // Lấy loại MIME của tệp từ phần mở rộng của tệp, theo bản đồ được xác định trước trong hệ thống.
    public static String getMimeType(String path) {
        final String extension = FileUtils.getFileExtension(path);
        return (extension != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    public static boolean isValidFileName(String fileName) {
        // Each character here is forbidden in a name: backslash, slash, colon, asterisk, question
        // mark, double quote, both angle brackets and bar.
        final String invalidFileNamePattern = "\\/:*?\"<>|";
        for (int i = 0; i < invalidFileNamePattern.length(); i++) {
            final char invalidChar = invalidFileNamePattern.charAt(i);
            if (fileName.contains(String.valueOf(invalidChar))) {
                return false;
            }
        }

        return true;
    }

    public static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            try {
                // Returns null when the file is absent or when any read step throws.
                byte[] scan = new byte[((int) file.length())];
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
                dataInputStream.readFully(scan);
                dataInputStream.close();
                return scan;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getUniqueFileName(String location, String name) {
        int count = 1;
        String uniqueName = name;
        // Tries name, then name(1), name(2) and so on, always indexing the original name so
        // suffixes do not stack. Example: if "a.txt" exists the result is "a(1).txt", and if that
        // exists too it is "a(2).txt".
        while (true) {
            File file = new File(location + "/" + uniqueName);
            if (file.exists()) {
                uniqueName = appendIndexToName(name, count);
                count++;
            } else {
                break;
            }
        }

        return uniqueName;
    }

    public static String appendIndexToName(String fileName, int index) {
        int extensionStartIndex = fileName.lastIndexOf(".");

        if (extensionStartIndex == -1) {
            return fileName + "(" + index + ")";
        }

        // The index goes before the last dot, so "report.tar.gz" with 3 gives "report.tar(3).gz".
        final String currentExtension = fileName.substring(extensionStartIndex);
        final String baseFileName = fileName.substring(0, extensionStartIndex);

        return baseFileName + "(" + index + ")" + currentExtension;
    }

}
