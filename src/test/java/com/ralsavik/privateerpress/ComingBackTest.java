/*
 * Follows one round trip through the app's lifecycle. A purchase tried while the servers are down
 * is kept by PreserveObjectManager. Leaving the app sets DataManager's update flag, and coming
 * back clears it, reloads the catalogue and sends the kept purchase. The checks read the flag,
 * wait on AllDataParsedObserver and finally ask the server which issues the user owns.
 */
package com.ralsavik.privateerpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.testing.AppTest;
import com.ralsavik.testing.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** Leaving the app sets the update flag; the tab screen's next start refreshes and resends. */
public class ComingBackTest extends AppTest
{
	@Test
	public void comingBackRefreshesTheDataAndResendsStoredPurchases() throws Exception
	{
		loadCatalogue();
		host.launch(PrivateerPressTabActivity.class);
		String username = signIn();
		CollateralDetailActivity detail = openIssue("Iron Tide #1");
		whileServersAreDown(() -> {
			// With the servers down, the price button brings up the network alert; its button is
			// pressed, and host.follow lets the result settle.
			detail.findViewById(R.id.single_issue_book_price_button).performClick();
			alertShown("the network alert").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			host.follow();
		});
		assertNotNull("kept while the server is out of reach",
				PreserveObjectManager.getSharedInstance().getTransactionData(context, "11", "collateral"));
		detail.onBackPressed();
		host.waitFor(PrivateerPressTabActivity.class);

		host.leave();
		assertTrue(DataManager.getSharedInstance().getBoolFromSharedPreferences(context));

		final List<Object> refreshed = new ArrayList<Object>();
		AllDataParsedObserver.getSharedInstance().addObserver((observable, data) -> refreshed.add(data));
		// Coming back clears the flag at once, before the refresh finishes.
		host.comeBack();
		assertFalse(DataManager.getSharedInstance().getBoolFromSharedPreferences(context));
		host.waitUntil("the refresh", () -> !refreshed.isEmpty());
		// Null from the preserve means the kept purchase was sent and removed.
		host.waitUntil("the stored purchase to be sent", () -> PreserveObjectManager.getSharedInstance().getTransactionDataFromPreserve(context) == null);
		JSONArray owned = Server.owned(username).getJSONObject("response").getJSONArray("series_data");
		// Issue 11 is now the first owned collateral the server lists.
		assertEquals("11", owned.getJSONObject(0).getJSONArray("collateral_array").getJSONObject(0).getString("collateral_id"));
	}
}
