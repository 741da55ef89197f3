/*
 * Checks that store prices for the catalogue's products arrive in two batches when there are more
 * than twenty. The test fetches the latest data from the server and pads one series with copies of
 * an issue. It hands that answer to DataManager by hand and records every notification from the
 * shared product-details and prices-finished observers. Once the prices are done, it checks the
 * batch count, where prices landed in the featured and category models, that an unpriced product
 * keeps a null price, and that a price for an unknown series changes no series.
 */
package com.ralsavik.publisher.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsavik.android.trivialdrivesample.util.Inventory;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.inapppurcahse.events.ProductDetailsObserver;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Featured;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.testing.AppTest;
import com.ralsavik.testing.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Store prices reach the catalogue in batches of at most 20 products, the store's limit. */
public class PricesTest extends AppTest
{
	@Test
	public void moreThanTwentyProductsArePricedInTwoBatches() throws Exception
	{
		JSONObject answer = Server.post(Server.STORE + "getLatestData", "device_id", "test");
		JSONArray issues = answer.getJSONObject("response").getJSONArray("getDataForAllCategories").getJSONObject(0)
				.getJSONArray("series_array").getJSONObject(1).getJSONArray("collateral_array");
		// Eighteen copies bring the catalogue to 24 products, so 6 come from the server; 24 splits
		// into a batch of 20 and a batch of 4.
		for (int extra = 1; extra <= 18; extra++)
		{
			// Rebuilding from the string gives each copy its own object before its ids are
			// changed. The ids run "91" to "918" and "issue.unlisted.1" to "issue.unlisted.18",
			// all distinct from the server's own.
			issues.put(new JSONObject(issues.getJSONObject(0).toString()).put("collateral_id", "9" + extra).put("playStore_product_id",
					"issue.unlisted." + extra));
		}
		final List<Object> batches = new ArrayList<Object>();
		final List<Object> done = new ArrayList<Object>();
		// The lambdas only collect what they hear; they run while host.waitUntil drives the main
		// looper below.
		ProductDetailsObserver.getSharedInstance().addObserver((observable, inventory) -> batches.add(inventory));
		PricesFromPlayStoreResponseObserver.getSharedInstance().addObserver((observable, finished) -> done.add(finished));

		RequestData requestData = new RequestData(context);
		// The request is built by hand so that the padded answer, not a fresh fetch, is what
		// DataManager parses.
		requestData.responseData = answer;
		requestData.senderData = "stamp";
		DataManager.getSharedInstance().onLatestDataResponse(requestData);
		// The prices-finished notification comes after the last batch, so both batches are
		// recorded by the time it arrives.
		host.waitUntil("the prices", () -> !done.isEmpty());

		assertEquals("24 products: 20, then 4", 2, batches.size());
		// One product known to be in each batch shows the split reached the store as two requests.
		assertTrue(((Inventory) batches.get(0)).hasDetails("issue.irontide.2"));
		assertTrue(((Inventory) batches.get(1)).hasDetails("issue.clockworkvale.2"));
		// The first featured offer's two series each carry the price of their first issue.
		Featured offer = DataManager.getSharedInstance().getFearuredModelObject(context)[0];
		assertEquals("$1.99", offer.seriesArray[0].collaterals[0].collateralPrice);
		assertEquals("$2.99", offer.seriesArray[1].collaterals[0].collateralPrice);
		Collateral bookTwo = DataManager.getSharedInstance().getCategoryModelObject(context)[1].series[0].collaterals[1];
		assertEquals("$4.99", bookTwo.collateralPrice);
		// Collateral "95" is the fifth padded copy; the store gave no details for it, so its price
		// stays null.
		assertNull(DataManager.getSharedInstance().getCollateral("95").collateralPrice);

		DataManager.getSharedInstance().updateSeries("99", "$9.99", context); // a series the catalogue lacks
		// Walking every series of every category shows the unknown id was ignored, not applied to
		// some other series.
		for (Category category : DataManager.getSharedInstance().getCategoryModelObject(context))
			for (Series series : category.series)
				assertNotEquals("$9.99", series.seriesPrice);
	}
}
