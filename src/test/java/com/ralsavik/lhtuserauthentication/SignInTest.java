/*
 * Walks the authentication screens the way a user reaches them: from the tab screen's account tab,
 * through its login button, into the login, sign-up and forgotten-password screens. Each check
 * fills the fields, taps a button and reads the alert that follows, closing it before the next
 * tap. Accounts come from Server.newAccount. A successful step is confirmed both in the app's
 * stored login and on the server.
 */
package com.ralsavik.lhtuserauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.privateerpress.R;
import com.ralsavik.publisher.myaccount.MyAccountActivity;
import com.ralsavik.testing.AppTest;
import com.ralsavik.testing.Server;
import com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Signing in, signing up and asking for a forgotten password, with their alerts. */
public class SignInTest extends AppTest
{
	/**
	 * Kept from openLogin, so a test can check the account screen's button text after signing in.
	 */
	private MyAccountActivity account;

	private UserLoginActivity openLogin()
	{
		host.launch(PrivateerPressTabActivity.class);
		// Tab index 2, counted from zero, is the account screen.
		account = openTab(2);
		account.findViewById(R.id.login_button).performClick();
		return host.waitFor(UserLoginActivity.class);
	}

	private void fill(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the button and gives the alert message that follows, closing the alert. */
	private String alertAfter(Activity screen, int buttonId)
	{
		screen.findViewById(buttonId).performClick();
		AlertDialog alert = alertShown("the alert");
		String message = shadowOf(alert).getMessage().toString();
		// Closed before returning, so each tap in a test starts with no alert open.
		alert.dismiss();
		return message;
	}

	@Test
	public void signInNeedsBothFieldsAndTheRightPassword() throws Exception
	{
		String username = Server.newAccount();
		final List<Object> signedIn = new ArrayList<Object>();
		// Records each login event, so the test can show that failed attempts send none and the
		// right password sends exactly one.
		UserLoginSuccessfulObserver.getSharedInstance().addObserver((observable, data) -> signedIn.add(data));
		UserLoginActivity login = openLogin();
		fill(login, R.id.username, username);
		// Only the username is filled, so the empty password brings the fill-in alert before any
		// server check.
		assertEquals(login.getString(R.string.please_fill), alertAfter(login, R.id.login_button_user_login));
		fill(login, R.id.password, "wrong");
		assertEquals(login.getString(R.string.login_invalid), alertAfter(login, R.id.login_button_user_login));
		assertTrue(signedIn.isEmpty());

		// The account made by Server.newAccount takes "secret" as its password.
		fill(login, R.id.password, "secret");
		login.findViewById(R.id.login_button_user_login).performClick();
		host.waitFor(PrivateerPressTabActivity.class);
		assertEquals(1, signedIn.size());
		assertEquals(username, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(context));
		// The account screen, still open under the tabs, now offers to log out.
		assertEquals("Logout", text(account, R.id.login_button));
	}

	@Test
	public void signUpChecksEachFieldAndTakenNames() throws Exception
	{
		String taken = Server.newAccount();
		UserLoginActivity login = openLogin();
		login.findViewById(R.id.user_new).performClick();
		CreateAccountPrivacyPolicy policy = host.waitFor(CreateAccountPrivacyPolicy.class);
		policy.findViewById(R.id.privacy_policy_iaccept_button).performClick();
		CreateAccount form = host.waitFor(CreateAccount.class);
		// Accepting the policy finishes that screen, so it doesn't stay under the form.
		assertTrue(policy.isDestroyed());

		// The alerts show the order of the checks: empty fields first, then the email format, then
		// matching passwords, and only then the server's check for a taken name.
		assertEquals(form.getString(R.string.please_fill), alertAfter(form, R.id.submit_button));
		fill(form, R.id.username_input_field, taken);
		fill(form, R.id.email_input_field, "not an email");
		fill(form, R.id.password_input_field, "secret");
		fill(form, R.id.confirm_password_input_field, "secret");
		assertEquals(form.getString(R.string.email_alert), alertAfter(form, R.id.submit_button));
		fill(form, R.id.email_input_field, "new@mail.example");
		fill(form, R.id.confirm_password_input_field, "other");
		assertEquals(form.getString(R.string.password_alert), alertAfter(form, R.id.submit_button));
		fill(form, R.id.confirm_password_input_field, "secret");
		assertEquals(form.getString(R.string.user_exists), alertAfter(form, R.id.submit_button));

		// The form sends its fields trimmed, and keeps what it sent.
		String name = "new" + System.nanoTime();
		// nanoTime makes the name new on every run, and the trailing spaces check that the form
		// trims before it sends and stores.
		fill(form, R.id.username_input_field, name + " ");
		fill(form, R.id.password_input_field, "secret ");
		fill(form, R.id.confirm_password_input_field, "secret ");
		form.findViewById(R.id.submit_button).performClick();
		host.waitFor(PrivateerPressTabActivity.class);
		// A successful sign-up also closes the login screen, leaving the tab screen on top.
		assertTrue(login.isDestroyed());
		assertEquals(name, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(context));
		assertEquals("secret", UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(context));
		// Signing in on the server with the trimmed password shows that the account was created
		// with it.
		assertTrue(Server.post(Server.ACCOUNTS + "authenticateUser", "username", name, "password", "secret").getBoolean("success"));
	}

	@Test
	public void forgottenPasswordIsSentOnlyToAKnownAddress() throws Exception
	{
		String username = Server.newAccount();
		UserLoginActivity login = openLogin();
		login.findViewById(R.id.forgot_password_button).performClick();
		ForgotPassword forgot = host.waitFor(ForgotPassword.class);
		// There is no @, so the format check fails before any server call.
		fill(forgot, R.id.user_email_input_field, "nobody");
		assertEquals(forgot.getString(R.string.email_alert), alertAfter(forgot, R.id.forgot_password_screen_submit_button));
		fill(forgot, R.id.user_email_input_field, "nobody@mail.example");
		// The address is well formed but unknown to the server.
		assertEquals(forgot.getString(R.string.user_not_exist), alertAfter(forgot, R.id.forgot_password_screen_submit_button));

		// The account made by Server.newAccount is known by its username at this domain.
		fill(forgot, R.id.user_email_input_field, username + "@mail.example");
		forgot.findViewById(R.id.forgot_password_screen_submit_button).performClick();
		AlertDialog sent = alertShown("the sent alert");
		assertEquals(forgot.getString(R.string.email_sent), shadowOf(sent).getMessage().toString());
		// The negative button closes this screen and returns to login.
		sent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.waitFor(UserLoginActivity.class);
		assertTrue(forgot.isDestroyed());
	}
}
