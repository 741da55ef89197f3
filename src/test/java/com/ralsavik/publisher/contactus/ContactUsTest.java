/*
 * Covers the Contact Us tab. Each link row opens a view intent for the browser, and the feedback
 * form validates its fields before sending and closes after the thank-you alert. host collects the
 * browser intents without opening them, so the tests can check their order and data.
 */
package com.ralsavik.publisher.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.testing.AppTest;

import org.junit.Test;

/** Contact Us: the publisher's pages in the browser, and feedback sent to the server. */
public class ContactUsTest extends AppTest
{
	@Test
	public void linksOpenTheBrowserAndFeedbackReachesTheServer()
	{
		host.launch(PrivateerPressTabActivity.class);
		ContactUsActivity contact = openTab(3);
		ViewGroup layout = (ViewGroup) contact.findViewById(R.id.contact_us_layout);
		// Child 0 of the layout is skipped. Children 1 onward are the three link rows, clicked in
		// order, so the intents arrive in that order.
		for (int i = 1; i < layout.getChildCount(); i++)
			layout.getChildAt(i).performClick();
		host.follow();
		assertEquals(3, host.browserIntents.size());
		assertEquals(Intent.ACTION_VIEW, host.browserIntents.get(0).getAction());
		assertEquals("http://www.facebook.com/pages/Example-Publisher/0000000000", host.browserIntents.get(0).getDataString());
		assertEquals("https://twitter.com/examplepublisher", host.browserIntents.get(1).getDataString());
		assertEquals("http://examplepublisher.example/", host.browserIntents.get(2).getDataString());

		contact.findViewById(R.id.rightButton).performClick();
		FeedbackActivity feedback = host.waitFor(FeedbackActivity.class);
		// Sending the empty form first produces the please_fill alert.
		assertEquals(feedback.getString(R.string.please_fill), messageAfterSend(feedback));
		((EditText) feedback.findViewById(R.id.user_name)).setText("Ada");
		((EditText) feedback.findViewById(R.id.email)).setText("ada@");
		((EditText) feedback.findViewById(R.id.message)).setText("More clockwork, please.");
		// Every field is filled but the address has no domain, so the email check is the one that
		// fails.
		assertEquals(feedback.getString(R.string.email_alert), messageAfterSend(feedback));

		((EditText) feedback.findViewById(R.id.email)).setText("ada@mail.example");
		sendButton(feedback).performClick();
		AlertDialog sent = alertShown("the thank-you");
		assertEquals(feedback.getString(R.string.feedback_sent), shadowOf(sent).getMessage().toString());
		// Confirming the thank-you alert finishes the feedback activity and brings back the tab
		// activity.
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(PrivateerPressTabActivity.class);
		assertTrue(feedback.isDestroyed());
	}

	/**
	 * The send control is found by position as the nav bar's last child, not by id.
	 */
	private static android.view.View sendButton(FeedbackActivity feedback)
	{
		ViewGroup layout = (ViewGroup) feedback.findViewById(R.id.feedback_screen_nav_bar);
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	/**
	 * Presses send, reads the alert's message and dismisses the alert, so the form can be edited
	 * and sent again.
	 */
	private String messageAfterSend(FeedbackActivity feedback)
	{
		sendButton(feedback).performClick();
		AlertDialog alert = alertShown("the alert");
		String message = shadowOf(alert).getMessage().toString();
		alert.dismiss();
		return message;
	}
}
