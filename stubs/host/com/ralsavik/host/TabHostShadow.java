/*
 * HOST ADAPTATION for Robolectric, the app's host here: Robolectric's own shadows of the tab classes only
 * record tabs and start no tab activity. This empty shadow lets the real framework code run.
 */
package com.ralsavik.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup
{
}
