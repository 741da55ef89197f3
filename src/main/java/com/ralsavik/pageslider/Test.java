package com.ralsavik.pageslider;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ralsavik.utility.Utility;

public class Test extends Activity implements LHTPageSlider.onPageSelectedListener
{

	LHTPageSlider mPageSlider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.test_layout);

            mPageSlider = (LHTPageSlider)findViewById(R.id.page_slider);
            
            // Must be set before the selector is centred and the number view padded. The two calls
            // below redo what the constructor did with the screen width.
            mPageSlider.mSliderWidth = getSliderWidth();  // This property should be set before positioning the page selector and padding the number view
            // ****************************
            // Comment the above line to set full screen width to pageSlider. 
            // *****************************
            mPageSlider.mLeftSideGap = getResources().getDrawable(R.drawable.book_icon).getMinimumWidth() + Utility.getPixelFromDp(this, 8) *2; // This property should be set before setOnTouch Listener called
            // 300 pages labelled 1..300.
            mPageSlider.addPages(300);
            mPageSlider.positionPageSelectorToCenter();
            mPageSlider.addPaddingToNumberView();
            mPageSlider.setOnPageSelectedListener(this);
    }
    
    public void scrollNext(View scrollNext){
        // Index 40 is the page labelled 41.
        mPageSlider.selectPage(40);
    }
    
    private int getSliderWidth(){
    		DisplayMetrics metrics = getResources().getDisplayMetrics();
    		
    		// Screen width minus both icons and 8 dp on each side of each icon. Example: 1080 px,
    		// two 100 px icons and 8 dp = 24 px give 1080 - 200 - 96 = 784.
    		int sliderWidth = metrics.widthPixels - getResources().getDrawable(R.drawable.book_icon).getMinimumWidth() - getResources().getDrawable(R.drawable.bookmark_button).getMinimumWidth();
    		// Double GIve padding left a Nd Right S
    		sliderWidth -= Utility.getPixelFromDp(this, 8) *4;
    		Log.v("", "sliderWidth: "+sliderWidth);
    		Log.v("", "getResources().getDrawable(R.drawable.book_icon).getMinimumWidth(): "+getResources().getDrawable(R.drawable.book_icon).getMinimumWidth());
    		return sliderWidth;
    }

	@Override
	public void onPageSeleceted(int position) {
		Utility.LHTLogs("New page Selected: "+position, false);
	}
	 @Override
    public void onPageChanged(int pageNumber){
    	 Utility.LHTLogs("New page pageNumber: "+pageNumber, false);
        
    }
}
