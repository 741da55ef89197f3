/*
 * REPLACEMENT for the ViewPagerIndicator library's CirclePageIndicator: the served 2.4.1 build
 * lacks startAutoScroll(Activity, int) and stopAutoScroll(), which the app calls. Only the members
 * the app uses: one circle per page with the current one filled, and a timed move to the next page.
 */
package com.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private final Paint		strokePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint		fillPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler	handler		= new Handler(Looper.getMainLooper());
	private ViewPager		viewPager;
	private Runnable		autoScroll;

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.DKGRAY);
		strokePaint.setStrokeWidth(2);
		fillPaint.setColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager viewPager)
	{
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	/**
	 * Moves the pager to its next page every period, from the last page back to the first, until
	 * stopAutoScroll or the activity finishes.
	 */
	public void startAutoScroll(final Activity activity, final int periodMillis)
	{
		stopAutoScroll();
		autoScroll = new Runnable()
		{
			public void run()
			{
				if (activity.isFinishing() || viewPager == null)
					return;
				PagerAdapter adapter = viewPager.getAdapter();
				if (adapter != null && adapter.getCount() > 0)
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
				handler.postDelayed(this, periodMillis);
			}
		};
		handler.postDelayed(autoScroll, periodMillis);
	}

	public void stopAutoScroll()
	{
		if (autoScroll != null)
			handler.removeCallbacks(autoScroll);
		autoScroll = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		float radius = getHeight() / 4f;
		float gap = radius * 3;
		float left = (getWidth() - gap * (count - 1)) / 2f;
		for (int page = 0; page < count; page++)
		{
			canvas.drawCircle(left + page * gap, getHeight() / 2f, radius, page == viewPager.getCurrentItem() ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
