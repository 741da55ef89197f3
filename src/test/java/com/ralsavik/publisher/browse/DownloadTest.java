/*
 * Exercises full issue downloads through CollateralDownloadManager and the shared
 * DownloadObserver. An owned issue is saved to the library and opened for reading, and list rows
 * that reuse views are checked while their downloads finish. Rows must unregister when their
 * screen closes, the server can refuse an issue, and at most three downloads run at once.
 * Ownership comes from signInOwning or signIn before any screen opens. Results are checked on disk
 * under Utility.getDestinationFilePath and in PreserveObjectManager's stored collaterals.
 */
package com.ralsavik.publisher.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralsavik.filedownloadmanager.DownloadObserver;
import com.ralsavik.host.Host;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.publisher.CollateralDownloadManager;
import com.ralsavik.publisher.MuPDFViewerActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.myaccount.MyAccountActivity;
import com.ralsavik.publisher.myaccount.MyCollateralsListScreen;
import com.ralsavik.testing.AppTest;
import com.ralsavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downloads: an owned issue into the library, a refused one, and the limit of three at a time. */
public class DownloadTest extends AppTest
{
	@Test
	public void ownedIssueDownloadsIntoTheLibraryThenOpens() throws Exception
	{
		signInOwning("11", "collateral", "1", ""); // the free Iron Tide #1
		CollateralDetailActivity detail = openIssue("Iron Tide #1");
		assertEquals("Download", text(detail, R.id.single_issue_book_price_button));

		final List<HashMap<String, Object>> reports = new ArrayList<HashMap<String, Object>>();
		// Every report the shared observer broadcasts is captured as a map. The first must carry
		// download_progress and the last download_complete set to true.
		DownloadObserver.getSharedInstance().addObserver((observable, report) -> reports.add((HashMap<String, Object>) report));
		download(detail);
		assertTrue(reports.get(0).containsKey("download_progress"));
		assertEquals(true, reports.get(reports.size() - 1).get("download_complete"));
		assertTrue(new File(Utility.getDestinationFilePath(context) + "11_iron_tide_1.pdf").exists());
		assertNotNull(PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(context, "11"));

		// Once the issue is saved, the same button opens the full issue. The reader must get a
		// preview flag of false; the default of true makes a missing extra fail the check.
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		MuPDFViewerActivity reader = host.waitFor(MuPDFViewerActivity.class);
		assertFalse(reader.getIntent().getBooleanExtra(MuPDFViewerActivity.PREVIEW_KEY, true));
	}

	@Test
	public void aRowTheListBindsAgainFollowsItsNextDownload() throws Exception
	{
		ListView issues = (ListView) ownedSeriesIssues().findViewById(R.id.collateral_listview);
		View cell = null;
		// Two passes through the adapter, each handing back the previous cell as convertView,
		// mimic row recycling. The reused button must then follow the second row's download and
		// not keep showing the first row's.
		for (int row = 0; row < 2; row++)
		{
			cell = issues.getAdapter().getView(row, cell, issues); // the list reuses the row's view
			final Button price = (Button) cell.findViewById(R.id.price_button);
			assertEquals("Download", price.getText().toString());
			price.performClick();
			host.waitUntil("the download of row " + row, () -> price.getText().toString().equals("Read"));
		}
	}

	@Test
	public void rowsLeftBehindStopListeningUnlessTheirIssueIsDownloading() throws Exception
	{
		MyCollateralsListScreen screen = ownedSeriesIssues();
		ListView issues = (ListView) Host.layout(screen).findViewById(R.id.collateral_listview);
		// Starting a download on the first row keeps that row registered with the observer while
		// the download runs.
		issues.getChildAt(0).findViewById(R.id.price_button).performClick();
		DownloadObserver downloads = DownloadObserver.getSharedInstance();
		// Taken after the click, so the count includes all three rows' observers.
		int listening = downloads.countObservers();
		screen.onBackPressed();
		host.follow();
		// Leaving the screen drops the two idle rows at once. The downloading row stays registered
		// until its download is stored, and then it drops as well, ending three below the starting
		// count.
		assertEquals("of the three rows, the downloading one still listens", listening - 2, downloads.countObservers());
		final Collateral first = (Collateral) issues.getAdapter().getItem(0);
		host.waitUntil("the download", () -> PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(context, first.collateralID) != null);
		assertEquals(listening - 3, downloads.countObservers());
	}

	/** Signs in owning the series of three issues, and opens its issues from My Account. */
	private MyCollateralsListScreen ownedSeriesIssues() throws Exception
	{
		signInOwning("1", "series", "3", "receipt from another device");
		MyAccountActivity account = openTab(2);
		final LHTListView cloud = (LHTListView) account.findViewById(R.id.myaccount_listview);
		// The cloud list fills asynchronously, so the wait needs both an adapter and a count of
		// two before position 1, the owned series, is clicked.
		host.waitUntil("the cloud", () -> cloud.getListViewAdapter() != null && cloud.getAdapter().getCount() == 2);
		cloud.performItemClick(null, 1, 1);
		return host.waitFor(MyCollateralsListScreen.class);
	}

	@Test
	public void serverRefusesTheIssueOfAnotherOwner() throws Exception
	{
		// The user signs in without owning Iron Tide #2, so the server refuses its file.
		host.launch(PrivateerPressTabActivity.class);
		signIn();
		loadCatalogue();
		CollateralDetailActivity detail = openIssue("Iron Tide #2");
		Collateral issue = detail.getIntent().getParcelableExtra(Collateral.class.getSimpleName());
		// startDownload still returns true. The refusal comes back later as an alert, after which
		// the manager no longer lists the issue as downloading and no file has been written.
		assertTrue(CollateralDownloadManager.getSharedinstance().startDownload(issue, detail, "pdf/", issue.collateralPdfUrl, false));
		AlertDialog alert = alertShown("the refusal");
		assertEquals(detail.getString(R.string.alert_body_download_pdf), shadowOf(alert).getMessage().toString());
		assertFalse(CollateralDownloadManager.getSharedinstance().isCollateralDownloading(issue, false));
		assertFalse(new File(Utility.getDestinationFilePath(context) + "12_iron_tide_2.pdf").exists());
	}

	@Test
	public void aFourthDownloadWaitsForOneOfThree()
	{
		loadCatalogue();
		CollateralDetailActivity detail = openIssue("Iron Tide #1");
		CollateralDownloadManager downloads = CollateralDownloadManager.getSharedinstance();
		// Three preview downloads take every slot; the true flag marks them as previews, the same
		// flag the fourth issue is checked with.
		for (String id : new String[] { "11", "12", "13" })
		{
			Collateral issue = DataManager.getSharedInstance().getCollateral(id);
			assertTrue(downloads.startDownload(issue, detail, "preview/", issue.collateralPreviewPdfUrl, true));
		}
		Collateral fourth = DataManager.getSharedInstance().getCollateral("21");
		// The fourth, id 21, is turned down at once: startDownload returns false and the limit
		// alert is shown instead of the download waiting in a queue.
		assertFalse(downloads.startDownload(fourth, detail, "preview/", fourth.collateralPreviewPdfUrl, true));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.download_limit_reached_alert_text), shadowOf(alert).getMessage().toString());
		assertFalse(downloads.isCollateralDownloading(fourth, true));
	}
}
