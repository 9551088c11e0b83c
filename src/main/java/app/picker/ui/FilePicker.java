/*
 * Configures and launches FilePickerActivity on behalf of a fragment. setTarget must be called
 * before show, because show reads the target's activity and starts the picker from the target. The
 * title travels as the "title" extra, and the request code routes the result back to that
 * fragment.
 */
package app.picker.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Starts FilePickerActivity for the target fragment. The picked local paths come back to the
 * target's onActivityResult(requestCode, RESULT_OK, data) as the String list extra "paths".
 */
public class FilePicker {
    private Fragment target;
    private String title;
    private int requestCode;

    public void setTarget(Fragment target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An unset request code stays 0, and the result still comes back to the target under that
     * code.
     */
    public void show() {
        Intent intent = new Intent(target.getActivity(), FilePickerActivity.class);
        intent.putExtra("title", title);
        target.startActivityForResult(intent, requestCode);
    }
}
