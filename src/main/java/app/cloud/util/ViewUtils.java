/*
 * Reads and writes the file browser's view preferences in SPUtils' default store (grid or list,
 * grouped media, sort key and direction) and turns them into layout choices such as column counts.
 * showSortDialog writes the sort key and direction that getSortType and isAscending read back,
 * then asks the browser to refresh. The remaining helpers switch the toolbar's scroll-away
 * behavior on and off, and show a full-screen SD-card introduction. That introduction locks
 * MainActivity until the user finishes it, then opens the system folder picker.
 */
package app.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.base.FileBrowserCallbacks;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.activities.main.introduction.IntroductionSDCardView;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.topdev.filemanager.R;

public class ViewUtils {

    /**
     * A null fileType gives one column. Image, video and audio use the media count and anything
     * else the file count; any orientation other than portrait, undefined included, takes the
     * landscape values.
     */
    public static int getColumnCount(Context context, String fileType) {
        if (fileType == null) return 1;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (fileType.equals("image") || fileType.equals("video") || fileType.equals("audio")) {
                return context.getResources().getInteger(R.integer.number_column_media);
            } else {
                return context.getResources().getInteger(R.integer.number_column_file);
            }
        } else {
            if (fileType.equals("image") || fileType.equals("video") || fileType.equals("audio")) {
                return context.getResources().getInteger(R.integer.number_column_media_landscape);
            } else {
                return context.getResources().getInteger(R.integer.number_column_file_landscape);
            }
        }
    }

    /**
     * Writes the key that isGroupMediaView reads, whose default is true.
     */
    public static void setGroupMediaView(Context context, boolean isGroup) {
        SPUtils.getInstance().put("GROUP_MEDIA_VIEW", isGroup);
    }

    /**
     * Stays ascending until a sort dialog button stores a direction.
     */
    public static boolean isAscending(Context context) {
        return SPUtils.getInstance().getBoolean("KEY_ASCENDING", true);
    }

    public static int getOrientation(Context context) {
        if (context == null) return Configuration.ORIENTATION_UNDEFINED;
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Falls back to grid, the same value as the stored default, if reading the preference throws.
     */
    public static boolean isGridView(Context context) {
        try {
            return SPUtils.getInstance().getBoolean("GRID_VIEW", true);
        } catch (Exception ex) {
            return true;
        }
    }

    public static boolean isGroupMediaView(Context context) {
        try {
            return SPUtils.getInstance().getBoolean("GROUP_MEDIA_VIEW", true);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Holds one of NAME, TYPE, SIZE or DATE when written by showSortDialog, with NAME as both
     * default and error fallback.
     */
    public static String getSortType(Context context) {
        try {
            return SPUtils.getInstance().getString("KEY_SORT_TYPE", "NAME");
        } catch (Exception ex) {
            return "NAME";
        }
    }

    /**
     * Lets the view scroll off with the content and come back as soon as scrolling reverses. The
     * view must carry AppBarLayout.LayoutParams and the bar CoordinatorLayout.LayoutParams, or the
     * casts throw ClassCastException.
     */
    public static void enableScrollBehavior(AppBarLayout appBarLayout, View view) {
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) view.getLayoutParams();
        param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        view.setLayoutParams(param);
        CoordinatorLayout.LayoutParams appbarParam = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A new AppBarLayout.Behavior lets the CoordinatorLayout move the bar in response to
        // nested scrolling.
        appbarParam.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(appbarParam);
    }

    /**
     * The literals come first, so a null fileType returns false instead of throwing.
     */
    public static boolean isMediaType(String fileType) {
        return "image".equals(fileType) || "audio".equals(fileType) || "video".equals(fileType);
    }

    public static void setGridView(Context context, boolean isGrid) {
        SPUtils.getInstance().put("GRID_VIEW", isGrid);
    }

    public static void showSortDialog(final Activity context, final FileBrowserCallbacks callbacks) {
        View sortView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_sort_file, null);
        final RadioGroup group = sortView.findViewById(R.id.rd_group_sort);
        RadioButton rdName = sortView.findViewById(R.id.rd_Name);
        RadioButton rdType = sortView.findViewById(R.id.rd_Type);
        RadioButton rdSize = sortView.findViewById(R.id.rd_Size);
        RadioButton rdModified = sortView.findViewById(R.id.rd_Modified);
        // Pre-checks the radio button for the stored key; an unrecognised value leaves all four
        // unchecked.
        String type = SPUtils.getInstance().getString("KEY_SORT_TYPE", "NAME");
        if (type.equalsIgnoreCase("NAME")) {
            rdName.setChecked(true);
        } else if (type.equalsIgnoreCase("TYPE")) {
            rdType.setChecked(true);
        } else if (type.equalsIgnoreCase("SIZE")) {
            rdSize.setChecked(true);
        } else if (type.equalsIgnoreCase("DATE")) {
            rdModified.setChecked(true);
        } else {
            rdName.setChecked(false);
            rdType.setChecked(false);
            rdSize.setChecked(false);
            rdModified.setChecked(false);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(sortView, true);
        // The positive button means descending and the neutral one ascending; both save the
        // checked key and differ only in the KEY_ASCENDING value they store.
        builder.positiveText(R.string.txt_descending);
        builder.neutralText(R.string.txt_ascending);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String sort_by = "NAME";
                // With no button checked the id is -1 and the lookup below returns null, so
                // nothing is saved and no refresh happens.
                int radioId = group.getCheckedRadioButtonId();
                switch (radioId) {
                    case R.id.rd_Name:
                        sort_by = "NAME";
                        break;
                    case R.id.rd_Type:
                        sort_by = "TYPE";
                        break;
                    case R.id.rd_Size:
                        sort_by = "SIZE";
                        break;
                    case R.id.rd_Modified:
                        sort_by = "DATE";
                        break;
                }
                RadioButton radioButton = (RadioButton) dialog.findViewById(radioId);
                if (radioButton != null) {
                    SPUtils.getInstance().put("KEY_ASCENDING", false);
                    SPUtils.getInstance().put("KEY_SORT_TYPE", sort_by);
                    // Refresh runs after both writes, so the browser reloads with the new key and
                    // direction.
                    callbacks.refresh();
                }
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String sort_by = "NAME";
                int radioId = group.getCheckedRadioButtonId();
                switch (radioId) {
                    case R.id.rd_Name:
                        sort_by = "NAME";
                        break;
                    case R.id.rd_Type:
                        sort_by = "TYPE";
                        break;
                    case R.id.rd_Size:
                        sort_by = "SIZE";
                        break;
                    case R.id.rd_Modified:
                        sort_by = "DATE";
                        break;
                }
                RadioButton radioButton = (RadioButton) dialog.findViewById(radioId);
                if (radioButton != null) {
                    SPUtils.getInstance().put("KEY_ASCENDING", true);
                    SPUtils.getInstance().put("KEY_SORT_TYPE", sort_by);
                    callbacks.refresh();
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Shows the SD-card introduction as a full-screen overlay on the activity's content, reusing
     * the given view when one is passed.
     */
    public static void showIntroduction(final MainActivity activity, final Fragment fragment, final IntroductionSDCardView view) {
        // A reused view is detached from its old parent first, because adding a view that still
        // has a parent throws IllegalStateException.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        IntroductionSDCardView introductionSDCardView;
        if (view == null) {
            introductionSDCardView = new IntroductionSDCardView(activity);
        } else {
            introductionSDCardView = view;
            view.reset();
        }
        activity.addContentView(introductionSDCardView, layoutParams);
        final IntroductionSDCardView currentView = introductionSDCardView;
        introductionSDCardView.setIntroductionListener(new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                // Finishing unlocks the activity and removes the overlay, then opens the folder
                // picker through the fragment, so the result with request code 1006 goes to that
                // fragment's onActivityResult.
                activity.locked = false;
                ((ViewGroup) currentView.getParent()).removeView(currentView);
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Any launch failure, such as no app handling the picker, is ignored, which
                    // leaves the activity unlocked with no picker shown.
                    fragment.startActivityForResult(intent, 1006);
                } catch (Exception activityNotFoundException) {
                }
            }
        });
        // Set once the overlay is added; nothing here clears it except done.
        activity.locked = true;
    }

    /**
     * Clears the scroll flags so the view stays fixed and removes the behavior, undoing
     * enableScrollBehavior; the same layout-param casts apply.
     */
    public static void disableScrollBehavior(AppBarLayout appBarLayout, View view) {
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) view.getLayoutParams();
        param.setScrollFlags(0);
        view.setLayoutParams(param);
        CoordinatorLayout.LayoutParams appBarParam = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParam.setBehavior(null);
        appBarLayout.setLayoutParams(appBarParam);
    }
}
