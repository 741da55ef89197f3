/*
 * HOST ADAPTATION for Robolectric, the app's host here: a tab screen's LocalActivityManager starts
 * its tab activities through the device's activity thread, which Robolectric has not. This shadow
 * starts each tab's activity as Robolectric starts activities, once per tab, and answers which one
 * is current.
 */
package com.ralsavik.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow
{
	private final Map<String, ActivityController<? extends Activity>>	activities	= new HashMap<String, ActivityController<? extends Activity>>();
	private String														currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent)
	{
		ActivityController<? extends Activity> controller = activities.get(id);
		if (controller == null)
		{
			try
			{
				Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null).resume();
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalArgumentException("No activity for " + intent, e);
			}
			activities.put(id, controller);
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id)
	{
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity()
	{
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId()
	{
		return currentId;
	}
}
