/*
 * Watches storage for new media files and, from Android O on, package broadcasts, driven by action
 * intents handled in onStartCommand. startObserving resets the per-session state and launches a
 * background scan that gives each screenshot folder a FolderObserver. Those observers send
 * add_path and remove_path intents back here, where watchPath and removePath add observers for new
 * subfolders, drop observers of deleted folders and pass media files to addNewFile. addNewFile
 * collects files in newFiles and schedules showDialogTask, which lists them in an overlay dialog
 * whose clicks clear the list and open MainActivity. The static helpers check permissions and the
 * notify_new_file and clean_associated_app_data preferences before sending intents to the service.
 */
package com.app.resource.observer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.util.FileOperations;
import app.cloud.util.AppDataPermissionUtils;
import app.cloud.util.AppInfo;
import app.cloud.util.ApkIconLoader;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils2;
import app.cloud.util.PermissionHelper;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.adapters.NewFilesAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.uninstaller.UninstallIntentReceiver;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.language.LocaleManager;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {
	/**
	 * Static, so it is shared by every instance of the service in the process; untrack_path adds
	 * to it, remove_untrack_path empties it, and isIgnored matches entries by exact string
	 * equality.
	 */
	private static List<String> ignoredPaths = new ArrayList<>();
	// observers of the watched folders
	private HashMap<String, FileObserver> observers;
	//receiver for uninstall apps
	private UninstallIntentReceiver uninstallReceiver;

	// list of recent added files
	// will be reset after dialog is shown and user do some action
	private List<FileInfo> newFiles;
	// list of files with 0 length
	// a file is added on a CREATE event
	// and removed on CLOSE_WRITE once it has content
	private List<String> zeroLengthFiles;

	/**
	 * The overlay built by showDialogTask; a still-showing one is dismissed before a new one
	 * replaces it, and onDialogClick closes it only while it is showing.
	 */
	private Dialog dialog;

	/**
	 * Created in startObserving on the thread handling the start intent, which is the main thread
	 * for onStartCommand, and used only to delay showDialogTask.
	 */
	private Handler handler;

	/**
	 * Flag that Observer is running
	 */
	private boolean observing = false;

	/**
	 * Flag that to check uninstall observer running or not
	 */
	private boolean uninstallScanStarted = false;

	/**
	 * Flag for ignoring double dialog (avoid posting the dialog task repeatedly)
	 */
	private boolean dialogScheduled = false;

	/**
	 * task show dialog for new files
	 */
	private Runnable showDialogTask = new Runnable() {

		// Clearing dialogScheduled first lets the next addNewFile schedule a new run. When the
		// list is empty or, from M on, the overlay permission is missing, it returns without
		// clearing newFiles, so those files are shown by a later run.
		@SuppressLint("SetTextI18n")
		@Override
		public void run() {
			dialogScheduled = false;

			if (newFiles.isEmpty()) {
                return;
            }

			// check if dialog will be shown or not
			boolean showDialog;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showDialog = Settings.canDrawOverlays(ObserverService.this);
			} else {
				showDialog = true;
			}
			if (!showDialog) {
                return;
            }
			// Inflation and the title string go through the context returned by
			// LocaleManager.setLocale, so the dialog uses that locale, while the adapter and
			// layout manager use the service itself.
			Context context = LocaleManager.setLocale(ObserverService.this);
			View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_new_file, null);
			NewFilesAdapter adapter;
			/**
			 * special case: limit the list height from 3 items on
			 */
			boolean showMoreFile = newFiles.size() >= 3;
			adapter = new NewFilesAdapter(ObserverService.this, newFiles);
			adapter.setOnItemClickListener((view1, position) -> onDialogClick(view1, position));
			RecyclerView list = view.findViewById(R.id.list_file);

			// layout manager
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ObserverService.this);
			// manage height
			if (showMoreFile) {
				// From three items on, auto-measure is off and the list gets a fixed height of
				// three 80dp rows in pixels: with density 2.0 that is 3 * 80 * 2.0 = 480 px, so a
				// fourth item scrolls. Below three items the list wraps its content.
				layoutManager.setAutoMeasureEnabled(false);
				ViewGroup.LayoutParams params = list.getLayoutParams();
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				// fixed height of 240dp
				params.height = (int) (3 * 80 * metrics.density);
				list.setLayoutParams(params);
			} else {
				layoutManager.setAutoMeasureEnabled(true);
			}

			list.setLayoutManager(layoutManager);
			list.setAdapter(adapter);

			TextView title = view.findViewById(R.id.dialog_title);
			// The title shows the count, so four collected files give the title string followed by
			// (4).
			title.setText(context.getString(R.string.title_new_files) + " (" + newFiles.size() + ")");
			// All three buttons share dialogClickListener, which passes position -1, so
			// onDialogClick acts on the view id alone and opens no single file.
			view.findViewById(R.id.more_files).setOnClickListener(dialogClickListener);
			view.findViewById(R.id.button_cancel).setOnClickListener(dialogClickListener);
			view.findViewById(R.id.button_viewall).setOnClickListener(dialogClickListener);
			CheckBox dontShowAgain = view.findViewById(R.id.cb_dont_show_again);
			// The stored value is the inverse of the box: ticking it writes notify_new_file as
			// false, which stopIfDisabled reads when the dialog closes and which also makes
			// watchPath and addNewFile drop further files.
			dontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtils.getInstance().put("notify_new_file", !isChecked));
			// Dismissing the old dialog first keeps at most one overlay on screen when a new batch
			// arrives while the last one is still open.
			if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
			dialog = new Dialog(ObserverService.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			// A Service has no activity window, so the dialog needs an overlay window type:
			// TYPE_APPLICATION_OVERLAY from O on, TYPE_SYSTEM_ALERT before; both need the
			// draw-over-other-apps permission that is checked above from M on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			// Neither back nor an outside touch closes it; it closes through the buttons, an item
			// click or the double-back handling in the key listener.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				// The listener sees both the down and the up event of each back press, so an even
				// pressCount marks a finished press. The first finished press sets pending, shows
				// a toast and starts a 3 s timer that resets both fields; a second finished press
				// within those 3 s dismisses the dialog and calls stopIfDisabled. Returning false
				// leaves the events to the dialog's own handling.
				int pressCount = 0;
				private boolean pending = false;

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						pressCount++;
						if (pressCount % 2 == 0) {
							if (pending) {
								dialog.dismiss();
								stopIfDisabled();
							} else {
								pending = true;
								ToastUtils.showShort(R.string.message_back_again_to_exit);
								new Handler().postDelayed(() -> {
									pending = false;
									pressCount = 0;
								}, 3000);
							}
						}
					}
					return false;
				}
			});
			// Any exception from show is swallowed so a failure to add the overlay window does not
			// crash the service; newFiles is then kept for the next run.
			try {
				dialog.show();
			} catch (Exception ignored) {
			}
		}
	};

	/**
	 * click event listener for dialog
	 */
	private View.OnClickListener dialogClickListener = view -> onDialogClick(view, -1);

	@Override
	public IBinder onBind(Intent intent) {
		// This is only a Service
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A service started with startForegroundService, as startObserverIfEnabled does, must call
		// startForeground soon after or the system stops it, so this comes before any other setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O on, the service runs in the foreground from creation, using notification id
			// 3, on its own channel.
			FileNotifications.createChannel(this, "Observer", getString(R.string.app_name), getString(R.string.message_observer_description));
			startForeground(3, createForegroundNotification());
		}
		// The service starts its own observers from here: startObserverIfEnabled sends the start
		// intents that onStartCommand then handles, according to the two preferences.
		startObserverIfEnabled(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the package receiver is released here; it exists only from O on, when
		// registerUninstallReceiver creates it.
		unregisterUninstallReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is what the system delivers when it recreates this START_STICKY service
		// after killing it, so the preferences are read again and the start intents sent anew.
		if (intent == null) {
			// service is restored, restart observer
			startObserverIfEnabled(this);
		} else {
			String action = intent.getAction();
			if ("com.topdev.filemanager.start_observe".equals(action)) {
				// start observer
				startObserving();
			} else if ("com.topdev.filemanager.start_observe_uninstaller".equals(action)) {
				// start package receiver
				startUninstallWatch();
			} else if ("com.topdev.filemanager.stop_observe".equals(action)) {
				stopWatching();
			} else if ("com.topdev.filemanager.stop_observe_all".equals(action)) {
				stopAll();
			} else if ("com.topdev.filemanager.stop_observe_uninstall".equals(action)) {
				unregisterUninstallReceiver();
			} else if ("com.topdev.filemanager.add_path".equals(action)) {
				// FolderObserver always sets action_event; without it the event counts as CREATE.
				watchPath(intent.getStringExtra("path"), intent.getIntExtra("action_event", FileObserver.CREATE));
			} else if ("com.topdev.filemanager.remove_path".equals(action)) {
				removePath(intent.getStringExtra("path"));
			} else if ("com.topdev.filemanager.remove_untrack_path".equals(action)) {
				if (ignoredPaths != null) {
					ignoredPaths.clear();
				}
			} else if ("com.topdev.filemanager.untrack_path".equals(action)) {
				addIgnoredPath(intent.getStringExtra("path"));
			}
		}
		// START_STICKY makes the system recreate the service after it is killed, with the null
		// intent handled above.
		return START_STICKY;
	}

	/**
	 * While not observing, the event only triggers startObserving and is dropped, since newFiles,
	 * zeroLengthFiles and handler don't exist until then. A directory gets its own FolderObserver,
	 * so new subfolders of a watched folder are watched too; a file goes to addNewFile only when
	 * it is not ignored and is a media file. A null path is dropped.
	 */
	private void watchPath(String path, int attachEvent) {
		if (!observing) {
			startObserving();
			return;
		}
		// The default depends on the platform: true below O and false from O on, so on O and later
		// nothing is handled until the preference is stored as true.
		boolean notify = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (!notify) {
            return;
        }
		if (path != null) {
			File file = new File(path);
			// add a new Observer for a folder OR call addNewFile
			if (file.isDirectory()) {
				// add listener for this directory
				FileObserver fileObserver = new FolderObserver(this, path);
				// The observer is keyed by its folder path, the same path its DELETE_SELF event
				// sends back, so removePath can find and stop it.
				observers.put(path, fileObserver);
				fileObserver.startWatching();
				return;
			} else if (!isIgnored(path) && FileOperations.isMediaFile(file)) {
				addNewFile(path, attachEvent);
			}
		}
	}

	/**
	 * Stops and forgets the observer registered under exactly this path; a path with no observer
	 * is a no-op, and while not observing the request only starts observing.
	 */
	private void removePath(String path) {
		if (!observing) {
			startObserving();
			return;
		}
		if (path != null && observers != null && observers.containsKey(path)) {
			observers.get(path).stopWatching();
			observers.remove(path);
		}
	}

	/**
	 * start observing uninstalled package
	 */
	private void startUninstallWatch() {
		// The receiver is registered on each call, subject to its own guard, while the scan of
		// installed apps runs once until stopAll clears uninstallScanStarted.
		registerUninstallReceiver();
		if (!uninstallScanStarted) {
			uninstallScanStarted = true;
			new AppInfoLoadTask(this).execute();
		}
	}


	/**
	 * Stops every folder observer but keeps the service, the package receiver and newFiles;
	 * because observing turns false, the next start_observe or add_path runs a fresh scan.
	 */
	private void stopWatching() {
		observing = false;
		if (observers != null) {
			for (FileObserver observer : observers.values()) {
				observer.stopWatching();
			}
			observers.clear();
		}
	}

	/**
	 * Remove any file observer and stop this service
	 */
	private void stopAll() {
		// Unlike stopWatching this also resets uninstallScanStarted, so a later
		// start_observe_uninstaller scans installed apps again; the package receiver is released
		// in onDestroy.
		observing = false;
		uninstallScanStarted = false;
		if (observers != null) {
			for (FileObserver observer : observers.values()) {
				observer.stopWatching();
			}
			observers.clear();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Passing true removes the foreground notification along with the foreground state.
			stopForeground(true);
		}
		stopSelf();
	}

	/**
	 * Walks the folder tree depth-first from internal storage and the SD card. Each visited folder
	 * whose path ends with "Screenshot" or "Screenshots" gets an observer. The observers are collected in the
	 * background and started on the main thread in onPostExecute.
	 */
	private static class ScreenshotScanTask
			extends AsyncTask<Void, Void, HashMap<String, FileObserver>> {

		/**
		 * Weak references keep the task from holding the service or its map alive; if either is
		 * gone when doInBackground runs, it returns null and onPostExecute starts nothing.
		 */
		private WeakReference<HashMap<String, FileObserver>> mapRef;
		private WeakReference<Context> contextRef;

		ScreenshotScanTask(Context context, HashMap<String, FileObserver> observers) {
			mapRef = new WeakReference<>(observers);
			contextRef = new WeakReference<>(context);
		}

		@Override
		protected HashMap<String, FileObserver> doInBackground(Void... voids) {
			Context context = contextRef.get();
			if (context == null) {
                return null;
            }

			HashMap<String, FileObserver> observers = mapRef.get();
			if (observers == null) {
                return null;
            }
			// Internal storage is pushed first and the SD card path, when found, second, so the
			// stack pops the SD card tree first and internal storage after it.
			String externalCard = FileUtils2.getSdCardPath(context);
			String internalCard = Environment.getExternalStorageDirectory().getAbsolutePath();
			Stack<String> dirs = new Stack<>();
			dirs.push(internalCard);
			if (externalCard != null) {
                dirs.push(externalCard);
            }
			List<String> occurrences = new ArrayList<>();
			String top;
			File currentParent;
			File[] currentFiles;
			// Each pass pops one folder, lists it and pushes its eligible subfolders, until the
			// stack is empty; the stack always holds the internal root on entry, so the first pop
			// cannot fail.
			do {
				top = dirs.pop();
				// find Screenshot
				if (top.endsWith("Screenshot") || top.endsWith("Screenshots")) {
					observers.put(top, new FolderObserver(context, top));
				}
				//end find screenshot
				currentParent = new File(top);
				try {
					currentFiles = currentParent.listFiles();
					if (currentFiles != null) {
						for (File curr : currentFiles) {
							String currPath = curr.getAbsolutePath();
							// ignore hidden path
							if (!currPath.contains("/.")) {
								if (curr.isDirectory()) {
									// add all directories that be able to show on screen (to scan later)
									if (FileOperations.isVisibleFolder(curr)) {
										boolean noMedia;
										if (occurrences.contains(occurrences)) {
											noMedia = true;
										} else {
											noMedia = FileUtils2.hasNoMediaFile(curr);
										}
										// A folder that counts as no-media is recorded in
										// occurrences and not pushed, so neither it nor its
										// subfolders get scanned; other visible folders are pushed
										// for a later pass.
										if (noMedia) {
											occurrences.add(currPath);
										} else {
											dirs.push(currPath);
										}
									}
								}
							}
						}
					}
				} catch (Exception ignored) {
				}
			} while (!dirs.isEmpty());
			// This is the same map object as the service's observers field, so the new entries are
			// already stored there.
			return observers;
		}

		@Override
		protected void onPostExecute(HashMap<String, FileObserver> observers) {
			super.onPostExecute(observers);
			if (observers != null) {
				for (FileObserver fileObserver : observers.values()) {
					fileObserver.startWatching();
				}
			}
		}

	}


	/**
	 * Records the package name and label of installed system apps through the application helper,
	 * off the main thread; it produces no result.
	 */
	private static class AppInfoLoadTask
			extends AsyncTask<Void, Void, Void> {
		private WeakReference<Context> contextRef;

		AppInfoLoadTask(Context context) {
			contextRef = new WeakReference<>(context);
		}


		@Override
		protected Void doInBackground(Void... voids) {
			Context context = contextRef.get();
			if (context == null) {
                return null;
            }
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo applicationInfo : installedApps) {
				// only add system packages
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					BaseApplication.getInstance().getHelper().saveAppData(applicationInfo.packageName, AppInfo.getAppLabel(context, applicationInfo.packageName));
				}
			}
			return null;
		}


	}


	/**
	 * Add a new file to the list of new files
	 *
	 * @param path       the path to add
	 * @param eventCode  the code event
	 */
	public void addNewFile(String path, int eventCode) {
		// Here the preference defaults to true on every version, unlike watchPath. The file must
		// be a regular file of a media type whose parent folder does not count as no-media, and
		// its path must not be ignored.
		boolean showNewFiles = SPUtils.getInstance().getBoolean("notify_new_file", true);
		if (!showNewFiles) {
            return;
        }

		File file = new File(path);
		if (!file.isFile()) {
            return;
        }
		// make sure file is a media file
		if (!FileOperations.isMediaFile(file) || FileOperations.hasNoMediaFile(file.getParent())) {
            return;
        }
		if (!isIgnored(path)) {
            // Empty and non-empty events are paired so each file is added once. Trace: CREATE of
            // an empty file puts its path in zeroLengthFiles and returns; the later CLOSE_WRITE,
            // now with content, finds it there, removes it and goes on to add the file. CREATE of
            // a file that already has content goes straight on. CLOSE_WRITE of a file never
            // recorded is dropped, and an empty file is never added.
            if (file.length() == 0) {
				// add to 0-length list
				if (FileObserver.CREATE == eventCode) {
					zeroLengthFiles.add(path);
				}
				return;
			} else if (FileObserver.CLOSE_WRITE == eventCode) {
				// if event is close write, only process this file when it's in 0-length list
				if (!zeroLengthFiles.contains(path)) {
                    return;
                } else {
					// this file has length, remove from 0-length list
					zeroLengthFiles.remove(path);
				}
			}
			// Only one showDialogTask is pending at a time: files arriving within the 5 s window
			// join the same dialog, and run clears the flag. The task is scheduled even when the
			// path is already listed below.
			if (!dialogScheduled) {
				dialogScheduled = true;
				handler.postDelayed(showDialogTask, 5000);
			}
			// skip files already in the list
			boolean hasPath = false;
			// Duplicates are found by a linear scan comparing paths, so a file reported twice
			// appears once.
			for (FileInfo info : newFiles) {
				if (file.getPath().equals(info.getPath())) {
					hasPath = true;
					break;
				}
			}
			if (!hasPath) {
				// create info for the new file
				FileInfo f = new FileInfo(file.getPath(), file.getName());
				// New entries go to index 0, newest first; onDialogClick reads the same list by
				// adapter position.
				f.setModifyTime(file.lastModified());
				f.setSizeFile(file.length());
				//add as first element from list
				newFiles.add(0, f);
			}
		}
	}


	/**
	 * check if a path is ignored or not
	 *
	 * @param path the path to check
	 * @return 'true' if ignored
	 */
	private boolean isIgnored(String path) {
		// Comparison is exact string equality, so ignoring /a/b does not cover /a/b/c.
		for (String ignoredPath : ignoredPaths) {
			if (ignoredPath.equals(path)) {
                return true;
            }
		}
		return false;
	}

	/**
	 * The Stop action sends stop_observe_all to this service and the settings action opens
	 * MainActivity with ACTION_SETTING. Both PendingIntents use request code 0 with
	 * FLAG_CANCEL_CURRENT, so an earlier matching one is cancelled and replaced. The channel id
	 * must match the one created in onCreate.
	 */
	private Notification createForegroundNotification() {
		// stop scan if click stop
		Intent intent1 = new Intent(this, ObserverService.class);
		intent1.setAction("com.topdev.filemanager.stop_observe_all");
		PendingIntent stopIntent = PendingIntent.getService(this, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
		// setting
		Intent intent2 = new Intent(this, MainActivity.class);
		intent2.setAction("ACTION_SETTING");
		PendingIntent configIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Observer");
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.message_observer_description));
		builder.addAction(R.drawable.ic_action_remove, getString(R.string.button_stop), stopIntent);
		builder.addAction(R.drawable.ic_settings_black_24dp, getString(R.string.button_config), configIntent);
		return builder.build();
	}


	/**
	 * Does nothing without the required permissions, when app data is restricted, or when
	 * notify_new_file is off; otherwise the untrack_path intent makes the service add the path to
	 * ignoredPaths, so later events for that exact path are dropped.
	 */
	public static void untrackPath(Context context, String path) {
		if (!PermissionHelper.getInstance().hasRequiredPermissions(context) || AppDataPermissionUtils.isRestricted(context)) {
            return;
        }
		if (AppDataPermissionUtils.isRestricted(context)) {
			if (ServiceUtils.isServiceRunning(ObserverService.class)) {
				sendAction(context, "com.topdev.filemanager.stop_observe_all");
			}
			return;
		}
		boolean observe = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (!observe) {
            return;
        }

		Intent service = new Intent(context, ObserverService.class);
		service.setAction("com.topdev.filemanager.untrack_path");
		service.putExtra("path", path);
		context.startService(service);
	}

	/**
	 * Stop watching if dialog is off
	 */
	private void stopIfDisabled() {
		// Called when the dialog closes, after the checkbox may have changed the preference;
		// sendAction turns stop_observe into stop_observe_all when clean_associated_app_data is
		// off too.
		boolean notify = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (!notify) {
            sendAction(this, "com.topdev.filemanager.stop_observe");
        }
	}


	/**
	 * The two features start independently: notify_new_file sends start_observe and
	 * clean_associated_app_data sends start_observe_uninstaller, each through
	 * startForegroundService. Both preferences default to true below O and false from O on, so
	 * with neither set on O and later nothing is started.
	 */
	public static void startObserverIfEnabled(Context context) {
		if (!PermissionHelper.getInstance().hasRequiredPermissions(context) || AppDataPermissionUtils.isRestricted(context)) {
			return;
		}
		if (AppDataPermissionUtils.isRestricted(context)) {
			if (ServiceUtils.isServiceRunning(ObserverService.class)) {
				sendAction(context, "com.topdev.filemanager.stop_observe_all");
			}
			return;
		}
		boolean observe = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (observe) {
			Intent intent = new Intent(context, ObserverService.class);
			intent.setAction("com.topdev.filemanager.start_observe");
			ContextCompat.startForegroundService(context, intent);
		}

		boolean clearAppData = SPUtils.getInstance().getBoolean("clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (clearAppData) {
			Intent intent = new Intent(context, ObserverService.class);
			intent.setAction("com.topdev.filemanager.start_observe_uninstaller");
			ContextCompat.startForegroundService(context, intent);
		}

	}

	/**
	 * position is an adapter index from an item click or -1 from a button. The item is read before
	 * newFiles is cleared, since clearing first would make get fail. NEW_TASK is needed to start
	 * an activity from a service, and CLEAR_TASK clears the existing task first.
	 */
	private void onDialogClick(View view, int position) {
		FileInfo current = null;
		if (position >= 0) {
			current = newFiles.get(position);
		}
		// close the dialog if needed
		if (dialog != null && dialog.isShowing()) {
			newFiles.clear(); // clear current list of new files
			dialog.dismiss();
			stopIfDisabled();
		}
		// make intent for MainActivity
		Intent intent = new Intent(ObserverService.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


		// Cancel only closes the dialog; more_files and button_viewall open the recent files
		// screen; any other view id is an item, which opens its file when a position was given.
		switch (view.getId()) {
			case R.id.button_cancel:
				break;
			// open the recent files screen
			case R.id.more_files:
			case R.id.button_viewall:
				intent.setAction("ACTION_RECENT_FILE_BACKSTACK");
				startActivity(intent);
				break;
			default:
				if (current != null) {
					intent.setAction("ACTION_OPEN_FILE");
					intent.putExtra("KEY_PATH_FILE", current.getPath());
					startActivity(intent);
				}
				break;
		}
	}


	/**
	 * When both preferences are off the requested action is replaced, so stop_observe, for
	 * example, becomes stop_observe_all and the service also stops itself. A plain startService is
	 * used here, unlike startObserverIfEnabled.
	 */
	public static void sendAction(Context context, String action) {
		// stop service is all observer is disabled
		boolean stop = !SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				&& !SPUtils.getInstance().getBoolean("clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (stop) {
			action = "com.topdev.filemanager.stop_observe_all";
		}
		Intent service = new Intent(context, ObserverService.class);
		service.setAction(action);
		context.startService(service);
	}

	/**
	 * Show notification for the new file
	 */
	public static void showNewFileNotification(Context context, String path) {
		// only show when user config true
		boolean show = SPUtils.getInstance().getBoolean("notify_new_file", true);
		if (!show) {
            return;
        }
		// Applies the same checks as addNewFile apart from the ignore list, and additionally drops
		// empty files.
		File file = new File(path);
		if (!file.isFile()) {
            return;
        }
		// make sure file is a media file
		if (!FileOperations.isMediaFile(file) || FileOperations.hasNoMediaFile(file.getParent())) {
            return;
        }
		// don't handle 0-length file
		if (file.length() <= 0) {
            return;
        }

		// The path's hash serves as both notification id and PendingIntent request code: a second
		// notification for the same path replaces the first, and different paths keep separate
		// intents under FLAG_UPDATE_CURRENT.
		int notID = path.hashCode(); // make notification unique
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("ACTION_NOTIFICATION");
		intent.putExtra("KEY_PATH_FILE", path);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// From O on a notification without a channel is not shown.
		FileNotifications.createChannel(context, "Observer", context.getString(R.string.app_name), context.getString(R.string.message_observer_description));
		// The channel constructor exists only from O on, so older versions use the plain builder.
		Notification.Builder notBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "Observer") : new Notification.Builder(context);
		notBuilder.setSmallIcon(R.drawable.app_icon);
		notBuilder.setAutoCancel(true);
		notBuilder.setContentIntent(pendingIntent);
		notBuilder.setContentTitle(file.getName());
		notBuilder.setContentText(FileUtils2.formatFileSize(path));
		notBuilder.setWhen(System.currentTimeMillis());
		// try setting BigPicture style
		if (FileUtils2.isImageFile(path)) {
			try {
				Bitmap bitmap = ApkIconLoader.decodeSampledBitmap(file, 1024, 512);
				Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(bitmap);
				notBuilder.setStyle(style);
			} catch (Exception ignored) {
			}
		}
		Notification not = notBuilder.build();
		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A null manager is skipped and any exception from notify is swallowed, so posting never
		// throws out of this method.
		try {
			if (m != null) {
				m.notify(notID, not);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Clear all ignored paths
	 */
	public static void clearIgnoredPaths(Context context) {
		// Same permission gate as untrackPath; the remove_untrack_path intent is sent only while
		// notify_new_file is on, so otherwise ignoredPaths keeps its entries.
		if (!PermissionHelper.getInstance().hasRequiredPermissions(context) || AppDataPermissionUtils.isRestricted(context)) {
            return;
        }
		if (AppDataPermissionUtils.isRestricted(context)) {
			if (ServiceUtils.isServiceRunning(ObserverService.class)) {
				sendAction(context, "com.topdev.filemanager.stop_observe_all");
			}
			return;
		}
		boolean observe = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
		if (observe) {
			Intent service = new Intent(context, ObserverService.class);
			service.setAction("com.topdev.filemanager.remove_untrack_path");
			context.startService(service);
		}
	}

	/**
	 * Start the observer of uninstall package
	 */
	private void registerUninstallReceiver() {
		// Below O nothing is registered here. On the first call the receiver is null, so it is
		// created and registered; startUninstallWatch then sets uninstallScanStarted, and later
		// calls return early. The package scheme is required because package broadcasts carry
		// package: data, which a filter without that scheme does not match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean receiverRegistered = this.uninstallReceiver != null && uninstallScanStarted;
			if (receiverRegistered) {
                return;
            }
			this.uninstallReceiver = new UninstallIntentReceiver();
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			packageFilter.addDataScheme("package");
			try {
				registerReceiver(uninstallReceiver, packageFilter);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Unregister uninstall receiver if need
	 */
	private void unregisterUninstallReceiver() {
		// Unregistering a receiver that is not registered throws, which is swallowed; setting the
		// field to null makes repeated calls no-ops.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && uninstallReceiver != null) {
			try {
				unregisterReceiver(uninstallReceiver);
			} catch (Exception ignored) {
			}
			uninstallReceiver = null;
		}
	}

	/**
	 * start file observer
	 */
	private void startObserving() {
		// Without storage permission it returns before setting observing, so the next start or
		// add_path request tries again. Each successful start replaces newFiles and
		// zeroLengthFiles with empty lists and creates a new handler, while an existing observers
		// map is reused.
		if (observing) {
            return;
        }
		if (!PermissionHelper.getInstance().hasStoragePermission(this)) {
            return;
        }
		observing = true;
		// initialize list for new files
		newFiles = new ArrayList<>();
		zeroLengthFiles = new ArrayList<>();
		// init handler for dialog
		handler = new Handler();

		// initialize new HashMap if needed
		if (observers == null) {
			observers = new HashMap<>();
		}

		// The scan fills the observers map from a background thread and starts the observers
		// afterwards on the main thread.
		new ScreenshotScanTask(this, observers).execute();
	}

	/**
	 * Add a new path to the ignore list
	 *
	 * @param path the path to add
	 */

	private void addIgnoredPath(String path) {
		// isIgnored is checked first so a path is stored once.
		if (!isIgnored(path)) {
			ignoredPaths.add(path);
		}
	}

}
