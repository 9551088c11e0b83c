/*
 * Binds the editor screen's five views to TextEditorActivity fields by resource id when
 * constructed, and clears them in unbind. The Butter Knife findRequired calls throw if a view is
 * missing or has the wrong type. unbind can run only once, because target is set to null and a
 * second call throws. The superclass binding is set up first and released last.
 */
package com.app.resource.viewer.texteditor;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class TextEditorActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
    private TextEditorActivity target;

    public TextEditorActivity_ViewBinding(TextEditorActivity target, View source) {
        super(target, source);

        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.editor = Utils.findRequiredViewAsType(source, R.id.text_editor_content, "field 'editor'", EditText.class);
        target.editorLoadingView = Utils.findRequiredViewAsType(source, R.id.text_editor_loading, "field 'editorLoadingView'", ProgressBar.class);
        target.layoutFileTooLarge = Utils.findRequiredView(source, R.id.layout_warning_file_too_large, "field 'layoutFileTooLarge'");
        target.buttonOpenWith = Utils.findRequiredView(source, R.id.bt_open_with, "field 'buttonOpenWith'");
    }

    @Override
    public void unbind() {
        TextEditorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.editor = null;
        target.editorLoadingView = null;
        target.layoutFileTooLarge = null;
        target.buttonOpenWith = null;

        super.unbind();
    }
}
