/*
 * Checks the issue detail screen against the loaded catalogue and the store prices: its texts and
 * cover, the single and series price buttons, the owned state after sign-in, and the preview path
 * that downloads a file and opens it in the reader. Prices are only asserted after waitForPrices.
 * The series price is polled because it fills in after the screen has opened.
 */
package com.ralsavik.publisher.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsavik.publisher.MuPDFViewerActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.testing.AppTest;
import com.ralsavik.utility.Utility;

import java.io.File;

import org.junit.Test;

/** The detail screen: the issue's cover, texts, store price, button states, preview and series. */
public class DetailTest extends AppTest
{
	@Test
	public void detailShowsTheIssueWithItsStorePrices()
	{
		loadCatalogue();
		// Prices are fetched before the issue is opened, so the single issue button already shows
		// the store price when it is read.
		waitForPrices();
		final CollateralDetailActivity detail = openIssue("Iron Tide #2");
		assertEquals("Iron Tide #2", text(detail, R.id.collateral_name));
		assertEquals("Storm front", text(detail, R.id.collateral_small_description));
		assertEquals("The fleet sails into the storm to find the iron lantern.", text(detail, R.id.collateral_description));
		assertEquals("$1.99", text(detail, R.id.single_issue_book_price_button));
		host.waitUntil("the cover", () -> ((ImageView) detail.findViewById(R.id.book_cover_image)).getDrawable() instanceof BitmapDrawable);

		assertEquals(View.VISIBLE, detail.findViewById(R.id.multiple_issues_price_button).getVisibility());
		assertEquals("3 issues", text(detail, R.id.buy_multiple_issue_label));
		// The series button is visible at once, but its price text is filled in later, so it is
		// polled instead of read directly.
		host.waitUntil("the series price", () -> text(detail, R.id.multiple_issues_price_button).equals("$4.99"));

		detail.onBackPressed();
		// Iron Tide #1 carries no store price, and its button reads Free in place of one.
		CollateralDetailActivity free = openIssue("Iron Tide #1");
		assertEquals("Free", text(free, R.id.single_issue_book_price_button));
	}

	@Test
	public void subscriberOwnsTheSeriesIssues() throws Exception
	{
		// With this series ownership, an issue of the series counts as owned: the series button is
		// disabled and the single button offers Download in place of a price.
		signInOwning("1", "series", "3", "receipt from another device");
		CollateralDetailActivity detail = openIssue("Iron Tide #3");
		assertEquals("Subscribed", text(detail, R.id.multiple_issues_price_button));
		assertFalse(detail.findViewById(R.id.multiple_issues_price_button).isEnabled());
		assertEquals("Download", text(detail, R.id.single_issue_book_price_button));
	}

	@Test
	public void previewDownloadsThenOpensInTheReader()
	{
		loadCatalogue();
		CollateralDetailActivity detail = openIssue("Sky Raiders #1");
		// Tapping the cover starts the preview download. The file name joins the id, the
		// lower-cased name with underscores, and a _preview suffix, so id 21 with Sky Raiders #1
		// gives 21_sky_raiders_1_preview.pdf.
		detail.findViewById(R.id.book_cover_image).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.progressBar1).getVisibility());
		MuPDFViewerActivity reader = host.waitFor(MuPDFViewerActivity.class);
		assertTrue(reader.getIntent().getBooleanExtra(MuPDFViewerActivity.PREVIEW_KEY, false));
		assertTrue(new File(Utility.getDestinationFilePath(context) + "21_sky_raiders_1_preview.pdf").exists());
		assertEquals("Preview", text(detail, R.id.preview_overlay));

		// Rotating recreates the reader, and the bookmark button stays hidden, so the preview flag
		// carries over to the new instance.
		MuPDFViewerActivity turned = (MuPDFViewerActivity) host.rotate();
		assertEquals("a turned preview stays one", View.GONE, turned.findViewById(R.id.bookmark_button).getVisibility());
	}
}
