/*
 * HOST: the app's start under Robolectric, its host here. Runs the launcher, SplashScreen, as a
 * device would (through Host), against the server and billing stand-ins, until the four-tab
 * screen is up, then prints the screen on top, its current tab and the texts it shows.
 * Run it with the README's start command.
 */
package com.ralsavik.host;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.privateerpress.R;
import com.ralsavik.privateerpress.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start()
	{
		Host host = new Host();
		host.launch(SplashScreen.class);
		PrivateerPressTabActivity tabs = host.waitFor(PrivateerPressTabActivity.class);
		host.waitUntil("the featured offers", () -> Host.texts(host.current()).size() > 3);
		TabHost tabHost = tabs.getTabHost();
		Activity shown = host.current();
		StringBuilder out = new StringBuilder("\n=== The app is up ===\n");
		out.append("Screen on top: ").append(host.top().getClass().getSimpleName()).append('\n');
		out.append("Current tab: ").append(tabHost.getCurrentTab()).append(" (").append(shown.getClass().getSimpleName())
				.append(")\n");
		out.append("Tabs:");
		for (int tab = 0; tab < tabHost.getTabWidget().getTabCount(); tab++)
			out.append("  ").append(((TextView) tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tab_indicator_text)).getText());
		out.append("\nTexts shown:\n");
		for (String text : Host.texts(shown))
			out.append("  ").append(text).append('\n');
		System.out.println(out);
	}
}
