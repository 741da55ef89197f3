/*
 * Supplies a banner pager with one FeaturedScreenPagingFragment per advertisement, and that
 * fragment loads and shows the advertisement's image. The advertisements array has to be set
 * before the pager asks for the count or for pages.
 */
package com.ralsavik.publisher.featured;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsavik.publisher.models.Advertisement;
import com.viewpagerindicator.IconPagerAdapter;

public class PagingFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	public Advertisement[] advertisements;



	/**
	 * @param fm
	 */
	public PagingFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * @see com.viewpagerindicator.IconPagerAdapter#getIconResId(int)
	 */
	@Override
	public int getIconResId(int index) {
		 
		return 0;
	}

	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int pos) 
	{
	
		FeaturedScreenPagingFragment objFrag = new FeaturedScreenPagingFragment();
		// The index wraps with modulo, so position 4 over three advertisements picks index 1;
		// positions below the count map to themselves.
		objFrag.advertisement = advertisements[pos % advertisements.length];
		return objFrag;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() 
	{
		return advertisements.length;
	}
	/**
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		
		// The title is the banner image URL, built the same way as getImageURL in
		// FeaturedScreenPagingFragment.
		return "http://publisher.example/application/uploads/banner/" + advertisements[position % advertisements.length].adImagePath;
	}

	
	
}
