/*
 * Shows the splash layout, then after one second checks connectivity and opens either the login
 * screen or the main screen, depending on whether a user id is stored in preferences. With no
 * connection it closes and shows a toast instead. The permission helper reads three runtime grants
 * and requests permissions if any one is missing.
 */
package com.rentebex.beaver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashActivity extends Activity 
{
	InternetDetector internetDetector;
	
	private static final int PERMISSION_REQUEST_CODE = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	
		// The Handler is built on the thread running onCreate, so CheckValidUser runs on the UI
		// thread 1000 ms later, which keeps the splash visible for one second.
		new Handler().postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	
		    	CheckValidUser();
		    	
		    }
		}, 1000);
		

	}

	/**
	 * A request is issued when any one of fine location, external storage write or accounts is not
	 * granted; if all three are granted, nothing happens.
	 */
	private void checkPermissionsGiven() 
	{
		// Permissions are only checked when SDK_INT is above M (API 23).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) 
		{

			int locationPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.ACCESS_FINE_LOCATION);
			int storagePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			final int accountsPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.GET_ACCOUNTS);
			if (locationPermissionGranted != PackageManager.PERMISSION_GRANTED
					|| storagePermission != PackageManager.PERMISSION_GRANTED
					||  accountsPermissionGranted != PackageManager.PERMISSION_GRANTED) 
			{
				String permissionArray[] = {};
				ActivityCompat.requestPermissions(this, permissionArray, PERMISSION_REQUEST_CODE);
			}
		}

	}
	
	private void CheckValidUser()
	{
		internetDetector=new InternetDetector(this);
		if(internetDetector.isConnected())
		{
	        SharedPreferencesManager sharedPref = new SharedPreferencesManager(getBaseContext());
			// A null stored user id means no saved login, so the user is routed to LoginActivity.
			if(sharedPref.GetUserID()==null)
			{
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			}
			else
			{
				startActivity(new Intent(this,MainActivity.class));
			}
			// Finishing after startActivity keeps the splash out of the back stack, so Back from
			// the next screen does not return here.
			finish();
		}
		else
		{
			// Without a connection no screen is opened; the activity closes and the user sees only
			// the no-network toast.
			finish();
	        Toast toast = Toast.makeText(this, R.string.no_network_error, Toast.LENGTH_LONG);
	        toast.show();
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
}
