/*
 * Checks the first run from the splash screen, and then the catalogue refresh that compares the
 * server's time stamp with the stored one. AllDataParsedObserver reports true when a new catalogue
 * is parsed and false when the cache is used. The third test tells the two paths apart by those
 * values, in order. Outages come from whileServersAreDown, during which the network alert holds
 * back the cache load until its button is pressed.
 */
package com.ralsavik.privateerpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.cmlibrary.database.DatabaseHelper;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.featured.FeaturedScreen;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.myaccount.MyAccountActivity;
import com.ralsavik.testing.AppTest;
import com.ralsavik.testing.Server;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start: splash, billing set-up, the catalogue, and the four-tab screen. */
public class StartTest extends AppTest
{
	@Test
	public void splashLoadsTheCatalogueAndOpensTheFourTabs() throws Exception
	{
		host.launch(SplashScreen.class);
		PrivateerPressTabActivity tabs = host.waitFor(PrivateerPressTabActivity.class);

		assertTrue(DatabaseHelper.getSharedInstance(context).checkDataBase());
		assertTrue(LHTInAppPurchase.getSharedInstance("", context).isInAppPurchaseReady());
		// The stored stamp must equal the server's current one, which is read here straight from
		// the server.
		String stamp = Server.post(Server.STORE + "getLatestTimeStamp").getJSONObject("response").getString("timeStamp");
		assertEquals(stamp, Utility.getStringFromSharedPreferancesForKey(context, "timeStamp"));
		Category[] categories = DataManager.getSharedInstance().getCategoryModelObject(context);
		// The category order follows the catalogue: Comics first, then Graphic Novels.
		assertEquals("Comics", categories[0].categoryName);
		assertEquals("Graphic Novels", categories[1].categoryName);
		assertEquals("Iron Tide #1", categories[0].series[0].collaterals[0].collateralName);
		assertEquals(2, PreserveObjectManager.getSharedInstance().getAllCategoriesFromPreserved(context).length);

		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		// The first tab opens on the featured screen.
		assertTrue(host.current() instanceof FeaturedScreen);
		// openTab counts from zero, so 2 is the account tab, and the tab host records it as
		// current.
		assertTrue(openTab(2) instanceof MyAccountActivity);
		assertEquals(2, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void theSplashLastsItsTimeAndBackDuringItOpensNothing() throws Exception
	{
		SplashScreen splash = host.launch(SplashScreen.class);
		host.waitUntil("the catalogue", () -> DataManager.getSharedInstance().getCategoryModelObject(context) != null);
		// The catalogue is ready, but the splash stays up until its time is over.
		assertTrue("the splash is still shown", host.top() == splash);
		splash.onBackPressed();
		host.follow();
		Thread.sleep(4500); // past the splash's four seconds
		host.follow();
		// Back during the splash cancels the pending switch, so nothing is started even after the
		// time is up.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void unchangedTimeStampAndServerOutageLoadTheCache()
	{
		final List<Object> parsed = new ArrayList<Object>();
		AllDataParsedObserver.getSharedInstance().addObserver((observable, data) -> parsed.add(data));
		loadCatalogue();
		host.waitUntil("the new catalogue", () -> parsed.size() == 1);
		// true marks a freshly parsed catalogue.
		assertEquals(true, parsed.get(0));

		PrivateerPressTabActivity tabs = host.launch(PrivateerPressTabActivity.class);
		// Asked again with an unchanged time stamp, the publisher loads the cache and reports
		// false.
		LHTPublisher.getSharedInstance(tabs).getLatestDataFromWebBasedOnTimeStamp(tabs);
		host.waitUntil("the cached catalogue", () -> parsed.size() == 2);
		assertEquals("same time stamp: the cache", false, parsed.get(1));

		final AlertDialog[] alert = new AlertDialog[1];
		whileServersAreDown(() -> {
			LHTPublisher.getSharedInstance(tabs).getLatestDataFromWebBasedOnTimeStamp(tabs);
			alert[0] = alertShown("the network alert");
		});
		assertEquals(tabs.getString(R.string.network_alert_content), shadowOf(alert[0]).getMessage().toString());
		// Still two, because nothing is parsed while the alert waits.
		assertEquals(2, parsed.size());
		alert[0].getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The alert's button starts the cache load.
		host.waitUntil("the cached catalogue", () -> parsed.size() == 3);
		assertEquals("server down: the cache", false, parsed.get(2));
		// The cache still holds both categories.
		assertEquals(2, DataManager.getSharedInstance().getCategoryModelObject(context).length);
	}
}
