/*
 * Static helpers for an Android app: string splitting and Base64 text, ad rows spliced into
 * FlexibleAdapter lists, Glide image loading, intents for sharing, email, store pages and APK
 * installs, file download and media scanning, device and network checks, view fades, and dialogs
 * that promote other apps or ask for a rating or an update. Several helpers reach the application
 * through Utils.getApp() and read server-driven values from MySetting.getSetting(). Ad and
 * promotion choices also depend on PremiumManager and on counters and lists kept in SPUtils
 * preferences. initProRateUpdate chains the prompts in a fixed order (pro-app dialog, showMoreApp,
 * rate dialog, update check) and moves on only while nothing has been shown.
 */
package com.google.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.base.AbstractItem;
import com.google.android.utils.base.ItemAD;
import com.google.android.utils.base.ItemHeader;
import com.google.android.utils.base.LBaseSupportActivity;
import com.google.android.utils.getpro.GetAppPro;
import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.rateme.RateMeDialog;
import com.google.android.utils.rateme.RateMeDialogTimer;
import com.google.android.utils.server.MySetting;
import com.google.android.utils.update.UpdateWrapper;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The class has only static methods and no fields, and suppressing unchecked warnings class-wide
 * covers the raw RequestBuilder chains in the image loaders.
 */
@SuppressWarnings("unchecked")
public final class MyUtils {
    /**
     * Always returns a new mutable list and never null; null, blank or all-comma input gives an
     * empty list. Pieces are trimmed but empty ones in the middle are kept, so " a, b ,,c, "
     * yields a, b, an empty entry, c and another empty entry, because the last piece is a space
     * rather than empty and String.split keeps it.
     */
    public static ArrayList<String> splitCommaList(String str) {
        ArrayList<String> result = new ArrayList<>();
        if (str == null) return result;
        if (str.trim().length() == 0) return result;
        String[] split = str.split(",");
        // String.split drops trailing empty strings, so input such as ",,," passes the blank check
        // above and still produces a zero-length array here.
        if (split.length == 0) return result;
        result = new ArrayList<>();

        for (String s : split)
            result.add(s.trim());
        return result;
    }

    /**
     * Walks the list once and records where an ad belongs, then inserts ads in a second pass so
     * the list is not changed while it is iterated. countRow is a running row number that starts
     * at countInsert so counting continues across pages, and an ad is due at each nonzero multiple
     * of 15. With countInsert 10 and a flat list of plain items, the item at position 5 has row
     * 15, so an ad is recorded for index 15 and later inserted at 15 - 10 = 5.
     */
    public static void addAdToList(int countInsert, List<AbstractFlexibleItem> listItems, String type) {
        int countRow = countInsert;
        int index = countInsert;
        List<Pair<Integer, ItemHeader>> subList = new ArrayList<>();
        for (AbstractFlexibleItem iItem : listItems) {
            if (iItem instanceof ItemHeader) {
                // i is the position inside the current header's sub-items, so an ad due there is
                // recorded against that header and the sub-item index, not the outer list.
                int i = 0;
                ItemHeader itemHeader = (ItemHeader) iItem;
                if (itemHeader.hasSubItems()) {
                    for (AbstractFlexibleItem subItem : itemHeader.getSubItems()) {
                        // The nonzero test keeps an ad out of row 0 when countInsert is 0.
                        if (countRow != 0 && countRow % 15 == 0)
                            subList.add(new Pair<>(i, itemHeader));
                        i++;
                        countRow++;
                    }
                }
            } else {
                // Only AbstractItem rows can carry a header; another non-header item at a multiple
                // of 15 gets no ad, but it still advances both counters.
                if (countRow != 0 && countRow % 15 == 0 && iItem instanceof AbstractItem) {
                    subList.add(new Pair<>(index, (ItemHeader) ((AbstractItem) iItem).getHeader()));
                }
                // index counts only top-level non-header items; header rows and their sub-items do
                // not move it.
                index++;
                countRow++;
            }
        }
        for (Pair<Integer, ItemHeader> pair : subList) {
            // A non-null header means the ad joins that header's sub-items; a null header means
            // the item stood on its own, so the ad goes into the flat list.
            if (pair.second != null) {
                // The ad key joins type, header id and sub-item position, so ads under different
                // headers get different keys.
                ItemAD itemHeader = DatabaseService.createItemAD(type + pair.second.id + pair.first);
                pair.second.addSubItem(pair.first, itemHeader);
                // Linking the ad back to its header as well as adding it to the header keeps both
                // directions of the parent relation set.
                itemHeader.setHeader(pair.second);
            } else {
                ItemAD itemAD = DatabaseService.createItemAD(type + pair.first);
                // Subtracting countInsert turns the running row number back into a position in
                // this list.
                listItems.add(pair.first - countInsert, itemAD);
            }
        }
    }

