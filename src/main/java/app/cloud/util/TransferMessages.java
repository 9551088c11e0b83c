/*
 * Turns a cloud type code into its display name, and copy or move counts into a result sentence;
 * all the text comes from string resources, so it follows the device language.
 */
package app.cloud.util;

import android.content.Context;

import com.topdev.filemanager.R;

public class TransferMessages {

    /**
     * Matching ignores case, so "dropbox" and "DROPBOX" give the same name. An unknown type gives
     * an empty string, and a null type throws because equalsIgnoreCase is called on it.
     */
    public static String getCloudName(Context context, String type) {
        if (type.equalsIgnoreCase("DROPBOX"))
            return context.getString(R.string.txt_dropbox);
        else if (type.equalsIgnoreCase("GOOGLE_DRIVE"))
            return context.getString(R.string.txt_google_drive);
        else if (type.equalsIgnoreCase("ONE_DRIVE"))
            return context.getString(R.string.txt_onedrive);
        else if (type.equalsIgnoreCase("BOX"))
            return context.getString(R.string.txt_box);
        return "";
    }

    /**
     * With success 3 and fail 1 the result is the move-success text, " 3 " and the plural label,
     * then a new line with the failed text, " 1 " and the singular label. With success 0 only the
     * failed text appears, with no count, even when fail is also 0.
     */
    public static String getMoveResultMessage(Context context, int success, int fail) {
        StringBuilder sb = new StringBuilder();
        if (success > 0) {
            sb.append(context.getString(R.string.txt_move_success));
            sb.append(" ");
            sb.append(success);
            sb.append(" ");
            sb.append(success > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            if (fail > 0) {
                sb.append("\n");
                sb.append(context.getString(R.string.message_move_failed));
                sb.append(" ");
                sb.append(fail);
                sb.append(" ");
                sb.append(fail > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            }
        } else {
            sb.append(context.getString(R.string.message_move_failed));
        }
        return sb.toString();
    }

    /**
     * Builds the same layout as getMoveResultMessage from the copy success and failure strings.
     */
    public static String getCopyResultMessage(Context context, int success, int fail) {
        StringBuilder sb = new StringBuilder();
        if (success > 0) {
            sb.append(context.getString(R.string.txt_copy_success));
            sb.append(" ");
            sb.append(success);
            sb.append(" ");
            sb.append(success > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            if (fail > 0) {
                sb.append("\n");
                sb.append(context.getString(R.string.message_copy_failed));
                sb.append(" ");
                sb.append(fail);
                sb.append(" ");
                sb.append(fail > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file));
            }
        } else {
            sb.append(context.getString(R.string.message_copy_failed));
        }
        return sb.toString();
    }


}
