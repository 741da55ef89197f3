/*
 * Tests PreserveObjectManager, the shared store over PreservedObject that keeps pending user
 * transactions, downloaded collaterals grouped under their series, and the whole category tree.
 * Each test writes through the manager and reads back through its getters, using small model
 * objects built by the helpers at the end. Together they fix the store's rules: one transaction
 * per item id and type, one stored copy of each collateral, a series dropped once it is empty, and
 * categories replaced as a set. The last test checks that PreservedObject refuses an object it
 * cannot serialize.
 */
package com.ralsavik.publisher.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.models.UserTransaction;
import com.ralsavik.preservedobject.PreservedObject;

import com.ralsavik.testing.AppTest;

import java.util.Date;

import org.junit.Test;

/** The app's local store: transactions, downloaded series and categories kept in SQLite. */
public class PreserveObjectManagerTest extends AppTest
{
	/**
	 * The manager is a shared instance, and every call takes the context it stores through.
	 */
	private final PreserveObjectManager store = PreserveObjectManager.getSharedInstance();

	@Test
	public void transactionsAreStoredOncePerItemAndTypeAndRemovedById()
	{
		store.addTransactionDataToPreseve(context, transaction("11", "collateral", "first"));
		store.addTransactionDataToPreseve(context, transaction("11", "series", "second"));
		// This has the same item id and type as the first add, so it replaces it. Two transactions
		// remain, the collateral one now holds again, and the series one stays second.
		store.addTransactionDataToPreseve(context, transaction("11", "collateral", "again"));

		UserTransaction[] stored = store.getTransactionDataFromPreserve(context);
		assertEquals(2, stored.length);
		assertEquals("again", store.getTransactionData(context, "11", "collateral").transactionData);
		assertEquals("second", stored[1].transactionData);

		// Removal takes the item id as a number, although the id is stored as a string.
		store.removeTransactionDataFromPreseve(context, 11, "series ");
		assertFalse(store.doesTransactionExist(context, "11", "series"));
		assertTrue(store.doesTransactionExist(context, "11", "collateral"));
		store.removeTransactionDataFromPreseve(context, 11, "collateral");
		// With nothing left, the getter returns null, not an empty array.
		assertNull(store.getTransactionDataFromPreserve(context));
	}

	@Test
	public void downloadedCollateralsAreKeptUnderTheirSeries()
	{
		Series wars = series("1", "Wars");
		Series tales = series("2", "Tales");
		// Adding a collateral stores it under the given series and creates the series entry the
		// first time that series is seen.
		store.addCollateralToPreserveObject(context, collateral("10", "1"), wars);
		store.addCollateralToPreserveObject(context, collateral("11", "1"), wars);
		store.addCollateralToPreserveObject(context, collateral("20", "2"), tales);
		Collateral reread = collateral("10", "1");
		reread.currentPageNumber = 4;
		// Re-adding id 10 replaces its stored copy: the total stays at three, and page 4 is what
		// is read back.
		store.addCollateralToPreserveObject(context, reread, wars);

		Series[] all = store.getAllSeriesFromPreserveObject(context);
		assertEquals(2, all.length);
		assertEquals("Wars", all[0].seriesName);
		assertEquals(2, all[0].collaterals.length);
		assertEquals(3, store.getAllCollaterlsFromPreserve(context).length);
		assertEquals(4, store.getCollateralWithIdFromPreserve(context, "10").currentPageNumber);
		// An id that was never stored gives null.
		assertNull(store.getCollateralWithIdFromPreserve(context, "99"));

		store.deleteCollateral(context, collateral("12", "1")); // not stored: both series stay whole
		store.deleteCollateral(context, collateral("21", "2"));
		assertEquals(2, store.getSeriesFromPreserveObjectWithId(context, "1").collaterals.length);
		assertEquals("20", store.getSeriesFromPreserveObjectWithId(context, "2").collaterals[0].collateralID);

		// Deleting empties series 1 one issue at a time; once its last issue goes, the series
		// itself is removed and only Tales remains.
		store.deleteCollateral(context, collateral("10", "1"));
		assertEquals(1, store.getSeriesFromPreserveObjectWithId(context, "1").collaterals.length);
		store.deleteCollateral(context, collateral("11", "1"));
		all = store.getAllSeriesFromPreserveObject(context);
		assertEquals(1, all.length);
		assertEquals("Tales", all[0].seriesName);
	}

