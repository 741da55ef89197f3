/*
 * Walks My Account through one account's life. Signed out, it shows Login and only the library
 * segment. After an account owning the free first Iron Tide issue signs in, the cloud lists that
 * series. From there the issue is downloaded, then shows in the library, opens in the reader and
 * is deleted along with its file. Signing out empties the cloud list and the cloud model. rows
 * turns a list into the series_name of each row, so whole lists compare as one string.
 */
package com.ralsavik.publisher.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralsavik.listview.LHTListView;
import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.publisher.MuPDFViewerActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.testing.AppTest;
import com.ralsavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** My Account: the sign-in button, the cloud of owned issues, the library of downloaded ones. */
public class MyAccountTest extends AppTest
{
	/**
	 * Counts rows through the list's adapter but reads each row through its list-view adapter;
	 * String.valueOf turns a missing name into "null" instead of failing.
	 */
	private static List<String> rows(LHTListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(String.valueOf(list.getListViewAdapter().getItem(i).get("series_name")));
		return names;
	}

	@Test
	public void cloudAndLibraryFollowTheAccount() throws Exception
	{
		loadCatalogue();
		host.launch(PrivateerPressTabActivity.class);
		// Index 2 is the third tab, My Account.
		final MyAccountActivity account = openTab(2);
		assertEquals("Login", text(account, R.id.login_button));
		assertFalse("the library segment shows alone", account.findViewById(R.id.myaccounttext).isShown());

		// One issue bought from issue 1 on, with empty transaction data.
		signInOwning("11", "collateral", "1", ""); // the free Iron Tide #1
		assertEquals("Logout", text(account, R.id.login_button));
		final LHTListView cloud = (LHTListView) account.findViewById(R.id.myaccount_listview);
		// Two rows: the All Items row plus one row per owned series.
		host.waitUntil("the cloud", () -> cloud.getListViewAdapter() != null && cloud.getAdapter().getCount() == 2);
		assertEquals("[All Items (1), Iron Tide (1)]", rows(cloud).toString());

		// Row 1 is the Iron Tide row, since row 0 is All Items.
		cloud.performItemClick(null, 1, 1);
		MyCollateralsListScreen owned = host.waitFor(MyCollateralsListScreen.class);
		ListView issues = (ListView) owned.findViewById(R.id.collateral_listview);
		// The first row's view is built afresh from the adapter, and its price button is tapped
		// and watched directly.
		final View cell = issues.getAdapter().getView(0, null, issues);
		final Button price = (Button) cell.findViewById(R.id.price_button);
		assertEquals("Download", price.getText().toString());
		price.performClick();
		// The same button turns from Download to Read when the file is saved.
		host.waitUntil("the download", () -> price.getText().toString().equals("Read"));
		owned.onBackPressed();
		host.waitFor(PrivateerPressTabActivity.class);

		final LHTListView library = (LHTListView) account.findViewById(R.id.myaccount_listview_library);
		// The library shows the series once the issue is on the device.
		assertEquals("[All Items (1), Iron Tide (1)]", rows(library).toString());
		library.performItemClick(null, 1, 1);
		LibraryCollateralListScreen downloaded = host.waitFor(LibraryCollateralListScreen.class);
		ListView list = (ListView) downloaded.findViewById(R.id.collateral_listview_library);
		list.getAdapter().getView(0, null, list).findViewById(R.id.read_button).performClick();
		MuPDFViewerActivity reader = host.waitFor(MuPDFViewerActivity.class);
		// Finishing the reader and waiting for the list lets the host close the reader and resume
		// the list.
		reader.finish();
		host.waitFor(LibraryCollateralListScreen.class);

		// After Edit, the row is built again so it reflects the editing state with its delete
		// button shown.
		downloaded.findViewById(R.id.edit_button).performClick();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_button).getVisibility());
		row.findViewById(R.id.delete_button).performClick();
		AlertDialog confirm = alertShown("the delete confirmation");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete ends on the tab screen.
		host.waitFor(PrivateerPressTabActivity.class);
		// The file name joins the issue id and its name, under the app's destination folder.
		assertFalse(new File(Utility.getDestinationFilePath(context) + "11_iron_tide_1.pdf").exists());
		assertEquals("[]", rows(library).toString());

		account.findViewById(R.id.login_button).performClick();
		AlertDialog logout = alertShown("the logout question");
		logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.follow();
		assertEquals("Login", text(account, R.id.login_button));
		// The cloud list empties on sign-out as well as the cloud model.
		assertEquals(0, cloud.getAdapter().getCount());
		assertNull(DataManager.getSharedInstance().getCloudModelObject(context));
		assertTrue(account.findViewById(R.id.myaccounttext).getVisibility() == View.VISIBLE);
	}
}
