/*
 * Hosts the account screen, where a radio group switches between a library fragment and a cloud
 * fragment that share one container, and a button logs in or out. Both fragments are added once
 * and then only shown or hidden, and they are found again by their class simple names used as
 * tags. The activity registers with the login and logout observables in onCreate and unregisters
 * in onDestroy. Their notifications update the button text and switch the cloud fragment between
 * its logged-in and logged-out views.
 */
package com.ralsavik.publisher.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.publisher.R;
import com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver;
import com.ralsavik.userauthenticationobserverevents.UserLogoutSuccessfulObserver;

import java.util.Observable;
import java.util.Observer;

public class MyAccountActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, Observer
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_screen);

		// The initial button text comes from the current login state. Later changes arrive through
		// update.
		setTextonButton();
		setSegmentChangeListener();
		// After a recreation the FragmentManager restores the fragments already added, so adding
		// them again would stack duplicates under the same tags.
		if (savedInstanceState == null) 
		{
			// The cloud fragment is added first, hidden, and the library fragment is added after
			// it, so the library is what shows at start.
			loadCloudFragment();
			loadLibraryFragment();
		}
		addObserver();

	}

	private void setTextonButton()
	{
		Button btn = (Button) findViewById(R.id.login_button);
		if(UserAuthentication.getSharedInstance().isUserLoggedIn(this))
		{
			btn.setText(R.string.logout);
		}
		else
		{
			btn.setText(R.string.login);
		}
	}

	private void setSegmentChangeListener() 
	{
		RadioGroup group = (RadioGroup) findViewById(R.id.segment_buttons_container_myaccount);
		group.setOnCheckedChangeListener(this);
	}

	private void addObserver()
	{
		UserLoginSuccessfulObserver.getSharedInstance().addObserver(this);
		UserLogoutSuccessfulObserver.getSharedInstance().addObserver(this);

	}

	protected void loadLibraryFragment() 
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		MyAccountLibraryListViewFragment libraryfragment = new MyAccountLibraryListViewFragment();
		fragmentTransaction.add(R.id.myaccount_screen_parent, libraryfragment, MyAccountLibraryListViewFragment.class.getSimpleName());
		fragmentTransaction.commit();

	}

	private void loadCloudFragment() 
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		MyAccountCloudListViewFragment cloudfragment = new MyAccountCloudListViewFragment();
		fragmentTransaction.add(R.id.myaccount_screen_parent, cloudfragment, MyAccountCloudListViewFragment.class.getSimpleName());
		// The library segment is the one checked at first, so the cloud starts hidden.
		fragmentTransaction.hide(cloudfragment);
		fragmentTransaction.commit();

	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// Notifications with null data are ignored, so each observable must pass a non-null
		// argument for the screen to react.
		if (observable == null || data == null) 
			return;

		Button loginButton = (Button) findViewById(R.id.login_button);

		if (observable instanceof UserLoginSuccessfulObserver) 
		{
			loginButton.setText(getString(R.string.logout));
			showCloudLoggedInView();
		}
		else if (observable instanceof UserLogoutSuccessfulObserver) 
		{
			loginButton.setText(getString(R.string.login));
			showCloudLoggedOutView();
		}
	}

	/**
	 * Relies on the cloud fragment having been added under its tag. A missing fragment would make
	 * this call fail.
	 */
	private void showCloudLoggedOutView()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment myaccountcloudfragment = fragmentManager.findFragmentByTag(MyAccountCloudListViewFragment.class.getSimpleName());
		MyAccountCloudListViewFragment myAccountCloudListViewFragment = (MyAccountCloudListViewFragment) myaccountcloudfragment;
		myAccountCloudListViewFragment.showLoggedOutView();

	}

	private void showCloudLoggedInView() 
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment myaccountcloudfragment = fragmentManager.findFragmentByTag(MyAccountCloudListViewFragment.class.getSimpleName());
		MyAccountCloudListViewFragment myAccountCloudListViewFragment = (MyAccountCloudListViewFragment) myaccountcloudfragment;
		myAccountCloudListViewFragment.showLoggedInView();
	}

	@Override
	protected void onDestroy() 
	{
		removeObserver();
		super.onDestroy();

	}

	private void removeObserver() 
	{
		UserLoginSuccessfulObserver.getSharedInstance().deleteObserver(this);
		UserLogoutSuccessfulObserver.getSharedInstance().deleteObserver(this);

	}

	public void loginButtonClicked(View v) 
	{
		if(UserAuthentication.getSharedInstance().isUserLoggedIn(this))
		{
			showLogoutAlert();
		}
		else
		{
			UserAuthentication.getSharedInstance().showLoginScreen(this);
		}
	}

	private void showLogoutAlert() 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.logout_alert_title);
		alertDialog.setMessage(getString(R.string.logout_alert_msg));
		alertDialog.setIcon(R.drawable.popup_title_icon);
		alertDialog.setCancelable(true);
		// Confirming only asks the authentication object to log out. The button text and cloud
		// view change in update, when a logout notification arrives.
		alertDialog.setButton(getString(R.string.logout_alert_title), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) {

		    	UserAuthentication.getSharedInstance().logout(MyAccountActivity.this);

		    }
		});
		alertDialog.setButton2(getString(R.string.logout_alert_cancel), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    	dialog.dismiss();
		    }
		});
		alertDialog.show();

	}

	/**
	 * Both fragments are looked up by the tags used when they were added. A checked id other than
	 * the cloud or library button commits an empty transaction, which leaves the current fragment
	 * showing.
	 */
	private void changeFragment(int id) 
	{
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment myaccountcloudfragment = fragmentManager.findFragmentByTag(MyAccountCloudListViewFragment.class.getSimpleName());
		Fragment myaccountlibraryfragment = fragmentManager.findFragmentByTag(MyAccountLibraryListViewFragment.class.getSimpleName());
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		if(id == R.id.cloud_button)
		{			
			ft.show(myaccountcloudfragment);	
			ft.hide(myaccountlibraryfragment);
		}
		else if (id == R.id.library_button)
		{
			ft.show(myaccountlibraryfragment);
			ft.hide(myaccountcloudfragment);
		}
		ft.commit();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		
		changeFragment(checkedId);
		
	}

}
