/*
 * Lets the user name a remote and stores its settings as an encrypted file, then opens
 * Activity_MainRemote for it. onCreate loads the chosen remote's JSON from the bundled "ac/"
 * assets using the remotefilename and test_number extras. Saving needs the storage permission:
 * while it is missing, a click only requests it, and onRequestPermissionsResult starts the save
 * once it is granted. SaveRemoteTask writes the file through saveRemote on a background thread
 * while a progress dialog blocks the screen. The static instance field holds the most recently
 * created activity.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.evtaza.acremotecontrol.AesCrypto;
import com.evtaza.acremotecontrol.R;
import com.evtaza.acremotecontrol.RemoteLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EditName extends AppCompatActivity {

	public static Activity_EditName instance;
	EditText deviceNameInput;
	JSONObject remoteJson = null;
	/**
	 * Starts as PERMISSION_DENIED so the first save asks for the permission;
	 * onRequestPermissionsResult updates it.
	 */
	int permissionResult = PackageManager.PERMISSION_DENIED;
	/**
	 * Replaces the target file with the AES-encrypted UTF-8 bytes of remoteInspect, creating dir
	 * first. Errors are passed on to the caller; all but I/O errors are printed first.
	 */
	public static void saveRemote(String remoteInspect, File dir, File to) throws IOException {
		// mkdirs also creates any missing parent folders.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			if (to.exists()) {
				to.delete();
			}
			to.createNewFile();
			// The try-with-resources closes the stream even when writing fails.
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to))) {
				// If encrypt fails it returns null; write then throws NullPointerException, which
				// the second catch prints and rethrows, so the task reports a failure.
				out.write(AesCrypto.encrypt(remoteInspect.getBytes("UTF-8")));
				out.flush();
			}
			return;
		} catch (IOException e) {
			// I/O errors pass up unprinted; SaveRemoteTask prints them.
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw e2;
		}
	}
	@Override
	@SuppressLint({ "RestrictedApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_editname);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		adContainer = findViewById(R.id.adap_container_rename);

		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle("Save New Remote");
		}

		saveButton = findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// An empty name only shows a toast and nothing is saved.
				if (deviceNameInput.getText().length() > 0) {
					String savedfilename = getIntent().getStringExtra("rmt_brand_name")
							+ "@"
							+ deviceNameInput.getText().toString()
							+ "@"
							+ getIntent().getStringExtra("remotefilename")
							.replace(".txt", "")
							+ "_"
							+ getIntent().getIntExtra("test_number",0)
							+ ".txt";
					// A true result means the permission is still missing and a request may be
					// pending, so the save continues in onRequestPermissionsResult instead.
					if(checkStoragePermission())
						return;
					new SaveRemoteTask(savedfilename).execute();
				} else {
					Toast.makeText(Activity_EditName.this, "Please enter device name", Toast.LENGTH_SHORT).show();
				}
			}
		});

		deviceNameInput = findViewById(R.id.ed_device_name);

		// testNumber must be read before the lookup below, which indexes with it.
		this.testNumber = getIntent().getIntExtra("test_number",0);
		this.remoteFileName = getIntent().getStringExtra("remotefilename");

		deviceNameInput.setText(getIntent().getStringExtra("equipmentname"));
		try {
			JSONArray dataArray = RemoteLoader.loadRemoteArray(this, remoteFileName, "ac/");
			// Each array element is an object keyed by its own index as a string, so test number 3
			// reads element 3 and then its "3" member. If loading fails, remoteJson stays null and
			// a later save fails inside the background task.
			remoteJson = dataArray.getJSONObject(testNumber).getJSONObject(String.valueOf(testNumber));
		}catch (Exception e){
			e.printStackTrace();
		}
		deviceNameInput.setText(getIntent().getStringExtra("equipmentname"));

		// A banner 90 dp high; it is put into adContainer only after it has loaded.
		adView = new AdView(this, getResources().getString(R.string.banner_ad_unit), AdSize.BANNER_HEIGHT_90);

		// Shows the banner once it has loaded
		AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				adContainer.removeAllViews();
				adContainer.addView(adView);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
		adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
		instance = this;
	}
	/**
	 * Runs the save off the UI thread; doInBackground returns true when saving failed.
	 */
	public class SaveRemoteTask extends AsyncTask<Void, Void, Boolean> {

		String fileName;
		String savedFileName;
		String directoryPath;
		File directory;
        ContextWrapper contextWrapper;
		ProgressDialog progressDialog;

		SaveRemoteTask(String file) {
			this.fileName = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Activity_EditName.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();

            // The folder path is built on the UI thread before the background step uses it;
            // RemoteLoader.loadFavouriteRemote reads from the same folder.
            contextWrapper = new ContextWrapper(getApplicationContext());
            directoryPath = contextWrapper.getFilesDir().getAbsolutePath() + "/Favourites/NewRemote";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Boolean failed = false;
			try {
				directory = new File(directoryPath);
				if (!directory.exists()) {
					directory.mkdir();
				}
				File to = new File(directory, fileName);
				// The bare file name is kept so onPostExecute can pass it on as the "file" extra.
				savedFileName = to.getName();
				saveRemote(remoteJson.toString(), directory, to);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// On failure the activity is finished, yet onPostExecute still shows the toast and
				// opens the next screen.
				finish();
			}
			return failed;
		}

		@Override
        protected void onPostExecute(Boolean failed) {
			super.onPostExecute(failed);
			// The dialog was made non-cancelable in onPreExecute, so it is dismissed here on both
			// outcomes.
			if (progressDialog.isShowing()) {progressDialog.dismiss();}
			if (!directory.exists()) {directory.mkdir();}
			if (failed) {
				Toast.makeText(Activity_EditName.this, "Sorry ! Your remote not save check device storage", Toast.LENGTH_SHORT).show();
			}

			// The typed device name is sent as rmt_brand_name and the brand as action_title.
			if(getIntent()!=null){
				Intent i = new Intent(Activity_EditName.this, Activity_MainRemote.class);
				i.putExtra("test_number", getIntent().getIntExtra("test_number",0));
				i.putExtra("remotefilename", getIntent().getStringExtra("remotefilename"));
				i.putExtra("rmt_brand_name", deviceNameInput.getText().toString());
				i.putExtra("action_title", getIntent().getStringExtra("rmt_brand_name"));
				i.putExtra("file",savedFileName);
				startActivity(i);
			}
        }
    }

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Handles request code 1 only.
		if(requestCode==1){
			// Reads the current permission state rather than grantResults.
			permissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionResult == PackageManager.PERMISSION_DENIED){
				// When denied, offer to open the app's settings page so the permission can be
				// granted there. permissionResult stays PERMISSION_DENIED, so the next save asks
				// again.
				final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(Activity_EditName.this);
				alertDialogBuilder.setTitle("Allow Storage Permission");
				alertDialogBuilder.setMessage("This app needs storage permission for storing your remote in your storage.");
				alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.fromParts("package", Activity_EditName.this.getPackageName(), null));
						Activity_EditName.this.startActivity(i);
						Toast.makeText(Activity_EditName.this, "Go to Permissions to Grant Storage", Toast.LENGTH_SHORT).show();
					}
				});
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				alertDialogBuilder.show();
				return;
			}else if (permissionResult != PackageManager.PERMISSION_GRANTED){
				checkStoragePermission();
				return;
			}else{
				// Rebuilds the same file name as the save button's click handler.
				String brandname = getIntent().getStringExtra("rmt_brand_name");
				String equipmentname = deviceNameInput.getText().toString();
				String filename = getIntent().getStringExtra("remotefilename").replace(".txt", "");
				int testnum = getIntent().getIntExtra("test_number",0);

				String savedfilename = brandname+"@"+equipmentname+"@"+filename+"_"+testnum+".txt";
				new SaveRemoteTask(savedfilename).execute();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	// Returns true while the storage permission is still missing
	final boolean checkStoragePermission() {
		boolean granted = true;
		// Below API 23 storage permission is granted at install, so this returns false. A new
		// request is sent only while permissionResult is PERMISSION_DENIED, which is its initial
		// value and the result of the last denial.
		if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			granted = false;
			// You can directly ask for the permission.
			if(permissionResult == PackageManager.PERMISSION_DENIED){
				// Request code 1 is the only code onRequestPermissionsResult handles.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}  else {
			granted = true;
		}
		return !granted;
	}

	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();
		
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	/**
	 * Set in onCreate from the intent extras.
	 */
	int testNumber;
	String remoteFileName;
	private FrameLayout adContainer;
	private AdView adView;
	LinearLayout saveButton;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Releases the banner's resources before the activity goes away.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
}