	@Test
	public void categoriesAreReplacedAsAWhole()
	{
		// A category nests series, which nest collaterals, and the whole tree is read back from
		// the store down to the collateral id.
		Category first = new Category();
		first.categoryId = "1";
		first.categoryName = "Comics";
		first.series = new Series[] { series("1", "Wars") };
		first.series[0].collaterals = new Collateral[] { collateral("10", "1") };
		Category second = new Category();
		second.categoryId = "2";
		second.categoryName = "Novels";
		second.series = new Series[0];
		store.addAllCategoriesInPreserved(context, new Category[] { first, second });

		Category[] stored = store.getAllCategoriesFromPreserved(context);
		assertEquals(2, stored.length);
		assertEquals("Comics", stored[0].categoryName);
		assertEquals("10", stored[0].series[0].collaterals[0].collateralID);

		// Storing a new array replaces the earlier set entirely, so Comics is gone and only Novels
		// remains.
		store.addAllCategoriesInPreserved(context, new Category[] { second });
		stored = store.getAllCategoriesFromPreserved(context);
		assertEquals(1, stored.length);
		assertEquals("Novels", stored[0].categoryName);
	}

	@Test
	public void seriesStoredInOneMillisecondStayApart()
	{
		long before;
		long after;
		// Starts again from a cleared store until both series are added within the same
		// millisecond, so the two are created in a single clock tick. A later issue for Wars must
		// then still join Wars and leave Tales as a separate second series.
		do
		{
			new PreservedObject(context).removeAllObjects();
			before = new Date().getTime();
			store.addCollateralToPreserveObject(context, collateral("10", "1"), series("1", "Wars"));
			store.addCollateralToPreserveObject(context, collateral("20", "2"), series("2", "Tales"));
			after = new Date().getTime();
		}
		while (before != after);
		store.addCollateralToPreserveObject(context, collateral("11", "1"), series("1", "Wars"));

		Series[] all = store.getAllSeriesFromPreserveObject(context);
		assertEquals(2, all[0].collaterals.length);
		assertEquals("Tales", all[1].seriesName);
	}

	@Test
	public void anObjectThatCannotBeSerializedIsNotStored()
	{
		PreservedObject preserved = new PreservedObject(context);
		try
		{
			// A plain Object cannot be serialized, so addObjectForKey throws
			// IllegalArgumentException and nothing is left under the key.
			preserved.addObjectForKey(new Object(), "plain");
			fail("stored");
		}
		catch (IllegalArgumentException expected)
		{
		}
		assertFalse(preserved.doesObjectExistForKey("plain"));
	}

	/**
	 * Builds a transaction for one issue bought, with fixed credentials; only the item id, the
	 * type and the data vary between calls.
	 */
	private static UserTransaction transaction(String itemId, String type, String data)
	{
		UserTransaction transaction = new UserTransaction();
		transaction.username = "reader";
		transaction.password = "secret";
		transaction.purchaseItemID = itemId;
		transaction.purchaseType = type;
		transaction.transactionData = data;
		transaction.numberOfIssuesBought = 1;
		return transaction;
	}

	private static Series series(String id, String name)
	{
		Series series = new Series();
		series.seriesId = id;
		series.seriesName = name;
		return series;
	}

	/**
	 * The name comes from the id, so id 10 gives Issue 10, and series_id ties the collateral to
	 * its series.
	 */
	private static Collateral collateral(String id, String seriesId)
	{
		Collateral collateral = new Collateral();
		collateral.collateralID = id;
		collateral.series_id = seriesId;
		collateral.collateralName = "Issue " + id;
		return collateral;
	}
}