    /**
     * Decodes Base64 text with EncodeUtils and reads the bytes as UTF-8; appEncode below goes the
     * other way and returns the Base64 form as a String.
     */
    public static String appDecode(String str) {
        byte[] decode = EncodeUtils.base64Decode(str);
        return new String(decode, StandardCharsets.UTF_8);
    }

    public static String appEncode(String str) {
        byte[] encode = EncodeUtils.base64Encode(str);
        return new String(encode, StandardCharsets.UTF_8);
    }

    /**
     * True only when one of this app's processes is foreground or visible and ActivityUtils still
     * reports a top activity, so there is a screen to show an ad on.
     */
    public static boolean canShowAds() {
        return isAppForeground() && ActivityUtils.getTopActivity() != null;
    }

    public static boolean canShowContent() {
        return MyConstants.enableApi;
    }

    /**
     * Finds the title by searching the toolbar for views whose text equals the current title, so a
     * null or unset title, or one whose view is not yet created, leaves the toolbar unchanged.
     */
    public static void centerToolbarTitle(Toolbar toolbar) {
        final ArrayList<View> outViews = new ArrayList<>(1);
        toolbar.findViewsWithText(outViews, toolbar.getTitle(), TextView.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty()) {
            // The first matching view is taken, so a menu item or custom child that shows the same
            // text as the title could be picked up instead.
            TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER);
            // The cast assumes the title view is a direct child of the Toolbar and therefore holds
            // Toolbar.LayoutParams.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            // With wrap-content width, CENTER gravity would only center the text inside its own
            // width; MATCH_PARENT makes it center across the toolbar, and requestLayout applies
            // the new width.
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT;
            toolbar.requestLayout();
        }
    }

    /**
     * Returns true on a TV, or when the SIM's country code, lowercased, appears in the
     * comma-separated "sim" value from the server settings. Any exception, such as missing
     * settings or no telephony service, is printed and gives false.
     */
    public static boolean checkDevice() {
        boolean isSim = false;
        try {
            String str_sim = MySetting.getSetting().getApp().sim;

            // Entries are compared as they are, with no trimming, so "us,vn" matches a SIM code of
            // "VN" but "us, vn" does not.
            String[] split = str_sim.split(",");
            if (isTV() || Arrays.asList(split).contains(((TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toLowerCase()))
                isSim = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSim;
    }

    public static String convertSizeFile(long size) {
        String sizeString;
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds use powers of 1024 and formatting follows the default locale. For example,
        // 1536 gives 1.50KB, 1048576 gives 1.00MB, exactly 1024 is not above the KB limit and
        // gives 1024B, 5 gives 5B, and zero or negative sizes give 0Kb.
        if (size >= (1024L * 1024 * 1024))
            sizeString = df.format(size / 1024d / 1024 / 1024d).concat("GB");
        else if (size >= (1024 * 1024))
            sizeString = df.format(size / 1024d / 1024d).concat("MB");
        else if (size > 1024)
            sizeString = df.format(size / 1024d).concat("KB");
        else if (size > 0) sizeString = size + "B";
        else sizeString = "0Kb";
        return sizeString;
    }

    /**
     * Returns an empty LinearLayout whose id is picked by the key: "m" and "n" have their own ids,
     * and any other string gets R.id.adView. A null key throws NullPointerException, as any switch
     * on a null String does.
     */
    public static View createAdHolder(Context context, String str) {
        LinearLayout linearLayout = new LinearLayout(context);
        switch (str) {
            case "m":
                linearLayout.setId(R.id.madView);
                break;
            case "n":
                linearLayout.setId(R.id.nadView);
                break;
            default:
                linearLayout.setId(R.id.adView);
                break;
        }
        return linearLayout;
    }

    /**
     * The bitmap size is the drawable's intrinsic size times scaleFactor, truncated to int, so a
     * 24x24 drawable at 1.5 gives a 36x36 bitmap. Drawables that report no intrinsic size (-1) or
     * a scale that rounds to zero make Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap createBitmap(Drawable drawable, float scaleFactor) {
        Bitmap mutableBitmap = Bitmap.createBitmap(
                (int) (drawable.getIntrinsicWidth() * scaleFactor),
                (int) (drawable.getIntrinsicHeight() * scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        // Setting the bounds to the canvas size stretches the drawable to fill the whole scaled
        // bitmap; without bounds it would draw at its previous bounds, often empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mutableBitmap;
    }

    // Method to generate a Bitmap from a Vector Asset
    public static Bitmap createBitmapFromVector(Context context, @DrawableRes int vectorResId, @ColorRes int colorRes) {
        // The vector is loaded, tinted with the resolved color, then drawn at scale 1. If the
        // vector cannot be loaded, the null drawable passes through createTintedDrawable and
        // createBitmap then throws.
        return createBitmap(createTintedDrawable(getVectorDrawable(context.getResources(), vectorResId, context.getTheme()),
                ContextCompat.getColor(context, colorRes)), 1f);
    }

    /**
     * ATTACH_DATA lets the user pick an app to use the image. The MIME type comes from the file
     * extension and is null when the extension is unknown, and the read grant lets the receiving
     * app open the URI that UriUtils builds. The caller must start the returned intent.
     */
    public static Intent createIntentSetWallpaper(String pathname) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(UriUtils.file2Uri(new File(pathname)), getMimeType(pathname));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Drawable createTintedDrawable(Drawable drawable, @ColorInt int tintColor) {
        if (drawable == null) {
            return null;
        }

        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource; SRC_IN keeps the shape's alpha and replaces its
        // colors with tintColor.
        Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(tintedDrawable, tintColor);
        return tintedDrawable;
    }

    /**
     * Glide is bound to the application, not to the ImageView's activity, so the request is not
     * tied to that activity's lifecycle. defaultImage serves as both placeholder and error image,
     * and DATA caching keeps the fetched source data on disk.
     */
    public static void displayImage(Object urlOrDrawable, ImageView imageView, int defaultImage) {
        RequestBuilder req = Glide.with(Utils.getApp())
                .load(urlOrDrawable)
                .placeholder(defaultImage)
                .error(defaultImage)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // Asks for a 0.2-size thumbnail to be shown while the full image loads.
        req.thumbnail(0.2f);

        req.into(imageView);
    }

    /**
     * The drawable id reaches Glide only through error(); until the request settles, the view
     * shows a solid placeholder color.
     */
    public static void displayResource(int drawable, ImageView imageView) {
        RequestBuilder req = Glide.with(Utils.getApp())
                .load("")
                .placeholder(new ColorDrawable(ContextCompat.getColor(Utils.getApp(), R.color.place_holder_color)))
                .error(drawable);

        req.thumbnail(0.5f);

        req.diskCacheStrategy(DiskCacheStrategy.DATA);
        req.into(imageView);
    }

    /**
     * Blocks the calling thread on network I/O, so call it off the main thread; there Android
     * normally throws NetworkOnMainThreadException, which the catch below turns into a null
     * result. Returns the absolute path on success and null on failure.
     */
    public static String downloadFile(String _url, String _fdir, String _fname) {
        File fdir = new File(_fdir);
        // mkdirs failing is not checked here; opening the output file will then throw and the
        // method returns null.
        if (!fdir.exists()) {
            fdir.mkdirs();
        }
        File ffile = new File(fdir, _fname);
        boolean dOk = false;
        try {
            // An existing file counts as already downloaded and its path is returned with no
            // network access, so a file with the same name but other content is never replaced.
            if (!ffile.exists()) {
                URL url = new URL(_url);
                URLConnection connection = url.openConnection();
                // The connect timeout is 5 s and each read may wait up to 10 s; a stalled server
                // raises an exception that ends the download.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.connect();

                InputStream input = new BufferedInputStream(connection.getInputStream());
                OutputStream output = new FileOutputStream(ffile);

                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1)
                    output.write(data, 0, count);

                output.flush();
                output.close();
                input.close();
            }
            dOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dOk) return ffile.getAbsolutePath();
        // Removes the partly written file after a failure so a later call does not treat it as a
        // finished download.
        if (ffile.exists()) ffile.delete();
        return null;
    }

    /**
     * Opens a chooser for an email to the support address from the server settings. The subject is
     * the report-problem string, app name, " v", version name and version code in parentheses, for
     * example "<report text> App v1.2(12)".
     */
    public static void feedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MySetting.getSetting().email});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.abc_report_problem) + " " + AppUtils.getAppName() + " v" + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")");
        // Three blank lines come before the device details so there is room above them for the
        // user's own text.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getInfoDevices(context));

        context.startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    /**
     * Builds a path under the app's external files directory. Names ending in .apk keep only their
     * last segment, so "apks/foo.apk" becomes ".../foo.apk"; any other input gives
     * "<package>.apk". getExternalFilesDir can return null when shared storage is unavailable, and
     * the call to getAbsolutePath would then throw.
     */
    public static String getApkFilePath(String asset_apk) {
        File storageDir = Utils.getApp().getExternalFilesDir(null);
        String filePath;
        if (asset_apk.endsWith(".apk")) {
            int index = asset_apk.lastIndexOf("/");
            if (index != -1) {
                // The substring keeps the leading '/', which File(parent, child) accepts as a
                // child path.
                filePath = asset_apk.substring(index);
            } else
                filePath = asset_apk;
        } else filePath = AppUtils.getAppPackageName() + ".apk";
        return new File(storageDir.getAbsolutePath(), filePath).getAbsolutePath();
    }

    /**
     * defcolor is a color resource id, resolved with ColorUtils before the lookup and returned
     * when the lookup fails. An attribute that is missing from the theme, or that holds a literal
     * color instead of a resource, leaves resourceId at 0, getColor then throws NotFoundException,
     * and the default is used.
     */
    public static int getColorAttr(Context context, int attr, int defcolor) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        int colorRes = value.resourceId;
        int color = ColorUtils.getColor(defcolor);
        try {
            color = context.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }

    public static String getId() {
        // The result is "Android" followed by twelve digits for year, month, day, hour and minute,
        // so two calls in the same minute return the same id.
        return "Android" + getTimeNowString();
    }

    /**
     * Builds "Key: value" lines for locale, package version and hardware. If the package lookup
     * fails, one note line takes the place of the three version lines, and the Build fields are
     * appended in every case.
     */
    public static String getInfoDevices(Context context) {
        StringBuilder info = new StringBuilder();
        info.append("Locale: ").append(Locale.getDefault()).append('\n');
        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.append("Package: ").append(pi.packageName).append('\n');
                info.append("Version: ").append(pi.versionName).append('\n');
                info.append("VersionCode: ").append(pi.versionCode).append('\n');
            } else {
                info.append("Context == null").append('\n');
            }
        } catch (Exception e) {
            if (context != null)
                info.append("Could not get Version information for").append(context.getPackageName()).append('\n');

        }
        info.append("Phone Model:").append(Build.MODEL).append('\n');
        info.append("Android Version:").append(Build.VERSION.RELEASE).append('\n');
        info.append("Board: ").append(Build.BOARD).append('\n');
        info.append("Brand: ").append(Build.BRAND).append('\n');
        info.append("Device: ").append(Build.DEVICE).append('\n');
        info.append("Host: ").append(Build.HOST).append('\n');
        info.append("ID: ").append(Build.ID).append('\n');
        info.append("Model: ").append(Build.MODEL).append('\n');
        info.append("Product:").append(Build.PRODUCT).append('\n');
        info.append("Type: ").append(Build.TYPE).append('\n');
        return info.toString();
    }

    /**
     * Unknown or missing extensions give a null type, which callers pass on as "no MIME type".
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Returns a SEND intent aimed at the first installed activity whose package or class name
     * contains the keyword, or null when none matches.
     */
    private static Intent getShareIntent(Context context, String type) {
        boolean found = false;
        // On API 19 and later the intent also carries the persistable URI permission flag.
        Intent share = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= 19)
            share.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (type.equals("gmail"))
            share.setType("*/*");
        else share.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // A match needs the type in the package name or the activity class name.
                // The first such activity wins, and null means none matched.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getAppName() + " v" + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")");
                    // The shared text is the store listing link for this app's own package name.
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (found) {
                return share;
            }
        }
        return null;
    }

    public static String getTimeNowString() {
        // A new formatter is made on every call, so no SimpleDateFormat state is shared between
        // threads; the pattern has minute precision in the default locale.
        return millis2String(System.currentTimeMillis(), new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()));
    }

    public static Uri getUriFromPath(String path) {
        return UriUtils.file2Uri(new File(path));
    }

    @SuppressWarnings("deprecation")
    public static Drawable getVectorDrawable(Resources res, int rid, Resources.Theme theme) {
        // On Lollipop and later the platform inflates vectors itself; older versions go through
        // VectorDrawableCompat, which returns null when the resource cannot be inflated as a
        // vector.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? res.getDrawable(rid, theme) :
                VectorDrawableCompat.create(res, rid, theme);
    }

    /**
     * Fades the view to alpha 0 and then makes it INVISIBLE, so it keeps its layout space; showing
     * it as VISIBLE at the start lets the fade be seen even if it was hidden. A null view is
     * ignored.
     */
    public static void hideView(View view) {
        if (view != null) {
            // ViewPropertyAnimator holds a single listener, so this one replaces any listener set
            // earlier by showView on the same view.
            ViewPropertyAnimator animator = view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view != null)
                        view.setVisibility(View.INVISIBLE);
                }
            });
            // Cancelling first stops a fade still running from an earlier showView or hideView
            // call before the new one starts from the current alpha.
            animator.cancel();
            animator.alpha(0);
        }
    }

    /**
     * Runs the prompts in order and stops at the first one shown. Non-premium users with a pro
     * package name get the pro-app dialog, then showMoreApp in its exitOnClose mode, then a rate
     * dialog if RateMeDialogTimer allows, then an update check. Returns true when the rate dialog
     * is shown or when the update wrapper's start() returns true; it returns false after a pro or
     * promoted-app dialog has been shown.
     */
    public static boolean initProRateUpdate(AppCompatActivity activity, int iconDrawable, String pro_package) {
        boolean hideAds = false;
        if (!PremiumManager.isPremiumVersion() && !StringUtils.isEmpty(pro_package)) {
            hideAds = GetAppPro.get().setProPackage(pro_package).monitor().showRateDialogIfMeetsConditions(activity);
        }
        if (!hideAds)
            hideAds = MyUtils.showMoreApp(activity, true);
        if (!hideAds) {//When can't show in app ad
            // RateMeDialogTimer.onStart runs only on this branch, that is, when neither the pro
            // dialog nor the promoted app was shown.
            RateMeDialogTimer.onStart(activity);
            if (RateMeDialogTimer.shouldShowRateDialog(activity, 7, 5)) {
                MyUtils.showRate(activity, iconDrawable);
                return true;
            }
        }
        if (!hideAds) //If can't show rate dialog then show check update app
            return MyUtils.update(activity, iconDrawable, 6000, false);
        return false;
    }

    /**
     * Matches running process names against the package name, so only the main process counts and
     * a service in a separately named process does not. On newer Android versions
     * getRunningAppProcesses lists only the caller's own processes.
     */
    public static boolean isAppForeground() {
        ActivityManager avm = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (avm == null) return false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = avm.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                if (appProcess.processName.equals(Utils.getApp().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGrantedDrawOverlays() {
        // Before Marshmallow the overlay permission is granted at install time, so it is reported
        // as granted.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || PermissionUtils.isGrantedDrawOverlays();
    }

    public static boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location turned on
        // counts as disabled.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNotNull(WeakReference reference) {
        // True only when the reference exists and its referent has not been cleared.
        return reference != null && reference.get() != null;
    }

    /**
     * Requires a connected active network first, then opens an HTTP connection with a 3 s connect
     * timeout. Only a 200 response code counts as reachable, and any IOException gives false. This
     * is blocking network I/O and belongs off the main thread.
     */
    public static boolean isServerReachable(Context context, String server) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(server).openConnection());
                urlc.setConnectTimeout(3000);
                urlc.connect();
                return (urlc.getResponseCode() == 200);
            } catch (IOException e) {
            }
        }
        return false;
    }

    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) Utils.getApp().getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television.
        return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * Note the inverted meaning: returns true, and shows a toast, when there is no connection, so
     * callers can write "if (noInternet()) return;".
     */
    public static boolean noInternet() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.abc_network_not_available);
            return true;
        }
        return false;
    }

    /**
     * Returns false when an interface named "tun0" is up, the usual name of a VPN tunnel, or when
     * the JVM has http.proxyHost set. If the interfaces cannot be listed, the error is printed and
     * only the property decides.
     */
    public static boolean noProxy() {
        List<String> networkInterfaces = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp())
                    networkInterfaces.add(intf.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String httpProxy = System.getProperty("http.proxyHost");
        boolean hasProxy = networkInterfaces.contains("tun0") || !StringUtils.isEmpty(httpProxy);
        return !hasProxy;
    }

    public static Intent openApkFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(Utils.getApp(), AppUtils.getAppPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        return intent;
    }

    public static void openDev(String devID) {
        try {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + devID)));
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + devID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ActivityUtils.startActivity(intent);
        }
    }

    public static void openPackage(String appID, boolean forceOpenPlayStore) {
        Intent intent = null;
        if (!forceOpenPlayStore)
            intent = Utils.getApp().getPackageManager().getLaunchIntentForPackage(appID);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appID));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ActivityUtils.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appID));
            ActivityUtils.startActivity(intent);
        }
    }

    public static void openPackage(boolean forceOpenPlayStore) {
        // Opens this app itself, usually its own store page when forced.
        openPackage(AppUtils.getAppPackageName(), forceOpenPlayStore);
    }

    public static void openWebSite(String url) {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        // setFlags replaces any flags with NEW_TASK only, so the browser can be started from a
        // non-activity context.
        browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(browser);
    }

    /**
     * Both bounds are included: random(1, 6) calls nextInt(6), which gives 0 to 5, and adding 1
     * gives 1 to 6. max below min makes the range non-positive, and nextInt throws
     * IllegalArgumentException.
     */
    public static int random(int min, int max) {
        Random rand = new Random();
        return (rand.nextInt(max - min + 1) + min);
    }

    /**
     * Registers the file with the media store in two ways, through MediaScannerConnection and
     * through the scan-file broadcast; a null or empty path does nothing. A null MIME type lets
     * the scanner infer one from the extension.
     */
    public static void scanFile(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            MediaScannerConnection.scanFile(Utils.getApp(),
                    new String[]{filePath}, new String[]{getMimeType(filePath)}, null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(filePath);
            Uri contentUri = UriUtils.file2Uri(f);
            mediaScanIntent.setData(contentUri);
            Utils.getApp().sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Unlike feedbackEmail, the subject adds the package name and version inside parentheses, and
     * a missing email client is handled by a toast instead of letting the exception escape.
     */
    public static void sendEmail(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{MySetting.getSetting().email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.abc_support_title) +
                AppUtils.getAppName() + "(" +
                AppUtils.getAppPackageName() + " " + AppUtils.getAppVersionName() + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.abc_support_text));
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.abc_sending_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            ToastUtils.showShort(R.string.abc_no_email_client_installed);
        }
    }

    /**
     * Decodes Base64 text with Android's Base64 DEFAULT flags and reads the bytes as UTF-8;
     * malformed input throws IllegalArgumentException, which is printed and gives null.
     */
    public static String shaString(String str_encode) {
        try {
            byte[] data = Base64.decode(str_encode, Base64.DEFAULT);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return null;
    }

    /**
     * Each keyword is looked up in order and adds at most one intent. The first found becomes the
     * chooser's main intent and the rest are listed first through EXTRA_INITIAL_INTENTS. When
     * nothing matches, no chooser is shown and nothing is reported.
     */
    public static void shareApps(Context context) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        String[] s = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String value : s) {
            Intent intent = getShareIntent(context, value);
            if (intent != null) targetedShareIntents.add(intent);
        }
        if (!targetedShareIntents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
            // EXTRA_INITIAL_INTENTS must be a Parcelable array, hence the toArray into
            // Parcelable[].
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Uses reflection to find the private "mPopup" field on the PopupMenu's own class
     * (getDeclaredFields does not look at superclasses) and calls setForceShowIcon(true) on the
     * helper it holds. Any failure is printed and the menu simply shows without icons.
     */
    @SuppressLint("DiscouragedPrivateApi")
    @SuppressWarnings("ConstantConditions")
    public static void showIconPopupMenu(PopupMenu popupMenu) {
        if (popupMenu != null) {
            try {
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = cls.getMethod("setForceShowIcon", Boolean.TYPE);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies only when the menu's class is named MenuBuilder, and calls its hidden
     * setOptionalIconsVisible(true). A missing method is printed and ignored, but any other
     * reflective failure is rethrown as RuntimeException to the caller.
     */
    public static void showMenuIcon(Menu menu) {
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Shows a promoted-app dialog or an exit dialog and returns true when a dialog is shown. When
     * exitOnClose is true the single setting.more app is the only candidate; otherwise candidates
     * come from setting.data.more. In both cases apps that are already installed are dropped.
     */
    public static boolean showMoreApp(final Activity activity, boolean exitOnClose) {
        MySetting setting = MySetting.getSetting();
        List<MySetting.More> listMore = new ArrayList<>();
        if (exitOnClose) {
            if (setting.more != null && !AppUtils.isAppInstalled(setting.more.id))
                listMore.add(setting.more);
        } else {
            if (setting.data != null && setting.data.more != null)
                for (MySetting.More more : setting.data.more) {
                    if (!AppUtils.isAppInstalled(more.id)) {
                        // An empty filter allows any country. A filter starting with "!" excludes
                        // the stored country, and any other filter includes only that country.
                        // Both are substring tests: with country "vn", "!vn,th" excludes and
                        // "us,vn" includes. An unset country preference is replaced by the default
                        // string before the test.
                        if (StringUtils.isEmpty(more.filter))
                            listMore.add(more);
                        else if (more.filter.startsWith("!")) {
                            if (!more.filter.contains(SPUtils.getInstance().getString("PREF_CURRENT_COUNTRY", "abc")))
                                listMore.add(more);
                        } else if (more.filter.contains(SPUtils.getInstance().getString("PREF_CURRENT_COUNTRY", "abc")))
                            listMore.add(more);
                    }
                }
        }
        // Premium users never see a promoted app; the choice among the remaining candidates is
        // uniform.
        if (!PremiumManager.isPremiumVersion() && listMore.size() > 0) {
            MySetting.More more = listMore.get((new Random()).nextInt(listMore.size()));
            // The app is skipped only when its id is already in the skip list and it is marked
            // skippable; one of those alone still shows it.
            if (!SPUtils.getInstance().getString("PREF_SKIP_APP", "").contains(more.id) || !more.skip) {
                @SuppressLint("InflateParams") View view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_ads_close, null);
                displayImage(more.img, view.findViewById(R.id.app_icon));
                AdsManager.loadMediumAds(view.findViewById(R.id.madView), setting.ads.type.b);
                ((TextView) view.findViewById(R.id.app_title)).setText(more.title);
                ((TextView) view.findViewById(R.id.app_description)).setText(more.des);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view)
                        .setPositiveButton(R.string.abc_install_now, (dialog, which) -> openPackage(more.id, false))
                        .setNegativeButton(R.string.abc_later, (dialog, which) -> {
                            // Later finishes the activity only in the exitOnClose false mode,
                            // where the dialog is also titled as leaving the app.
                            if (!exitOnClose) activity.finish();
                        });
                if (!exitOnClose)
                    builder.setTitle(R.string.abc_leave_the_app);
                if (more.skip) {
                    CheckBox checkBox = view.findViewById(R.id.md_promptCheckbox);
                    checkBox.setChecked(false);
                    checkBox.setText(R.string.abc_skip_this_app);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    {
                        // Each tick appends ",id" to the stored list with no removal or duplicate
                        // check, and unticking does not undo it. The skip test above is a
                        // substring check on that list.
                        if (isChecked)
                            SPUtils.getInstance().put("PREF_SKIP_APP",
                                    SPUtils.getInstance().getString("PREF_SKIP_APP", "") + "," + more.id);
                    });
                }
                builder.show();
                return true;
            }
        }
        // With no promoted app to show and exitOnClose false, a plain leave-the-app confirmation
        // with only the medium ad is shown instead; Yes finishes the activity.
        if (!exitOnClose) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_ads_close, null);
            AdsManager.loadMediumAds(view.findViewById(R.id.madView), setting.ads.type.b);
            view.findViewById(R.id.cadView).setVisibility(View.GONE);
            view.findViewById(R.id.md_promptCheckbox).setVisibility(View.GONE);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.abc_leave_the_app)
                    .setView(view)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> activity.finish())
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Builds the rating dialog with the app's package and name, the support email for feedback,
     * the given icon and a share button, and shows it on the support fragment manager under the
     * tag "rate_dialog".
     */
    public static void showRate(AppCompatActivity activity, int icon) {
        new RateMeDialog.Builder(activity.getPackageName(), activity.getString(R.string.app_name))
                .enableFeedbackByEmail(MySetting.getSetting().email)
                .showAppIcon(icon)
                .setShowShareButton(true)
                .build()
                .show(activity.getSupportFragmentManager(), "rate_dialog");
    }

    /**
     * Keeps a counter in preferences that cycles from 0 to items-1 and requests a full-screen ad
     * only when it reaches items-1, so one call in every items calls shows an ad. With items 3 and
     * a stored 0, calls store 1, 2 (ad), 0, 1, 2 (ad). With items 1 every call shows an ad, and
     * items 0 throws ArithmeticException from the modulo.
     */
    public static void showSimpleClickAds(final LBaseSupportActivity mActivity, final FullAdListener listener) {
        MySetting setting = MySetting.getSetting();
        SPUtils.getInstance().put("PREF_ADS_COUNT",
                (SPUtils.getInstance().getInt("PREF_ADS_COUNT") + 1) % setting.ads.items);
        // When no ad is attempted the listener still gets onAdClosed, with state -2; otherwise it
        // receives the ad's own close state. The loading indicator is touched only while the
        // activity is not finishing.
        if (SPUtils.getInstance().getInt("PREF_ADS_COUNT") == setting.ads.items - 1) {
            AdsManager.showFullAds(Utils.getApp(), AdsManager.CLICK, new FullAdListener() {
                @Override
                public void onAdCreate() {
                    if (mActivity != null && !mActivity.isFinishing())
                        mActivity.showAdLoading();
                }

                @Override
                public void onAdLoaded() {
                    if (mActivity != null && !mActivity.isFinishing())
                        mActivity.hideLoading();
                }

                @Override
                public void onAdClosed(int state) {
                    if (listener != null) listener.onAdClosed(state);
                }
            });
        } else if (listener != null)
            listener.onAdClosed(-2);
    }

    /**
     * Makes the view VISIBLE as the fade to full opacity starts. Setting this listener replaces
     * hideView's one, so its INVISIBLE step at the end no longer applies, and cancel() stops any
     * fade still running.
     */
    public static void showView(View view) {
        if (view != null) {
            ViewPropertyAnimator animator = view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }
            });
            animator.cancel();
            animator.alpha(1);
        }
    }

    public static void startService(Class<?> sc) {
        Intent intent = new Intent(Utils.getApp(), sc);
        // On Oreo and later this uses startForegroundService, so the started service must call
        // startForeground within the system's time limit or be stopped; on older versions it is a
        // plain startService.
        ContextCompat.startForegroundService(Utils.getApp(), intent);
    }

    /**
     * Lowercases, splits letters from their accents with NFD, removes the combining marks, then
     * maps "đ" to "d", since that letter has no decomposition. For example, "Đường" becomes
     * "đường", then "đuong", then "duong". Lowercasing uses the default locale.
     */
    public static String stripAccents(String s) {
        s = Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        s = s.replaceAll("[đ]", "d");
        return s;
    }

    @SafeVarargs
    public static <T> ArrayList<T> toArrayList(final T... array) {
        // Returns an anonymous ArrayList subclass filled by an instance initializer, so getClass()
        // is not ArrayList itself; declared in a static method, it holds no outer instance. A null
        // varargs array throws NullPointerException.
        return new ArrayList<T>() {{
            for (T anArray : array) {
                this.add(anArray);
            }
        }};
    }

    public static boolean update(Activity context, int smallIcon, int timeCheck, boolean showToast) {
        // Passes the server's update settings, check time, notification icon and toast flag to
        // UpdateWrapper, and returns whatever its start() reports.
        return new UpdateWrapper.Builder(context)
                .setUpdateSetting(MySetting.getSetting().update)
                .setTime(timeCheck)
                .setNotificationIcon(smallIcon)
                .setIsShowToast(showToast)
                .build()
                .start();
    }

    /**
     * Unlike the overload with a default image, this one uses a placeholder color while loading
     * and ic_no_image on error, with a 0.5-size thumbnail.
     */
    public static void displayImage(Object urlOrDrawable, ImageView imageView) {
        RequestBuilder req = Glide.with(Utils.getApp())
                .load(urlOrDrawable)
                .placeholder(new ColorDrawable(ContextCompat.getColor(Utils.getApp(), R.color.place_holder_color)))
                .error(R.drawable.ic_no_image)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        req.thumbnail(0.5f);

        req.into(imageView);
    }

    public static void displayImage(Object urlOrDrawable, ImageView imageView, RequestListener<Drawable> listener) {
        RequestBuilder req = Glide.with(Utils.getApp())
                .load(urlOrDrawable)
                .placeholder(new ColorDrawable(ContextCompat.getColor(Utils.getApp(), R.color.place_holder_color)))
                .error(R.drawable.ic_no_image)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        req.thumbnail(0.5f);
        // The listener gets Glide's success and failure callbacks for this request, and any return
        // values it gives are handled by Glide.
        req.listener(listener);

        req.into(imageView);
    }
}
