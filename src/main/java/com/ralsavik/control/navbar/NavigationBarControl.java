/*
 * The fields must be set before getNavigationBar, which reads them once, so later changes do not
 * reach a bar already built. buttonsPosition picks the layout. Each button found in that layout
 * gets its image and a listener that calls the named method on the context by reflection.
 */
package com.ralsavik.control.navbar;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A screen's navigation bar: a background, a header text and up to two image buttons, each of
 * which calls the public method of the given name, taking a View, on the context that made the bar.
 */
public class NavigationBarControl
{
	/** 0 no button, 1 a left button, 2 a right button, 3 both. */
	public int			buttonsPosition;

	public int			backgroundResourceID;

	public CharSequence	headerText;

	/** In sp; 0 keeps the layout's size. */
	public int			headerTextSize;

	public int			leftButtonResourceID;

	public int			rightButtonResourceID;

	public String		leftButtonCallBackMethodName;

	public String		rightButtonCallBackMethodName;

	private Context		context;

	public NavigationBarControl(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds the bar: a RelativeLayout without buttons, a LinearLayout with them.
	 */
	public View getNavigationBar()
	{
		int layout;
		switch (buttonsPosition)
		{
			case 1:
				layout = R.layout.header_with_one_button_left_side;
				break;
			case 2:
				layout = R.layout.header_with_one_button_right_side;
				break;
			case 3:
				layout = R.layout.header_with_two_buttons;
				break;
			// Any value other than 1, 2 or 3, including the default 0, gives the bar without
			// buttons.
			default:
				layout = R.layout.header_without_button;
				break;
		}
		View navigationBar = View.inflate(context, layout, null);
		// Zero, the default, keeps the layout's own background; the same holds for the button
		// images.
		if (backgroundResourceID != 0)
			navigationBar.setBackgroundResource(backgroundResourceID);
		TextView header = (TextView) navigationBar.findViewById(R.id.headerText);
		header.setText(headerText);
		if (headerTextSize > 0)
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize);
		setButton((Button) navigationBar.findViewById(R.id.leftButton), leftButtonResourceID, leftButtonCallBackMethodName);
		setButton((Button) navigationBar.findViewById(R.id.rightButton), rightButtonResourceID, rightButtonCallBackMethodName);
		return navigationBar;
	}

	private void setButton(Button button, int resourceID, final String callBackMethodName)
	{
		// findViewById gives null when the chosen layout has no view with that id, so that side is
		// skipped.
		if (button == null)
			return;
		if (resourceID != 0)
			button.setBackgroundResource(resourceID);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Without a method name the button still takes taps but does nothing.
				if (callBackMethodName == null)
					return;
				try
				{
					// The method is looked up on each tap, so a missing or non-public method fails
					// only when the button is pressed, as an unchecked exception.
					Method method = context.getClass().getMethod(callBackMethodName, View.class);
					method.invoke(context, view);
				}
				catch (Exception e)
				{
					throw new RuntimeException(callBackMethodName + "(View) failed on " + context.getClass().getName(), e);
				}
			}
		});
	}
}
