/*
 * Horizontal page picker in which a row of numbered labels scrolls beneath a selector label held
 * at the slider's centre. Dragging the selector scrolls the row faster the farther it is from
 * centre. Releasing it animates the selector back and snaps the row so the page beneath is
 * centred. Lifting a finger off the row starts stop-polling in ResponsiveScrollView, and the same
 * snap runs when scrolling ends. The page under the selector comes from the scroll offset, padding
 * and label width, and is reported through onPageSelectedListener.
 */
package com.ralsavik.pageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavik.utility.Utility;

public class LHTPageSlider extends RelativeLayout implements View.OnTouchListener 
{

	private int _xDelta;
	/**
	 * When above zero, mSliderWidth replaces the screen width as the span whose midpoint is the
	 * neutral point; mLeftSideGap is added to that point in changeScrollOffset, where it is
	 * compared with the raw screen X of the touch.
	 */
	public int mLeftSideGap,mSliderWidth;
	private onPageSelectedListener pageSelectedListener ;
	public final int maxSpeed = 10;
	private ViewGroup baseView;
	
	public int pageSelctorAnimationDuration = 200;
	
	public LHTPageSlider(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		
		 // Both public size fields are still zero here, so the selector position and padding below
		 // use half the screen width; callers that set mSliderWidth must call
		 // positionPageSelectorToCenter and addPaddingToNumberView again.
		 baseView= (ViewGroup)View.inflate(context, R.layout.slider_view, null);
		 addView(baseView);
		
		 positionPageSelectorToCenter();
		 addPaddingToNumberView();
		 
		 setScrollViewTouchLister();
	}
	
	/**
	 * onPageSeleceted gets getSelectedPageIndex after a snap; onPageChanged gets the selector's
	 * label minus one each time the selector text is set.
	 */
	public interface onPageSelectedListener{
		public void onPageSeleceted(int newPosistion);
		public void onPageChanged(int pageNumber);
	}
	public void setOnPageSelectedListener(onPageSelectedListener mPageSelectedListener){
		pageSelectedListener = mPageSelectedListener;
	}
	
