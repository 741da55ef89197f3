/*
 * Keeps the login state as a username and password pair in private shared preferences named after
 * this class's simple name, and hands out one lazily created shared instance to read, write and
 * clear it. A user counts as logged in whenever the stored username is non-empty. The login screen
 * writes the entered pair once the server accepts it, and logout overwrites both keys with empty
 * strings and then raises a logout notification with true.
 */
package com.ralsavik.lhtuserauthentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralsavik.userauthenticationobserverevents.UserLogoutSuccessfulObserver;

/**
 * This class will provide all methods for authenticating the user throughout the Application
 *
 */
public class UserAuthentication {

    // create the static instance
    private static UserAuthentication instance;

    /**
     * To get the shared instance of the class to use it as single ton
     *
     */
    public static UserAuthentication getSharedInstance() {
        // Created on the first call; every later call returns that same object.
        if(instance == null) {
        	instance = new UserAuthentication();
        }
        return instance;
    }

    /**
     * Private constructor to avoid other class from instantiating this class directly
     */
    private UserAuthentication() {
	}

	/**
	 * Only launches the login screen and returns nothing; the stored pair changes later, when the
	 * server reply arrives in that screen.
	 */
	public void showLoginScreen(Context context){
    	Intent intent = new Intent( context, UserLoginActivity.class);
    	context.startActivity(intent);
    }
	
	/**
	 * Method to return currently logged in user, empty string if no one is logged in
	 */
	public String getCurrentLoggedinUser(Context context){
		SharedPreferences sharedPrefernces = context.getSharedPreferences(UserAuthentication.class.getSimpleName(), Context.MODE_PRIVATE);
		// A missing key yields "", so a user who never logged in and one who logged out read the
		// same.
		String value = sharedPrefernces.getString("username", "");
		if(value.equals("") || value == null){
			value = "";
		}
		
		return value;
	}
	
	/**
	 * Method to return currently logged in user's password, empty string if no one is logged in
	 */
	public String getCurrentLoggedinUserPassword(Context context){
		SharedPreferences sharedPrefernces = context.getSharedPreferences(UserAuthentication.class.getSimpleName(), Context.MODE_PRIVATE);
		String value = sharedPrefernces.getString("password", "");
		if(value.equals("") || value == null){
			value = "";
		}
		
		return value;
	}
	
	/**
	 * sets the username and password in preference
	 * @param username
	 * @param password
	 */
	protected void setUsernameAndPassword(String username, String password, Context context){
	
		SharedPreferences sharedPrefernces = context.getSharedPreferences(UserAuthentication.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  sharedPrefernces.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		
		// commit writes synchronously, so an isUserLoggedIn call made right after sees the new
		// values.
		editor.commit();
	}
	
	
	/**
	 * Method to return to check if user is logged in
	 */
	public boolean isUserLoggedIn(Context context){
		// Login state comes only from the username; the stored password is never consulted.
		String value = getCurrentLoggedinUser(context);
		if(value.equals("") || value == null){
			return false;
		}
		
		return true;
	}
	
	/**
	 *This method will be called to sign out the current logged in user.
	 * */
	public void logout(Context context){
		// Clears by writing empty strings rather than removing the keys, which the getters treat
		// exactly like absent keys.
		this.setUsernameAndPassword("", "", context);
		
		// Observers are notified only after the empty pair is committed, so they already see the
		// logged-out state.
		UserLogoutSuccessfulObserver.getSharedInstance().raiseNotification(true);
	}
}
