/*
 * Detects the end of scrolling by polling: startScrollerTask records the offset and posts a check
 * 100 ms later. Each check reposts itself while the offset keeps changing, and once two samples
 * match it calls the registered stop listener.
 */
package com.ralsavik.pageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ResponsiveScrollView  extends HorizontalScrollView
{
	
	private OnScrollStoppedListener onScrollStoppedListener;
	private int initialPosition;
	/**
	 * Polling interval in milliseconds.
	 */
	private int newCheck = 100;

	
	public ResponsiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollStoppedListener{
        void onScrollStopped();
    }
	
	public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
		onScrollStoppedListener = listener;
	}
	public void removeScrollStoppedListener(){
		onScrollStoppedListener = null;
	}
	
	private Runnable scrollerTask = new Runnable(){
        @Override
        public void run() {

            int newPosition = getScrollX();
            // A match ends polling because the task is not reposted; with no listener set, nothing
            // is reported.
            if(initialPosition - newPosition == 0){//has stopped

                if(onScrollStoppedListener!=null){

                    onScrollStoppedListener.onScrollStopped();
                }
            }
            else{
                initialPosition = getScrollX();
                ResponsiveScrollView.this.postDelayed(scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask() {
            initialPosition = getScrollX();
            ResponsiveScrollView.this.postDelayed(scrollerTask, newCheck);
    }
}