	private void setScrollViewTouchLister(){
		final ResponsiveScrollView scrollView = (ResponsiveScrollView)findViewById(R.id.scroller);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View viewObj, MotionEvent event) {
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_UP:
						// Polling starts on finger lift, and returning false leaves the scroll
						// view to handle the gesture itself; the stop callback snaps, updates the
						// selector and removes itself so it fires once per lift.
						setOnScrollStopListener(viewObj);
						break;
							
				}
				return false;
			}
		});
	}
	private void setOnScrollStopListener(View viewObj){
		final ResponsiveScrollView scrollView = (ResponsiveScrollView)viewObj; 
		scrollView.startScrollerTask();
		scrollView.setOnScrollStoppedListener(new ResponsiveScrollView.OnScrollStoppedListener(){

            @Override
            public void onScrollStopped(){
                reLocateScrollView();
                setPageSelectorText(getSelectedPageView().getText().toString());
                scrollView.removeScrollStoppedListener();
            }
        });
	}	
	public void addPages(int number){
		LinearLayout pageContainer = (LinearLayout)findViewById(R.id.number_container);
		// Each label is 60 px wide and shows its one-based number; all share the number_text id,
		// so getPageNumberWidth measures the first one found.
		for(int i=1; i<=number; i++){			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setText(""+i);
			textView.setId(R.id.number_text);
			pageContainer.addView(textView);
		}
	}
	
	public void addPaddingToNumberView(){
		LinearLayout numberContainer = (LinearLayout)findViewById(R.id.number_container); 
		// Padding both ends by the selector's start position lets the first and last labels scroll
		// under the selector.
		numberContainer.setPadding((int)getInitialPageSelectorPosition(), 0,(int)getInitialPageSelectorPosition(),0);
	}
	public void positionPageSelectorToCenter()
	{
		TextView pageSelector = (TextView)findViewById(R.id.page_selector);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin =(int)getInitialPageSelectorPosition();
		pageSelector.setLayoutParams(layoutParams);
		pageSelector.setOnTouchListener(this);
	}
	private int getPageSelectorWidth(){
		// Uses the drawable's intrinsic width, not the view's measured width, so it works before
		// layout.
		Drawable d = getResources().getDrawable(R.drawable.page_selection);
		int width = d.getIntrinsicWidth();
		return width;
	}
	private float getNeutralPoistion(){
		return mSliderWidth > 0 ? mSliderWidth/2 : Utility.getScreenWidthInPx(getContext()) /2.0f;
	}
	private float getInitialPageSelectorPosition(){
		// Example: a 600 px slider and a 40 px selector drawable give 300 - 20 = 280.
		float xPosition = getNeutralPoistion() - getPageSelectorWidth() / 2;
		Log.v("", "xPosition: "+xPosition);
		return  xPosition;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		TextView textView = getSelectedPageView();
		if(textView != null){
			setPageSelectorText(textView.getText().toString());
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
	            @SuppressWarnings("deprecation")
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            // Saves the finger's offset inside the selector so the selector does not jump when
	            // the drag begins.
	            _xDelta = X - lParams.leftMargin;
	            
				break;
				
			case MotionEvent.ACTION_UP:                    
			    animatePageSelectorToOrignalPosition(view);
		        break;
		        
		    case MotionEvent.ACTION_POINTER_DOWN:
		            break;
		            
		    case MotionEvent.ACTION_POINTER_UP:
		            break;
		            
		    case MotionEvent.ACTION_MOVE:
		    		changeScrollOffset(X);
			        @SuppressWarnings("deprecation")
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			        layoutParams.leftMargin = X - _xDelta;
			        layoutParams.rightMargin = -250;
			        view.setLayoutParams(layoutParams);
			        break;
		}
		baseView.invalidate();
	    return true;
	}
	public TextView getSelectedPageView(){
		TextView textViewUnderPageSelector = getPageTextViewAtIndex(getSelectedPageIndex());
		return textViewUnderPageSelector;
	}
	
	public int getSelectedPageIndex(){
		ResponsiveScrollView scroller = (ResponsiveScrollView)findViewById(R.id.scroller);
		// Content X under the selector's centre, less the left padding, divided by label width;
		// e.g. scrollX 100, a 40 px selector (neutral minus start is 20) and 60 px labels give 120
		// / 60 = 2.
		float number=   ( scroller.getScrollX() + getNeutralPoistion() - getInitialPageSelectorPosition() ) / getPageNumberWidth();
		LinearLayout pageContainer = (LinearLayout)findViewById(R.id.number_container);
		// Results at or past the label count clamp to the last page.
		return pageContainer.getChildCount() <= number ? pageContainer.getChildCount() -1 : (int)Math.floor(number);
	}
	private TextView getPageTextViewAtIndex(int index){
		LinearLayout pageContainer = (LinearLayout)findViewById(R.id.number_container);
		return (TextView)pageContainer.getChildAt(index);
	}
	private void setPageSelectorText(String text){
		TextView textView = (TextView)findViewById(R.id.page_selector);
		textView.setText(text);
		if(pageSelectedListener != null){
			// Labels are one-based, so label "5" reports index 4; the text must parse as an
			// integer.
			pageSelectedListener.onPageChanged(Integer.parseInt(text.trim())-1);
		}
	}
	private int getPageNumberWidth(){
		TextView textView = (TextView)findViewById(R.id.number_text);
		int width = textView.getWidth();
		return width;
	}
	private void reLocateScrollView(){
		final ResponsiveScrollView scroller = (ResponsiveScrollView)findViewById(R.id.scroller);
        
        // Delta that puts the selected label's centre on the neutral point; e.g. scrollX 100,
        // neutral 300, label left 400 and width 60 give -30, so the row scrolls by +30.
        int newOffSet = (int) (scroller.getScrollX() + getNeutralPoistion() - getSelectedPageView().getWidth()/2 -getSelectedPageView().getLeft());
        scroller.smoothScrollBy(newOffSet*-1,0);
        
        if(pageSelectedListener != null){
        	pageSelectedListener.onPageSeleceted(getSelectedPageIndex());
        }
	}
	
	
	public void selectPage(int index){
		final ResponsiveScrollView scroller = (ResponsiveScrollView)findViewById(R.id.scroller);
    	LinearLayout pageContainer = (LinearLayout)findViewById(R.id.number_container);
    	final TextView textView = (TextView)pageContainer.getChildAt(index);
    	ViewTreeObserver vto = textView.getViewTreeObserver(); 
    	// Waits for a layout pass so the label's left edge is measured, and unregisters at once so
    	// it runs only once.
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    	    public void onGlobalLayout() { 
    	        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
    	        
    	        
    	        // Aligns the label's left edge with the selector's start: target scrollX is left
    	        // minus start, e.g. 2680 - 280 = 2400.
    	        int newOffSet = (int) (scroller.getScrollX() + getInitialPageSelectorPosition() -textView.getLeft());
    	        Utility.LHTLogs("new offSet: "+newOffSet, false);
    	        scroller.smoothScrollBy(newOffSet*-1,0);
    	        
    	        setPageSelectorText(""+textView.getText());
    	    } 
    	}); 
	}
	
	private void animatePageSelectorToOrignalPosition(final View view){
        TranslateAnimation anim = new TranslateAnimation( 0f, getInitialPageSelectorPosition()- view.getLeft(), 0.0f, 0.0f );
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 //Move your Button View here after the animation is finished.
            		reLocateScrollView();
            		// The animation moves only the drawn image, so the layout still sits where it
            		// was dragged; the view is hidden, its leftMargin reset on a later message,
            		// then shown again.
            		view.setVisibility(View.INVISIBLE);
            		view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
							layoutParams.leftMargin = (int) getInitialPageSelectorPosition();
							layoutParams.rightMargin = -250;
							view.setLayoutParams(layoutParams);
							view.setVisibility(View.VISIBLE);
						}
					}, 1);
            }

        });
        anim.setDuration(pageSelctorAnimationDuration);
        view.startAnimation( anim );
	}
	
	private void changeScrollOffset(int x){
		int offSet = 0;
		// Both branches give the signed distance of x from neutral plus gap, and each move scrolls
		// a tenth of it: with neutral 300 and gap 50, x = 450 scrolls 10 px right and x = 250
		// scrolls 10 px left.
		if(x > getNeutralPoistion()+mLeftSideGap){
			offSet = x-(int)(getNeutralPoistion()+mLeftSideGap);
		}else{
			offSet = ((int)(getNeutralPoistion()+mLeftSideGap) - x )*-1;
		}
		ResponsiveScrollView scroller = (ResponsiveScrollView)findViewById(R.id.scroller);
		scroller.startScrollerTask();
		scroller.scrollBy(offSet/10,0);
	}
	
}
