/*
 * Runs purchases and free claims from the detail screen through the test billing service and the
 * test server. Paid purchases of an issue and of a series fail, an already-owned answer leads to a
 * restore prompt, and a free issue is taken both signed in and signed out. Each test opens its
 * issue through openWithPrices so that store prices and billing readiness are settled first. It
 * then checks the server's owned list through Server.owned, the stored cloud model, and
 * PreserveObjectManager's pending transactions.
 */
package com.ralsavik.publisher.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.models.Cloud;
import com.ralsavik.testing.AppTest;
import com.ralsavik.testing.Server;

import org.json.JSONArray;
import org.junit.Test;

/** Buying through the billing stand-in, and taking free issues, signed in or not. */
public class PurchaseTest extends AppTest
{
	/**
	 * Waits in order for the catalogue, the store prices and LHTInAppPurchase readiness before
	 * opening, so a press on a price button reaches billing.
	 */
	private CollateralDetailActivity openWithPrices(String name)
	{
		loadCatalogue();
		waitForPrices();
		host.waitUntil("billing", () -> LHTInAppPurchase.getSharedInstance("", context).isInAppPurchaseReady());
		return openIssue(name);
	}

	@Test
	public void paidIssueAndSeriesEndUnpaid() throws Exception
	{
		String username = signInFirst();
		final CollateralDetailActivity detail = openWithPrices("Iron Tide #2");
		// The paid purchase fails, so afterwards no transaction is kept, the server records no
		// series and the button still shows the price.
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		AlertDialog alert = alertShown("the purchase failure");
		assertEquals(detail.getString(R.string.puchase_fail_alert_text), shadowOf(alert).getMessage().toString());
		alert.dismiss();

		// The series price fills in after the screen opens, so it is polled before the series
		// button is pressed.
		host.waitUntil("the series price", () -> text(detail, R.id.multiple_issues_price_button).equals("$4.99"));
		detail.findViewById(R.id.multiple_issues_price_button).performClick();
		alert = alertShown("the series purchase failure");
		assertEquals(detail.getString(R.string.puchase_fail_alert_text), shadowOf(alert).getMessage().toString());

		assertNull(PreserveObjectManager.getSharedInstance().getTransactionDataFromPreserve(context));
		assertEquals(0, Server.owned(username).getJSONObject("response").getJSONArray("series_data").length());
		assertEquals("$1.99", text(detail, R.id.single_issue_book_price_button));
	}

	@Test
	public void alreadyOwnedIssueOffersToRestore()
	{
		CollateralDetailActivity detail = openWithPrices("Sky Raiders #2");
		// The billing service is primed to answer that the item is already owned, so the press
		// produces a restore prompt instead of a purchase.
		host.billing().answerAlreadyOwned();
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		AlertDialog prompt = alertShown("the restore prompt");
		assertEquals(detail.getString(R.string.restore_purchase_alert_text), shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void freeIssueTakenSignedInIsRecordedOnTheServer() throws Exception
	{
		String username = signInFirst();
		final CollateralDetailActivity detail = openWithPrices("Iron Tide #1");
		assertEquals("Free", text(detail, R.id.single_issue_book_price_button));
		// Signed in, a free issue goes straight to the server and then downloads. The button reads
		// Downloading and later Read, and no pending transaction is left behind.
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		host.waitUntil("the cloud", () -> DataManager.getSharedInstance().getCloudModelObject(context) != null);

		JSONArray owned = Server.owned(username).getJSONObject("response").getJSONArray("series_data");
		assertEquals("11", owned.getJSONObject(0).getJSONArray("collateral_array").getJSONObject(0).getString("collateral_id"));
		Cloud cloud = DataManager.getSharedInstance().getCloudModelObject(context);
		assertEquals("11", cloud.seriesArray[0].collaterals[0].collateralID);
		assertTrue(text(detail, R.id.single_issue_book_price_button).startsWith("Downloading"));
		host.waitUntil("the download", () -> text(detail, R.id.single_issue_book_price_button).equals("Read"));
		assertNull(PreserveObjectManager.getSharedInstance().getTransactionDataFromPreserve(context));
	}

	@Test
	public void freeIssueTakenSignedOutIsKeptUntilSignIn() throws Exception
	{
		CollateralDetailActivity detail = openWithPrices("Iron Tide #1");
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		AlertDialog refused = alertShown("the refusal");
		// Signed out, the claim is refused. The alert's neutral button keeps the claim as a stored
		// transaction for item 11 of type collateral, while the button still reads Free.
		refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.follow();
		assertNotNull(PreserveObjectManager.getSharedInstance().getTransactionData(context, "11", "collateral"));
		assertEquals("Free", text(detail, R.id.single_issue_book_price_button));

		String username = signIn();
		// Signing in sends the stored transaction. The store emptying is the sign that it was
		// sent, and the server's owned list then shows item 11.
		host.waitUntil("the stored purchase to be sent", () -> PreserveObjectManager.getSharedInstance().getTransactionDataFromPreserve(context) == null);
		JSONArray owned = Server.owned(username).getJSONObject("response").getJSONArray("series_data");
		assertEquals("11", owned.getJSONObject(0).getJSONArray("collateral_array").getJSONObject(0).getString("collateral_id"));
	}

	/** Signs in from the My Account tab before anything else. */
	private String signInFirst() throws Exception
	{
		// Sign-in goes through the tab activity, so it is launched first.
		host.launch(com.ralsavik.privateerpress.PrivateerPressTabActivity.class);
		return signIn();
	}
}
