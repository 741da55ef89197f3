/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page at a time from its adapter; a horizontal fling moves to the next or the previous
 * page. Subclasses hear when a page is shown (onMoveToChild, onSettle) and when one goes
 * (onUnsettle, onNotInUse).
 */
public class MuPDFReaderView extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
	private final GestureDetector		gestureDetector;
	private final ScaleGestureDetector	scaleDetector;
	private Adapter						adapter;
	private View						shown;
	private int							current;

	public MuPDFReaderView(Context context)
	{
		super(context);
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setMuPDFCore(MuPDFCore core)
	{
	}

	/** Links inside pages are not followed by this replacement. */
	public void setLinksEnabled(boolean enabled)
	{
	}

	/** The current page is shown once the view is laid out, or when a page is chosen. */
	public void setAdapter(Adapter adapter)
	{
		this.adapter = adapter;
		removeAllViews();
		shown = null;
		post(new Runnable()
		{
			public void run()
			{
				if (shown == null)
					show(current);
			}
		});
	}

	public int getDisplayedViewIndex()
	{
		return current;
	}

	/** Moves to the page; an index outside the document's pages is ignored. */
	public void setDisplayedViewIndex(int index)
	{
		if (adapter == null || index < 0 || index >= adapter.getCount())
			return;
		current = index;
		onMoveToChild(index);
		show(index);
	}

	/** Draws the shown page again, as after a search result changed. */
	public void resetupChildren()
	{
		if (shown instanceof PageView)
			((PageView) shown).addHq(true);
	}

	private void show(int index)
	{
		if (adapter == null || adapter.getCount() == 0)
			return;
		View old = shown;
		if (old != null)
		{
			onUnsettle(old);
			onNotInUse(old);
			removeView(old);
		}
		shown = adapter.getView(index, null, this);
		addView(shown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onSettle(shown);
	}

	protected void onMoveToChild(int i)
	{
	}

	protected void onSettle(View v)
	{
	}

	protected void onUnsettle(View v)
	{
	}

	protected void onNotInUse(View v)
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (Math.abs(velocityX) > Math.abs(velocityY))
			setDisplayedViewIndex(current + (velocityX < 0 ? 1 : -1));
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector)
	{
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}
}
