/*
 * Declares initAllWidgets, which takes a Context and does no work.
 */
package com.ralsavik.publisher;

import android.content.Context;

public class LHTWidgetManager {

	public void initAllWidgets(Context context)
	{
	}
}
