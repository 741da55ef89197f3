/*
 * Starts the login screen alone, with no tab screen beneath it, and reads the navigation bar's
 * views straight from that activity's layout.
 */
package com.ralsavik.control.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralsavik.lhtuserauthentication.UserLoginActivity;

import com.ralsavik.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bar the login screen builds: header text and a button that calls its screen by name. */
public class NavigationBarControlTest extends AppTest
{
	@Test
	public void rightButtonCallsItsScreenMethod()
	{
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("Login", ((TextView) login.findViewById(R.id.headerText)).getText().toString());
		// No left button is built on this bar.
		assertNull(login.findViewById(R.id.leftButton));
		assertFalse(login.isFinishing());

		// The right button's method finishes the login screen, which the test sees through
		// isFinishing.
		login.findViewById(R.id.rightButton).performClick();
		assertTrue(login.isFinishing());
	}
}
