package com.ralsavik.control.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralsavik.lhtuserauthentication.CreateAccount;
import com.ralsavik.lhtuserauthentication.UserLoginActivity;

import com.ralsavik.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bars the sign-in screens build: header text and buttons that call their screen by name. */
public class NavigationBarControlTest extends AppTest
{
	@Test
	public void rightButtonCallsItsScreenMethod()
	{
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("Login", ((TextView) login.findViewById(R.id.headerText)).getText().toString());
		assertNull(login.findViewById(R.id.leftButton));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.rightButton).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void leftButtonCallsItsScreenMethod()
	{
		Activity createAccount = Robolectric.buildActivity(CreateAccount.class).setup().get();
		assertEquals("Create Account", ((TextView) createAccount.findViewById(R.id.headerText)).getText().toString());
		assertNull(createAccount.findViewById(R.id.rightButton));

		createAccount.findViewById(R.id.leftButton).performClick();
		assertTrue(createAccount.isFinishing());
	}
}
