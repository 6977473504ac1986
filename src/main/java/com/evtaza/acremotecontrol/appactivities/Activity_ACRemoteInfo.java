/*
 * Shows a screen with a toolbar and a next button, and forwards the brand and remote file name it
 * was started with to Activity_RemoteData when that button is pressed. The toolbar serves as the
 * action bar, and its up arrow behaves like the back button.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evtaza.acremotecontrol.R;

public class Activity_ACRemoteInfo extends AppCompatActivity implements View.OnClickListener {
	

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.next_button){
			
			Intent intent = new Intent(this, Activity_RemoteData.class);
			// Both extras are copied unchanged from the starting intent, so a missing one arrives
			// as null.
			intent.putExtra("rmt_brand_name", getIntent().getStringExtra("rmt_brand_name"));
			intent.putExtra("remotefilename", getIntent().getStringExtra("remotefilename"));
			startActivity(intent);
		}
		
	}
	 
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acremoteinfo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        findViewById(R.id.next_button).setOnClickListener(this);

        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow has the id android.R.id.home; handling it as back closes this
        // screen.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
