/*
 * HOST ADAPTATION for Robolectric, the app's host here: does the device's part for the app. It
 * installs the billing stand-in where the app binds to the store's service, starts the activities
 * and services the app starts, keeps the back stack (pausing, stopping, resuming and destroying as
 * a device would), hands activity results back, records the browser intents it would pass on, and
 * turns the device, making the screen on top again.
 */
package com.ralsavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class Host
{
	/** An activity on the back stack, and who started it for which result. */
	private static class Entry
	{
		ActivityController<? extends Activity>	controller;
		Intent									intent;
		int										requestCode;
		Activity								caller;
	}

	private final Application				application	= RuntimeEnvironment.getApplication();
	private final List<Entry>				stack		= new ArrayList<Entry>();
	private final StandInBillingService		billing		= new StandInBillingService();
	/**
	 * Counts starts across all services; a device numbers start ids for each service on its own.
	 */
	private int								serviceStarts;

	/** Intents for other apps (the browser), which the device would hand on. */
	public final List<Intent>				browserIntents	= new ArrayList<Intent>();

	public Host()
	{
		Intent bind = new Intent(StandInBillingService.ACTION).setPackage(StandInBillingService.PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(StandInBillingService.PACKAGE, StandInBillingService.class.getName()), billing);
	}

	public StandInBillingService billing()
	{
		return billing;
	}

	/** Starts the activity as the launcher would. */
	public <T extends Activity> T launch(Class<T> activityClass)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, activityClass);
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requestCode = -1;
		entry.controller = Robolectric.buildActivity(activityClass, intent).setup();
		// Unlike a device, which pauses and stops the screen a new one covers, launch leaves any
		// screen below as it was.
		stack.add(entry);
		follow();
		return activityClass.cast(entry.controller.get());
	}

	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The activity the user sees: the top one, or the current tab's activity of a tab screen. */
	public Activity current()
	{
		Activity top = top();
		if (top instanceof ActivityGroup)
		{
			Activity tab = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (tab != null)
				return tab;
		}
		return top;
	}

	/** The user turns the device: the screen on top is made again, handing on what it retains. */
	public Activity rotate()
	{
		// Only the top screen gets the new configuration; on a device, the screens below are also
		// made again once they are shown.
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
		Configuration turned = new Configuration(top.get().getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		top.configurationChange(turned);
		follow();
		return top.get();
	}

	/** The user leaves the app: its screen on top is paused and stopped. */
	public void leave()
	{
		stack.get(stack.size() - 1).controller.pause().stop();
		follow();
	}

	/** The user comes back to the app's screen on top. */
	public void comeBack()
	{
		stack.get(stack.size() - 1).controller.restart().resume();
		follow();
	}

	/** Runs the main thread and does what the app asked of the device, until nothing is left. */
	public void follow()
	{
		boolean changed = true;
		while (changed)
		{
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(application).getNextStartedService()) != null)
			{
				startService(service);
				changed = true;
			}
			// Robolectric gives the newest start first; the device starts them in their order.
			List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
			ShadowActivity.IntentForResult next;
			while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null)
			{
				shadowOf(application).getNextStartedActivity();
				started.add(0, next);
			}
			for (ShadowActivity.IntentForResult start : started)
			{
				open(start.intent, start.requestCode);
				changed = true;
			}
			for (int index = stack.size() - 1; index >= 0; index--)
			{
				if (stack.get(index).controller.get().isFinishing())
				{
					close(index);
					changed = true;
				}
			}
		}
	}

	/** Follows the app until the activity the user sees, or the top one, is of the class. */
	public <T extends Activity> T waitFor(final Class<T> activityClass)
	{
		waitUntil(activityClass.getSimpleName(), () -> activityClass.isInstance(current()) || activityClass.isInstance(top()));
		return activityClass.cast(activityClass.isInstance(current()) ? current() : top());
	}

	public void waitUntil(String what, BooleanSupplier condition)
	{
		// Gives up after 30 seconds of wall time and checks every 20 ms; a device has no such
		// limit.
		long deadline = System.currentTimeMillis() + 30000;
		while (true)
		{
			follow();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("Timed out waiting for " + what + "; the user sees " + current());
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The texts the user sees on the activity, in screen order: each shown TextView, Button and
	 * list row, after the screen is laid out as the device lays it out.
	 */
	public static List<String> texts(Activity activity)
	{
		List<String> texts = new ArrayList<String>();
		collectTexts(layout(activity), texts);
		return texts;
	}

	/** Lays the activity's screen out as the device does before drawing it; gives its root. */
	public static View layout(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		return root;
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int index = 0; index < group.getChildCount(); index++)
				collectTexts(group.getChildAt(index), texts);
		}
	}

	private void open(Intent intent, int requestCode)
	{
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(application.getPackageName()))
		{
			browserIntents.add(intent);
			return;
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requestCode = requestCode;
		entry.caller = current();
		Entry covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (covered != null)
			covered.controller.pause();
		try
		{
			Class<? extends Activity> activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
			entry.controller = Robolectric.buildActivity(activityClass, intent).setup();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("No activity " + component, e);
		}
		stack.add(entry);
		if (covered != null)
			covered.controller.stop();
	}

	private void close(int index)
	{
		Entry closed = stack.remove(index);
		boolean wasTop = index == stack.size();
		if (wasTop)
			closed.controller.pause();
		Activity activity = closed.controller.get();
		if (wasTop && !stack.isEmpty())
		{
			Entry uncovered = stack.get(stack.size() - 1);
			uncovered.controller.restart();
			if (closed.requestCode >= 0 && closed.caller != null)
				shadowOf(closed.caller).receiveResult(closed.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			uncovered.controller.resume();
		}
		if (wasTop)
			closed.controller.stop();
		closed.controller.destroy();
	}

	private void startService(Intent intent)
	{
		// The billing stand-in is bound, not started.
		if (intent.getComponent() == null)
			return;
		try
		{
			Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each start builds and creates a new service and never destroys it. A device keeps
			// one running instance and only calls onStartCommand again for later starts.
			Robolectric.buildService(serviceClass, intent).create().startCommand(0, ++serviceStarts);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("No service for " + intent, e);
		}
	}
}
