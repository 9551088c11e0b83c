/*
 * Builds two dialogs. The first is a generic OK/Cancel confirmation whose OK button runs the
 * caller's listener. The second uses a custom layout to edit the recovery email kept in shared
 * preferences under "EMAIL_RESTORE": it prefills the saved value and writes input back only when
 * it is non-empty and matches the email pattern.
 */
package app.cloud.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

public class DialogHelper {

    public static void showConfirmDialog(Context context, int resMsgId, DialogInterface.OnClickListener listener) {
        // Cancel has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(resMsgId))
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.action_cancel, null);

        builder.show();
    }

    public static void showRecoverEmailDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recover_email, null);
        // A transparent background and no title let the inflated layout draw its own frame.
        // requestFeature has to run before setContentView, or the window throws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Button mBtnCancel = dialog.findViewById(R.id.btn_cancel_recover);
        Button mBtnOk = dialog.findViewById(R.id.btn_change_recover);
        final EditText editText = dialog.findViewById(R.id.et_content);
        // A missing key gives an empty string, so the cursor is placed at position 0.
        final String oldEmail = SPUtils.getInstance().getString("EMAIL_RESTORE","");
        editText.setText(oldEmail);
        editText.setSelection(oldEmail.length());
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the saved text; nothing is written to preferences on cancel.
                editText.setText(oldEmail);
                dialog.dismiss();
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editText.getText().toString().trim();
                // Both validation failures show a toast and return without dismissing, so the user
                // can correct the text.
                if(email.isEmpty()) {
                    ToastUtils.showShort(R.string.msg_enter_email);
                    return;
                } else if(!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort(R.string.msg_email_incorrect_format);
                    return;
                }
                // The trimmed value is stored, so surrounding spaces never reach preferences.
                SPUtils.getInstance().put("EMAIL_RESTORE",email);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
