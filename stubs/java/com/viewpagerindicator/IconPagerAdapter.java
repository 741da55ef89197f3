/*
 * REPLACEMENT for the ViewPagerIndicator library's IconPagerAdapter, whose served build lacks the
 * auto-scroll the app calls on CirclePageIndicator: the members the app uses.
 */
package com.viewpagerindicator;

/** A pager adapter that can give an icon for each page. */
public interface IconPagerAdapter
{
	/** The icon's drawable id for the page, or 0 for none. */
	int getIconResId(int index);
}
