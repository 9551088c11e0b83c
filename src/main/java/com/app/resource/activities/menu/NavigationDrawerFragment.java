/*
 * Runs a settings-style navigation drawer that shows the app version, a recovery email and a
 * password switch, and forwards row clicks to MainActivity after closing the drawer. The shared
 * state is a set of SPUtils preferences ("ENABLE_PASSWORD", "EMAIL_RESTORE",
 * "KEY_APP_IS_UNLOCKED"). onResume and the drawer-open callback read them back into the views,
 * while the switch listener and the email dialog write them. The host activity must call
 * setupDrawer before options items arrive, because onOptionsItemSelected dereferences the toggle
 * it creates. onClick only closes the drawer once drawerLayout has been set.
 */
package com.app.resource.activities.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.flags.BuildFlags;
import app.cloud.util.AppInfo;
import app.cloud.util.FileUtils2;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends LBaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created in setupDrawer and null until then, so onOptionsItemSelected depends on setupDrawer
     * having run.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned in setupDrawer; onClick checks it for null before closing the drawer.
     */
    public DrawerLayout drawerLayout;
    public View drawerView;

    /**
     * Built on the first call and reused afterwards, so the inflated layout survives between
     * openings while its text and listeners are reset on every show.
     */
    private Dialog recoverEmailDialog;

    /**
     * Prefills the field from "EMAIL_RESTORE" with the cursor at the end. A valid entry is saved
     * back under the same key, the dialog closes and tvEmailSettings shows the new address.
     */
    private void showRecoverEmailDialog() {
        if (recoverEmailDialog == null) {
            recoverEmailDialog = new Dialog(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_recover_email, null);
            recoverEmailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to run before setContentView, since Android rejects window
            // features requested after content is set.
            recoverEmailDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            recoverEmailDialog.setContentView(view);
        }

        Button btnCancel = recoverEmailDialog.findViewById(R.id.btn_cancel_recover);
        Button btnChange = recoverEmailDialog.findViewById(R.id.btn_change_recover);
        EditText et = recoverEmailDialog.findViewById(R.id.et_content);

        // With no stored value the field starts empty and setSelection(0) puts the cursor at the
        // start.
        String mTextEmail = SPUtils.getInstance().getString("EMAIL_RESTORE", "");

        et.setText(mTextEmail);
        et.setSelection(mTextEmail.length());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverEmailDialog.dismiss();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et.getText().toString().trim();
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort(R.string.msg_email_incorrect_format);
                } else if (email.isEmpty()) {
                    ToastUtils.showShort(R.string.msg_enter_email);
                } else {
                    // Only text that RegexUtils accepts as an email address reaches this branch
                    // and is persisted.
                    SPUtils.getInstance().put("EMAIL_RESTORE", email);
                    recoverEmailDialog.dismiss();
                    tvEmailSettings.setText(email);
                }
            }
        });
        recoverEmailDialog.show();
    }

    @BindView(R.id.text_set_password)
    TextView textSetPassword;
    @BindView(R.id.sw_action_password)
    SwitchCompat swActionPassword;
    @BindView(R.id.ll_set_password)
    LinearLayout llSetPassword;
    @BindView(R.id.tv_email_settings)
    TextView tvEmailSettings;
    /**
     * Cached copy of the "ENABLE_PASSWORD" preference; reloaded in onResume and flipped by a tap
     * on the set-password row.
     */
    boolean passwordEnabled = false;
    @BindView(R.id.ll_remove_ads_settings)
    LinearLayout llRemoveAdsSettings;
    @BindView(R.id.ll_sdcard_settings)
    LinearLayout llSdcardSettings;
    @BindView(R.id.ll_gift_settings)
    LinearLayout llGiftSettings;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_navigation_drawer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setupSettingsViews();
    }

    @BindView(R.id.tv_version_settings)
    TextView tvVersionSettings;

    /**
     * Switching on does not write ENABLE_PASSWORD here. It marks the app unlocked and starts
     * SetupPasswordActivity with action "action_new_password" and request code 1025. Switching off
     * clears ENABLE_PASSWORD at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            //turn on password
            Intent intent = new Intent(getActivity(), SetupPasswordActivity.class);
            intent.setAction("action_new_password");
            startActivityForResult(intent, 1025);
        } else {
            SPUtils.getInstance().put("ENABLE_PASSWORD", false);
        }
    }

    /**
     * Shared handler for every drawer row, called through the view binding's listeners and the
     * email row's parent. It closes the drawer immediately and hands the clicked view to
     * MainActivity 300 ms later. The host must be a MainActivity or the cast fails; the delayed
     * call is skipped if getActivity returned null at click time.
     */
    @OnClick
    public void onClick(final View view) {
        final MainActivity activity = (MainActivity) getActivity();
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        // Notify the activity after a short delay
        new Handler().postDelayed(() -> {
            if (activity != null) {
                activity.onNavigationDrawerItemSelected(view);
            }
        }, 300);

        // The recover-email row is still forwarded to the activity after the delay; the dialog
        // itself opens right away.
        int id = view.getId();
        if (id == R.id.ll_recover_email) {
            showRecoverEmailDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the ActionBar.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the item. This throws if setupDrawer was
        // never called.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordEnabled = SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", false);
        // The listener is detached while the saved state is applied, so setChecked does not fire
        // onCheckedChanged and launch password setup again.
        swActionPassword.setOnCheckedChangeListener(null);
        swActionPassword.setChecked(passwordEnabled);
        swActionPassword.setOnCheckedChangeListener(NavigationDrawerFragment.this);

        String email = SPUtils.getInstance().getString("EMAIL_RESTORE", "");

        // The email line is hidden when nothing is stored, and its text is set to the stored value
        // (possibly "") either way.
        if (email.isEmpty()) {
            tvEmailSettings.setVisibility(View.GONE);
        } else {
            tvEmailSettings.setVisibility(View.VISIBLE);
        }
        tvEmailSettings.setText(email);

    }

    /**
     * Called from initView. Shows the version, routes clicks on tvEmailSettings' parent row to
     * onClick, and shows the SD-card row only when FileUtils2 finds a card.
     */
    public void setupSettingsViews() {
        tvVersionSettings.setText(AppInfo.getAppVersionText(getContext()));
        ((View) tvEmailSettings.getParent()).setOnClickListener(this::onClick);
        //init views
        textSetPassword.setSelected(true);

        //check sdcard
        if (FileUtils2.hasSdCard(getContext())) {
            llSdcardSettings.setVisibility(View.VISIBLE);
        } else {
            llSdcardSettings.setVisibility(View.GONE);
        }
        // The gift row is hidden if either BuildFlags.DEBUG is set or MyUtils reports no internet;
        // remove-ads is hidden only in DEBUG builds.
        if (BuildFlags.DEBUG) {
            llGiftSettings.setVisibility(View.GONE);
            llRemoveAdsSettings.setVisibility(View.GONE);
        }
        //hide gift
        if (MyUtils.noInternet()) {
            llGiftSettings.setVisibility(View.GONE);
        }
        //password switch listener
        swActionPassword.setOnCheckedChangeListener(NavigationDrawerFragment.this);
        // Tapping the row flips the cached flag and sets the switch. That fires onCheckedChanged
        // with the new value, so a row tap behaves like toggling the switch.
        llSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEnabled = !passwordEnabled;
                swActionPassword.setChecked(passwordEnabled);
            }
        });
    }

    /**
     * A TextView's marquee only scrolls while selected, so re-selecting after invalidate restarts
     * the scrolling.
     */
    public void refreshSetPasswordText() {
        //refresh marquee textview
        textSetPassword.invalidate();
        textSetPassword.setSelected(true);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks up fragmentId in the activity's view tree; onClick closes the drawer on this view.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // Both the open and close accessibility descriptions use R.string.title_file_manager.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.title_file_manager, R.string.title_file_manager) {
            @Override
            public void onDrawerOpened(View drawerView) {

                // Each open reloads the stored email into the text view. Only the text changes
                // here; visibility is set in onResume.
                String _email = SPUtils.getInstance().getString("EMAIL_RESTORE", "");
                tvEmailSettings.setText(_email);

                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        this.drawerLayout.addDrawerListener(drawerToggle);
        // Configure the toggle once the drawer layout has been posted.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }
}
