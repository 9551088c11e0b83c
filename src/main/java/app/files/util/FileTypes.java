/*
 * Lists the file-name suffixes of each file kind as public String arrays, one array per kind.
 * Every suffix keeps its leading dot, so an endsWith match needs the dot as well. No suffix
 * appears in two arrays.
 */
package app.files.util;

/**
 * File-name endings of each kind of file, as FileUtils2 recognises them. Matched case-sensitively
 * with endsWith.
 */
public class FileTypes {

    /**
     * Only zip: the extractor reads archives with java.util.zip.
     */
    public static final String[] ARCHIVE_EXTENSIONS = {".zip"};

    public static final String[] AUDIO_EXTENSIONS = {
            ".aa", ".aax", ".aiff", ".ape", ".ra", ".rm", ".tta", ".vox", ".wav", ".aac", ".arm",
            ".amr", ".ogg", ".mp3", ".sln", ".flac", ".m4a", ".3gpp", ".act", ".wma"
    };

    public static final String[] DOCUMENT_EXTENSIONS = {
            ".doc", ".pdf", ".txt", ".xml", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"
    };

    public static final String[] VIDEO_EXTENSIONS = {
            ".ts", ".3gp", ".wmv", ".mkv", ".mp4", ".flv", ".mpg", ".mov"
    };

    public static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif"};
}
