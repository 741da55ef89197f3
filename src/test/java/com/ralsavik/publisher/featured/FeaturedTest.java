/*
 * Drives the Featured tab after the catalogue loads and the tab screen is launched and laid out.
 * The banner pager must hold two banners, move on by itself every five seconds and wrap back to
 * the first. A banner tap must open its issue's detail screen, while a banner for an issue missing
 * from the catalogue opens nothing. An offer row opens its issue, and the right button opens My
 * Account. openedIssue reads which issue the detail screen got and closes it, so each check starts
 * again from the tab screen.
 */
package com.ralsavik.publisher.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ralsavik.host.Host;
import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.myaccount.MyAccountActivity;
import com.ralsavik.testing.AppTest;

import java.time.Duration;

import org.junit.Test;

/** The Featured tab: banners from the server that scroll by themselves, and the featured offers. */
public class FeaturedTest extends AppTest
{
	@Test
	public void bannersAndOffersOpenTheirIssues()
	{
		loadCatalogue();
		PrivateerPressTabActivity tabs = host.launch(PrivateerPressTabActivity.class);
		final FeaturedScreen featured = (FeaturedScreen) host.current();
		// The pager only creates its page views once laid out; before this it has no children to
		// look in.
		Host.layout(tabs);
		final ViewPager pager = (ViewPager) featured.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The banner counts as shown once its image has loaded into a bitmap background.
		host.waitUntil("the banner image", () -> pager.getChildAt(0) != null && bannerImage(pager).getBackground() instanceof BitmapDrawable);

		// Advancing the main looper's clock by 5000 ms runs the timed scroll once: from item 0 to
		// 1, then, with two banners, back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals("wraps to the first banner", 0, pager.getCurrentItem());

		bannerImage(pager).performClick();
		assertEquals("12", openedIssue().collateralID);
		Advertisement withdrawn = new Advertisement();
		withdrawn.collateralID = "99"; // an issue the catalogue no longer has
		featured.OnItemClick(withdrawn);
		// Following the host lets any activity the tap started be opened before checking that the
		// Featured screen is still shown.
		host.follow();
		assertTrue("nothing opens", host.current() instanceof FeaturedScreen);

		ListView offers = (ListView) featured.findViewById(R.id.featured_listview);
		assertEquals(1, offers.getHeaderViewsCount());
		// List positions count the header row, so position 3 is the third offer, whose issue is
		// "21".
		offers.performItemClick(null, 3, 3);
		assertEquals("21", openedIssue().collateralID);

		featured.findViewById(R.id.rightButton).performClick();
		host.follow();
		assertTrue(host.current() instanceof MyAccountActivity);
	}

	/**
	 * Gives the banner image of the first child page that has one and has layout params, in child
	 * order. The pager keeps neighbouring pages as children, so this is not necessarily the page
	 * showing.
	 */
	private static android.view.View bannerImage(ViewPager pager)
	{
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			android.view.View page = pager.getChildAt(i);
			if (page.findViewById(R.id.add_banner_imageveiw) != null && ((ViewPager.LayoutParams) page.getLayoutParams()) != null)
				return page.findViewById(R.id.add_banner_imageveiw);
		}
		// Failing with a message here makes a missing banner clear instead of a null pointer
		// later.
		throw new AssertionError("no banner shown");
	}

	/** The issue the detail screen opened with; the screen is closed again. */
	private Collateral openedIssue()
	{
		// The detail screen receives the issue as a parcelable extra keyed by the Collateral
		// class's simple name.
		CollateralDetailActivity detail = host.waitFor(CollateralDetailActivity.class);
		Collateral collateral = detail.getIntent().getParcelableExtra(Collateral.class.getSimpleName());
		detail.onBackPressed();
		// Waiting for the tab screen lets the host finish closing the detail screen before the
		// next step.
		host.waitFor(PrivateerPressTabActivity.class);
		return collateral;
	}
}
