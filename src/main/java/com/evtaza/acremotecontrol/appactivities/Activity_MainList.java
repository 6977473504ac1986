/*
 * Lists the remotes saved as files in the app's internal storage and opens the chosen one in
 * Activity_MainRemote; the add button leads to Activity_NamesList, and the drawer offers a share
 * chooser. onCreate wires views and starts the storage permission request. onResume, and a granted
 * permission result, call loadRemotes, which parses file names into RemoteEntry objects, switches
 * between the empty and non-empty views, and builds a fresh adapter. A list click hands the entry
 * on twice: through the static selectedRemote and through intent extras. The remotes list is
 * shared by reference between the activity and its adapter.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.evtaza.acremotecontrol.DensityUtil;
import com.evtaza.acremotecontrol.R;
import com.evtaza.acremotecontrol.RemoteEntry;
import com.evtaza.acremotecontrol.RemoteLoader;
import com.evtaza.acremotecontrol.decoration.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_MainList extends AppCompatActivity {
	/**
	 * Refilled in place by loadRemotes and handed by reference to the adapter, so click positions
	 * index the same list the rows show.
	 */
	ArrayList<RemoteEntry> remotes = new ArrayList<>();
	/**
	 * Set on each list click before Activity_MainRemote starts, and readable from other classes
	 * without an instance; it stays null until the first click.
	 */
	public static RemoteEntry selectedRemote;
	/**
	 * Holds the last checkSelfPermission result: PERMISSION_DENIED until a result arrives,
	 * PERMISSION_GRANTED once granted.
	 */
	int permissionState = PackageManager.PERMISSION_DENIED;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	LinearLayout addNewButton, yesRemoteView, noRemoteView;
	RecyclerView remoteList;
	RemoteListAdapter adapter;
	private NavigationView navigationView;

	/**
	 * Below API 23 this returns true without checking, since runtime permissions begin there. From
	 * 23 up it reports whether WRITE_EXTERNAL_STORAGE is granted, and while it is not, it may ask
	 * for it with request code 1, which onRequestPermissionsResult matches.
	 */
	private boolean checkStoragePermission(Activity mActivity) {
		int permission;
		if (Build.VERSION.SDK_INT >= 23) {
			permission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// Only while permissionState is still PERMISSION_DENIED; once a result has set it
				// to anything else, this just reports false.
				if (this.permissionState == PackageManager.PERMISSION_DENIED) {
					ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Callers use it for its result and also, as in onCreate, only for the permission request it
	 * can trigger.
	 */
	private boolean lacksStoragePermission() {
		return !checkStoragePermission(this);
	}

	@Override
	@SuppressLint("RestrictedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_mainscreendrawer);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		}
		// The result is ignored; the call only starts the permission request when storage is not
		// yet granted.
		lacksStoragePermission();
		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);
		addNewButton = findViewById(R.id.add_new);
		remoteList = findViewById(R.id.listSavedRemote);
		yesRemoteView = findViewById(R.id.yes_remote);
		noRemoteView = findViewById(R.id.no_remote);
		this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close);
		this.drawerLayout.addDrawerListener(this.drawerToggle);
		// From here on getSupportActionBar refers to this toolbar, which is why the title is set
		// again below.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		// Show the custom drawer icon instead of the default toggle indicator
		this.drawerToggle.setDrawerIndicatorEnabled(false);
		this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer);
		// Without storage permission a click only re-triggers the request and does not open the
		// add screen.
		addNewButton.setOnClickListener(view -> {
			if (lacksStoragePermission()) {
				return;
			}
			startActivity(new Intent(Activity_MainList.this, Activity_NamesList.class));
		});
		remoteList.setLayoutManager(new LinearLayoutManager(this));
		remoteList.addItemDecoration(new SpacingItemDecoration((int) DensityUtil.dpToPx(this)));
		
		// Only the share item acts; any other item is reported as handled without closing the
		// drawer.
		navigationView.setNavigationItemSelectedListener(item -> {
			if (item.getItemId() != R.id.share_app) {
				return true;
			}
			// Any failure while building or starting the chooser is swallowed, and the drawer
			// still closes below.
			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "Check out AC Remote Controller " +
						"app:\n" +
						"https://play.google.com/store/apps/details?id=com.evtaza.acremotecontrol";
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "AC Remote Controller");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share Via"));
			} catch (Exception ignored) {
			}
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawers();
			}
			return true;
		});		
	}

	/**
	 * The folder is created when absent, so a first run lists no files and shows the no-remote
	 * view.
	 */
	private void loadRemotes() {
		remotes.clear();
		String root = new ContextWrapper(getApplicationContext()).getFilesDir().getAbsolutePath();
		File dirFiles = new File(root + "/Favourites/NewRemote");
		if (!dirFiles.exists()) {
			dirFiles.mkdirs();
		}
		File[] files = dirFiles.listFiles();
		// Each saved remote is a file whose name holds its fields separated by '@'
		for (int i = 0; i < files.length; i++) {
			RemoteEntry r = new RemoteEntry();
			// For a name like A@B@C, brand is A, deviceName is B and remoteFileName is C; with
			// only A@B, deviceName and remoteFileName are both B. A name needs at least one '@'
			// for ss[1] to exist.
			String[] ss = files[i].getName().split("@");
			r.deviceName = ss[1];
			r.brand = ss[0];
			r.fileName = files[i].getName();
			r.remoteFileName = ss[ss.length - 1];
			remotes.add(r);
		}
		// The adapter and the click handler both index this reversed order of what listFiles
		// returned.
		Collections.reverse(remotes);
		// Exactly one of the two views ends up visible; the null checks let the method run with a
		// layout lacking either view.
		if (remotes.size() != 0) {
			if (yesRemoteView != null) {
				yesRemoteView.setVisibility(View.VISIBLE);
			}
			if (noRemoteView != null) {
				noRemoteView.setVisibility(View.GONE);
			}
		} else {
			if (yesRemoteView != null) {
				yesRemoteView.setVisibility(View.GONE);
			}
			if (noRemoteView != null) {
				noRemoteView.setVisibility(View.VISIBLE);
			}
		}
		// A new adapter is built on every load; the listener is assigned before setAdapter, so
		// view holders created afterwards capture it.
		adapter = new RemoteListAdapter(this, remotes);
		adapter.itemClickListener = position -> {
			// remoteLoaded is raised and selectedRemote set before startActivity, so both are
			// already in place when Activity_MainRemote starts.
			RemoteLoader.remoteLoaded = true;
			selectedRemote = remotes.get(position);
			Intent btnSpecificIntent = new Intent(Activity_MainList.this, Activity_MainRemote.class);
			// rmt_brand_name gets the device name and action_title gets the brand.
			btnSpecificIntent.putExtra("test_number", selectedRemote.index);
			btnSpecificIntent.putExtra("remotefilename", selectedRemote.remoteFileName);
			btnSpecificIntent.putExtra("rmt_brand_name", selectedRemote.deviceName);
			btnSpecificIntent.putExtra("action_title", selectedRemote.brand);
			btnSpecificIntent.putExtra("file", selectedRemote.fileName);
			startActivity(btnSpecificIntent);
		};
		if (remoteList != null) {
			remoteList.setAdapter(adapter);
		}
	}
	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise a dialog that cannot be cancelled asks before
		// finishing, so only Yes or No dismisses it.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers(); } else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					R.string.app_name).setMessage("Do you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Yes", (dialog, which) -> Activity_MainList.this.finish())
					.setNegativeButton("No", (dialog, which) -> dialog.cancel());
			builder.create().show();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches the request made in checkStoragePermission. The permission is read again
		// here instead of taking grantResults.
		if (requestCode == 1) {
			permissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// When denied, the dialog offers a jump to this app's details page in Settings, and
			// the method returns without calling super.
			if (permissionState == PackageManager.PERMISSION_DENIED) {
				androidx.appcompat.app.AlertDialog.Builder permissionDialog = new androidx.appcompat.app.AlertDialog.Builder(Activity_MainList.this);
				permissionDialog.setTitle("Allow Storage Permission");
				permissionDialog.setMessage("This app needs storage permission for storing your remote in your storage.");
				permissionDialog.setPositiveButton("Grant", (dialog, id) -> {
					dialog.cancel();
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", Activity_MainList.this.getPackageName(), null));
					Activity_MainList.this.startActivity(intent);
					Toast.makeText(Activity_MainList.this, "Go to Permissions to Grant Storage",
							Toast.LENGTH_SHORT).show();
				});
				permissionDialog.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
				permissionDialog.show();
				return;
			} else if (permissionState == PackageManager.PERMISSION_GRANTED) {
				// When granted, the list loads at once rather than waiting for the next resume.
				loadRemotes();
			} else {
				lacksStoragePermission();
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Loads only when permission is already held; this also picks up a grant made in Settings
		// once the activity resumes.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED) {
			loadRemotes();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * A static nested adapter that keeps its own reference to the list and the listener;
	 * loadRemotes recreates it on each load.
	 */
	public static final class RemoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public final int getItemCount() {
			return remotes.size();
		}
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nameslist_single, parent, false);
			// Each holder keeps the listener that was set when it was created, so assigning
			// itemClickListener later does not reach holders that already exist.
			return new RemoteViewHolder(view, itemClickListener);
		}
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RemoteViewHolder remoteViewHolder = (RemoteViewHolder) holder;
			RemoteEntry remote = remotes.get(position);
			// Each row shows only the device name.
			remoteViewHolder.titleText.setText(remote.deviceName);
		}
		public final class RemoteViewHolder extends RecyclerView.ViewHolder {
			ImageView iconView;
			TextView titleText;
			RemoteViewHolder(View view, ItemClickListener listener) {
				super(view);
				titleText = view.findViewById(R.id.home_list_title);
				iconView = view.findViewById(R.id.round);
				view.setOnClickListener(v -> {
					if (listener != null) {
						// The position is read at click time, not at bind time, so it reflects the
						// holder's current place in the adapter.
						int position = getAdapterPosition();
						// A click at RecyclerView.NO_POSITION is dropped instead of indexing the
						// list.
						if (position != RecyclerView.NO_POSITION) {
							listener.onItemClick(position);
						}
					}
				});
			}
		}
		public interface ItemClickListener {
			void onItemClick(int position);
		}
		private ArrayList<RemoteEntry> remotes;
		ItemClickListener itemClickListener;
		private Context context;
		SharedPreferences prefs = null;
		public RemoteListAdapter(Context context, ArrayList<RemoteEntry> aData) {
			remotes = aData;
			this.context = context;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer indicator is turned off, so the home button opens the drawer here. The loop
		// looks for the child whose absolute gravity equals START under the current layout
		// direction, and the last match wins. If no child matches, an IllegalArgumentException is
		// thrown.
		if (item.getItemId() == android.R.id.home) {
			View drawerView = null;
			for (int i = 0; i < drawerLayout.getChildCount(); i++) {
				View child = drawerLayout.getChildAt(i);
				int gravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
				if (Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection()) == Gravity.getAbsoluteGravity(GravityCompat.START, drawerLayout.getLayoutDirection())) {
					drawerView = child;
				}
			}
			if (drawerView != null) {
				drawerLayout.openDrawer(drawerView);
				return true;
			}
			throw new IllegalArgumentException("No drawer view found with gravity START");
		}
		return super.onOptionsItemSelected(item);
	}
}
