/*
 * Runs the home screen: it switches a background download service on and off, shows a horizontal
 * strip of recently saved images, and routes taps to the grid, downloads, history, rating and
 * store screens. Every file-touching path first checks storage permission on API 23 and up, then
 * creates the app folders; without permission it either requests it or shows a dialog that leads
 * to the app's settings page. Most navigation goes through showAdThenStart, which either starts
 * the screen at once or shows an interstitial whose close callback opens pendingIntent.
 * LoadImagesTask clears and refills the shared MediaUtils.savedFiles list from MediaStore, from
 * onCreate and again on each later resume. Default shared preferences persist the service switch,
 * the auto-download switch and the first-run flag.
 */
package mobo.app.instrasave.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import mobo.app.instrasave.R;
import mobo.app.instrasave.adapter.ImageGridAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import mobo.app.instrasave.util.InstraExecutor;
import mobo.app.instrasave.util.MediaItem;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.wd.MobTextView;

import ninegrid.lib.cuts.NineGridCreationActivity;

import java.io.File;

public class HomeActivity extends AppCompatActivity implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Built only when the last image load found at least one file; otherwise the strip is hidden
	 * and this keeps any earlier adapter.
	 */
	ImageGridAdapter adapter;
	/**
	 * True for one second after a first back press; a second press inside that window exits.
	 */
	boolean backPressed = false;
	/**
	 * Reassigned and closed on each loadImages call.
	 */
	Cursor cursor;
	SwitchButton autoSwitch;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static HomeActivity instance;
	Dialog permissionDialog;
	/**
	 * API level at which storage permission must be granted at runtime; below it the permission
	 * checks are skipped.
	 */
	private int permissionSdkLevel = 23;
	ImageView logoImage;
	RecyclerView recentList;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SwitchButton serviceToggle;
	/**
	 * Lets onResume skip its first run, because onCreate has just started the same image load.
	 */
	boolean resumed = false;
	/**
	 * Screen opened by the interstitial's onAdClosed; callers of showAdThenStart set it first.
	 */
	Intent pendingIntent;
	LinearLayout instaLayout;
	private InterstitialAd interstitialAd;
	View mainView;

	/**
	 * Binds each asset view before filling it, and calls setNativeAd last so the ad view is
	 * attached with its assets in place. Price, store and rating are optional: when null their
	 * views are made INVISIBLE, which keeps their layout space so the banner does not shift.
	 */
	private void populateAdView(NativeAppInstallAd nativeAppInstallAd,
								NativeAppInstallAdView adView) {

		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		adView.setStoreView(adView.findViewById(R.id.appinstall_store));
		adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

		((MobTextView) adView.getHeadlineView())
				.setText(nativeAppInstallAd.getHeadline());
		((MobTextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());

		if (nativeAppInstallAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd
					.getPrice());
		}

		if (nativeAppInstallAd.getStore() == null) {
			adView.getStoreView().setVisibility(View.INVISIBLE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAppInstallAd
					.getStore());
		}

		if (nativeAppInstallAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAppInstallAd.getStarRating()
							.floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Generic OK/Cancel dialog; Cancel just dismisses, OK runs the given listener.
	 */
	private void showAlert(String message,DialogInterface.OnClickListener listener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Loads saved images off the UI thread, showing a non-cancelable progress dialog for the
	 * duration.
	 */
	public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

		protected Boolean doInBackground(Void... params) {
			loadImages("Instra Image");
			return true;
		}

		SweetAlertDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
			progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
			progressDialog.setTitleText("Loading");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Clears the shared list on the UI thread before doInBackground refills it, so
			// repeated loads on resume do not add the same items twice.
			MediaUtils.savedFiles.clear();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// For example, a folder with no images leaves the list empty and hides the strip
			// rather than showing an empty adapter.
			if (MediaUtils.savedFiles.size()>0) {
				adapter = new ImageGridAdapter(HomeActivity.this);
				recentList.setAdapter(adapter);
				recentList.setVisibility(View.VISIBLE);
			}else {
				recentList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills MediaUtils.savedFiles with every MediaStore image whose bucket (its parent folder
	 * name) equals dirName, newest first. The "Instra Image" name passed in matches the subfolder
	 * createAppFolders makes, so only that folder's images appear.
	 */
	private void loadImages(String dirName) {
		String whereVal[] = { dirName };
		String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? ";
		String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, whereVal, orderBy);
		if (cursor != null && cursor.getCount() > 0) {
			// The cursor starts before the first row, so each moveToNext lands on row i; the loop
			// is bounded by getCount.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
				MediaItem item = new MediaItem(id, path, displayName, false);
				MediaUtils.savedFiles.add(item);
			}
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * If an interstitial is ready it is shown and the target opens later from onAdClosed;
	 * otherwise the intent starts immediately, and an unhandled intent throws
	 * ActivityNotFoundException to the caller.
	 */
	private void showAdThenStart(Intent intent) {
		if(interstitialAd!=null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			startActivity(intent);
		}
	}

	private synchronized AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}



	/**
	 * Request code 1 is the one onRequestPermissionsResult handles.
	 */
	private void requestStoragePermission() {
		ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},1);
	}

	/**
	 * Only read permission is checked, though both read and write are requested.
	 */
	private boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(this,"android.permission.READ_EXTERNAL_STORAGE")== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Tries the store app's publisher search URI first, and the web developer page if starting it
	 * throws ActivityNotFoundException.
	 */
	private void openDeveloperPage() {
		Intent i = new Intent("android.intent.action.VIEW");
		i.setData(Uri.parse("market://search?q=pub:Acme Studio"));
		pendingIntent = i;
		try {
			showAdThenStart(pendingIntent);
		} catch (ActivityNotFoundException e) {
			i.setData(
					Uri.parse("https://play.google.com/store/apps/developer?id=Acme Studio"));
			pendingIntent = i;
			showAdThenStart(pendingIntent);
		}
	}

	/**
	 * Pressing Done dismisses the help; on the first run it also shows a one-time warning, then
	 * clears "isFirsttime" so neither onCreate nor later Done presses show the warning again.
	 */
	public void showHelpDialog(Activity act) {
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.help_dialog);
		Button done = (Button)dialog.findViewById(R.id.done);
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if(prefs.getBoolean("isFirsttime",true))
					{
						new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
								.setTitleText("Image/Video Not Download?")
								.setContentText("If Instagram account is private then our app can't download that images/videos.\nSo, Don't give us a negative review for that.\n" +
										"Welcome to our app!")
								.setConfirmText("Yes, I Got It!")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismissWithAnimation();
									}
								})
								.show();
					}
					prefsEditor.putBoolean("isFirsttime",false).commit();
				}
			});
		dialog.show();
	}

	/**
	 * Starts the installed app by its launch intent; if it is not installed, opens its store
	 * listing, falling back to the web listing when no store app can handle the market URI.
	 */
	public void openApp(String packageName) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			// We found the activity now start the activity
			startActivity(intent);
		else {
			// Otherwise open the app's store page
			try {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(
						Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		}
	}

	/**
	 * Must run before any permissionDialog.show call; onCreate calls it before its permission
	 * checks. The dialog cannot be cancelled, so it stays until onActivityResult sees the
	 * permission granted.
	 */
	void setupPermissionDialog() {
		 permissionDialog = new Dialog(this);
		permissionDialog.setCancelable(false);
		 permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 permissionDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
		 permissionDialog.setContentView(R.layout.permission_take_dialog);
		 Button btnOk = (Button) permissionDialog.findViewById(R.id.btnOkClose);
		 btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 168 is matched in onActivityResult, which rechecks permission when
				// the user returns from the settings screen.
				HomeActivity.this.startActivityForResult(new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS , Uri.parse("package:"+getPackageName())), 168);
			}
		});
	}

	/**
	 * Sets the shared MediaUtils.currentPath to external storage root plus the app name, then
	 * makes that folder and its "9Grids", "Instra Image" and "Instra Video" subfolders; mkdir
	 * returns false when a folder already exists, so repeated calls leave existing folders as they
	 * are.
	 */
	void createAppFolders() {
		MediaUtils.currentPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
		File rootFolder =new File(MediaUtils.currentPath);
		if(!rootFolder.exists()) rootFolder.mkdir();
		File mainGrid = new File(MediaUtils.currentPath + "/9Grids");
		if (!mainGrid.mkdir()) {
			mainGrid.mkdir();
		}
		File instaImage = new File(MediaUtils.currentPath + "/Instra Image");
		if (!instaImage.mkdir()) {
			instaImage.mkdir();
		}
		File instaVideo = new File(MediaUtils.currentPath + "/Instra Video");
		if (!instaVideo.mkdir()) {
			instaVideo.mkdir();
		}
	}

	/**
	 * Starts the service with the "startforeground" action; the service is stopped through a
	 * broadcast instead.
	 */
	void startForegroundService() {
		Intent startIntent = new Intent(this, InstraExecutor.class);
		startIntent.setAction("startforeground");
		startService(startIntent);
	}

	void stopForegroundService() {
		sendBroadcast(new Intent("stopforeground"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Returning from the settings page does not report the permission, so it is read again
		// here.
		if (requestCode == 168) {
			if(hasStoragePermission())
			{
				permissionDialog.dismiss();
			}else
			{
				Log.d("SecondDisplay","Second show");
				Toast.makeText(this,"Permissions not granted.",Toast.LENGTH_LONG).show();
			}
        }
	}

	/**
	 * Example: a press sets backPressed and schedules a reset in 1000 ms; a second press 600 ms
	 * later opens ThankYouActivity and finishes this screen, one at 1200 ms only shows the toast
	 * again.
	 */
	@Override
	public void onBackPressed() {
		if(backPressed)
		{
			Intent intent=new Intent(this,ThankYouActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		backPressed=true;
		Toast.makeText(this,"Please click BACK again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressed=false;
			}
		}, 1000);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton,boolean checked) {
		// Both switches share this listener and are told apart by view id.
		switch (compoundButton.getId()) {
		case R.id.servicetoggal:
			if (checked) {
				// Below API 23, or with read permission, the service starts; otherwise the switch
				// is forced back off and the auto switch disabled.
				if(Build.VERSION.SDK_INT<permissionSdkLevel || hasStoragePermission()) {
				createAppFolders();
				logoImage.setImageResource(R.drawable.ic_enable);
				instaLayout.setEnabled(true);
				startForegroundService();
				((MobTextView)findViewById(R.id.txtService)).setText("Service On");
				autoSwitch.setEnabled(true);
				}else {
					if(!prefs.getBoolean("isPermissionCheck",false)) {
						requestStoragePermission();
					}else {
						permissionDialog.show();
					}
					serviceToggle.setChecked(false);
					((MobTextView)findViewById(R.id.txtService)).setText("Service Off");
					autoSwitch.setEnabled(false);
				}
			} else {
				logoImage.setImageResource(R.drawable.ic_disable);
				instaLayout.setEnabled(false);
				stopForegroundService();
				((MobTextView)findViewById(R.id.txtService)).setText("Service Off");
				autoSwitch.setChecked(false);
				autoSwitch.setEnabled(false);
			}
			// Stores the switch's actual state rather than the requested one, so a start refused
			// for lack of permission is saved as off.
			prefsEditor.putBoolean("isEnabled", serviceToggle.isChecked());
			prefsEditor.commit();
			break;
		// Saves the auto-download choice, then asks the service to refresh its notification; if
		// that call throws NullPointerException, the service is started instead.
		case R.id.switchAuto:
			prefsEditor.putBoolean("isAuto", checked);
			prefsEditor.commit();
			try {
				((MobTextView)findViewById(R.id.txtAuto)).setText(checked?"Auto Download":"Manual Download");
				InstraExecutor.showRunningNotification();
			} catch (NullPointerException e) {
				startForegroundService();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The grid, downloads and history tiles follow the same path: on API 23 and up with
	 * permission, or below API 23, create folders and open the screen through showAdThenStart;
	 * without permission, request it or show the settings dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_grid:

					if(Build.VERSION.SDK_INT>=permissionSdkLevel) {
						if (hasStoragePermission()) {
							createAppFolders();
							pendingIntent = new Intent(HomeActivity.this, NineGridCreationActivity.class);
							showAdThenStart(new Intent(HomeActivity.this, NineGridCreationActivity.class));
						} else {
							if (!prefs.getBoolean("isPermissionCheck", false)) {
								requestStoragePermission();
							} else {
								permissionDialog.show();
							}
						}
					}else {
						createAppFolders();
						pendingIntent = new Intent(HomeActivity.this, NineGridCreationActivity.class);
						showAdThenStart(new Intent(HomeActivity.this, NineGridCreationActivity.class));
					}

				break;
		case R.id.lay_downloads:
				if(Build.VERSION.SDK_INT>=permissionSdkLevel) {
					if (hasStoragePermission()) {
						createAppFolders();
						pendingIntent = new Intent(HomeActivity.this, MyDownloadActivity.class);
						showAdThenStart(new Intent(HomeActivity.this, MyDownloadActivity.class));
					} else {
						if (!prefs.getBoolean("isPermissionCheck", false)) {
							requestStoragePermission();
						} else {
							permissionDialog.show();
						}
					}
				}else {

							createAppFolders();
						pendingIntent = new Intent(HomeActivity.this, MyDownloadActivity.class);
						showAdThenStart(new Intent(HomeActivity.this, MyDownloadActivity.class));

				}
			break;
			case R.id.lay_more:
			openDeveloperPage();
			break;
			case R.id.lay_rate:
				try {
					// pendingIntent and the argument are built alike, so the same store page opens
					// whether or not an interstitial is shown first.
					pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
					showAdThenStart(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(
							"https://play.google.com/store/apps/details?id=" + getPackageName()+"&hl=en"));
					showAdThenStart(new Intent("android.intent.action.VIEW", Uri.parse(
							"https://play.google.com/store/apps/details?id=" + getPackageName()+"&hl=en")));
				}
			break;
		case R.id.txtHowTo:
			showHelpDialog(this);
			break;
		case R.id.lay_recent:
			if(Build.VERSION.SDK_INT>=permissionSdkLevel) {
				if (hasStoragePermission()) {
					createAppFolders();
					pendingIntent = new Intent(HomeActivity.this, DownloadHistory.class);
					showAdThenStart(new Intent(HomeActivity.this, DownloadHistory.class));
				} else {
					if (!prefs.getBoolean("isPermissionCheck", false)) {
						requestStoragePermission();
					} else {
						permissionDialog.show();
					}
				}
			}else {
				createAppFolders();
				pendingIntent = new Intent(HomeActivity.this, DownloadHistory.class);
				showAdThenStart(new Intent(HomeActivity.this, DownloadHistory.class));
			}
			break;
		case R.id.openInsta:
			openApp("com.instagram.android");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is added before super.onCreate and setContentView, while the
		// window is still being configured.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.iid));

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loads the next interstitial after one closes, unless a load is already running
				// or finished.
				if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
				// Whatever opens after the interstitial comes from the pendingIntent field, not
				// the argument to showAdThenStart. Every caller must assign pendingIntent before
				// calling, or a stale screen opens. A store intent with no handler opens nothing.
				try {
					startActivity(pendingIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		// Starts the first interstitial load so one may be ready by the first tap.
		if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
		setupPermissionDialog();
		mainView=findViewById(R.id.main);
		instaLayout = (LinearLayout) findViewById(R.id.openInsta);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		recentList= (RecyclerView) findViewById(R.id.rv_recent);
		recentList.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		recentList.setLayoutManager(layoutManager);



		// Native app-install ad for the banner placeholder; when it loads, the placeholder is
		// cleared and shown with the populated view.
		final AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this,getResources().getString(R.string.nt));

		adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
				FrameLayout frameLayout =
						(FrameLayout) findViewById(R.id.fl_adplaceholder);
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.ad_app_installbanner, null);
				  populateAdView(nativeAppInstallAd, adView);
				 frameLayout.removeAllViews();
				frameLayout.setVisibility(View.VISIBLE);
				frameLayout.addView(adView);
			}
		});
		// On a failed load a second app-install listener is registered on the builder with the
		// same placeholder handling.
		AdListener errorListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
					@Override public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
						FrameLayout frameLayout =
								(FrameLayout) findViewById(R.id.fl_adplaceholder);
						NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
								.inflate(R.layout.ad_app_installbanner, null);
						populateAdView(nativeAppInstallAd, adView);
						frameLayout.removeAllViews();
						frameLayout.setVisibility(View.VISIBLE);
						frameLayout.addView(adView);
					}
				});
			}
		};
		AdLoader adLoader = adLoaderBuilder.withAdListener(errorListener).build();
		adLoader.loadAd(buildAdRequest());

		instance = this;
		logoImage = (ImageView) findViewById(R.id.imgInstaLogo);
		serviceToggle = (SwitchButton) findViewById(R.id.servicetoggal);
		autoSwitch = (SwitchButton) findViewById(R.id.switchAuto);

		findViewById(R.id.lay_rate).setOnClickListener(this);
		findViewById(R.id.lay_grid).setOnClickListener(this);
		findViewById(R.id.lay_downloads).setOnClickListener(this);
		findViewById(R.id.lay_more).setOnClickListener(this);
		findViewById(R.id.txtHowTo).setOnClickListener(this);
		findViewById(R.id.lay_recent).setOnClickListener(this);
		findViewById(R.id.openInsta).setOnClickListener(this);
		// Switch states are restored before their listeners are attached, so restoring them does
		// not start or stop the service or rewrite preferences.
		boolean isEnabled = prefs.getBoolean("isEnabled", false);
		serviceToggle.setChecked(isEnabled);
		serviceToggle.setOnCheckedChangeListener(this);
		((MobTextView)findViewById(R.id.txtAuto)).setText(prefs.getBoolean("isAuto",false)?"Auto Download":"Manual Download");
		((MobTextView)findViewById(R.id.txtService)).setText(isEnabled?"Service On":"Service Off");
		autoSwitch.setChecked(prefs.getBoolean("isAuto",false));
		autoSwitch.setOnCheckedChangeListener(this);
		if (isEnabled) {
			logoImage.setImageResource(R.drawable.ic_enable);
			autoSwitch.setEnabled(true);
		} else {
			logoImage.setImageResource(R.drawable.ic_disable);
			autoSwitch.setEnabled(false);
		}
		instaLayout.setOnClickListener(this);

		// On API 23 and up images load only when read permission is held; otherwise permission is
		// requested or the settings dialog is shown.
		try{
			if(Build.VERSION.SDK_INT>=permissionSdkLevel) {
				if(!hasStoragePermission()) {

					if(!prefs.getBoolean("isPermissionCheck",false)) {

						requestStoragePermission();
					}else {

						permissionDialog.show();
					}
				}else
				{createAppFolders();
				new LoadImagesTask().execute();
				}
			}else
				new LoadImagesTask().execute();
		}catch (IllegalArgumentException e)
		{e.printStackTrace();}

		// The help dialog appears on each start until its Done button clears "isFirsttime".
		if(prefs.getBoolean("isFirsttime",true))
		{
			showHelpDialog(this);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		int permissionCheck;
		switch (requestCode) {
			case 1:
				// An empty result array, which the platform can deliver when the request is
				// interrupted, is ignored; only the first result, read permission, decides the
				// outcome.
				if (grantResults.length > 0) {
					permissionCheck=grantResults[0] == PackageManager.PERMISSION_GRANTED?1:0;

					if (permissionCheck==1) {
						Snackbar.make(mainView, "Permission Granted, Now you can Read External Storage.",Snackbar.LENGTH_LONG).show();
						createAppFolders();
					} else {
						Snackbar.make(mainView, "Permission Denied, You cannot Read External Storage",Snackbar.LENGTH_LONG).show();
						// If the user can still be asked, explain and re-request read permission
						// with code 1, which returns here; otherwise the only remaining path is
						// the settings dialog.
						if (Build.VERSION.SDK_INT >= 23) {
							if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
								showAlert("You need to allow Read External Storage the permissions", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (Build.VERSION.SDK_INT >= 23) {
											requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
										}
									}
								});
							} else {
								Snackbar.make(mainView, "Permission Denied, You cannot Read External Storage",Snackbar.LENGTH_LONG).show();

								permissionDialog.show();
							}
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// The first resume follows onCreate, which already started a load, so it only sets the
			// flag; each later resume, such as returning from another screen, reloads the list.
			if (!resumed) {
				resumed = true;
				return;
			}
		if(Build.VERSION.SDK_INT>=permissionSdkLevel) {
			if(hasStoragePermission()) {
				createAppFolders();
				// Uses the thread pool executor so this load is not queued behind other AsyncTasks
				// on the default serial executor.
				new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				if(!prefs.getBoolean("isPermissionCheck",false)) {
					requestStoragePermission();

				}else {
					permissionDialog.show();
				}
			}
		}else
			new LoadImagesTask().execute();
		}
		catch (IllegalArgumentException e)
		{e.printStackTrace();}

	}
}
