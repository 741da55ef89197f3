/*
 * Exercises the sample activities of the page slider and download libraries. The slider tests lay
 * the sample out with Host.layout, then click or send raw touch events to its selector and read
 * the page number it shows. The download test first fetches the expected bytes itself. It then
 * launches the download screen and polls the written file until the contents match and a
 * completion result has reached the observer.
 */
package com.ralsavik.pageslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.filedownloadmanager.DownloadActivity;
import com.ralsavik.filedownloadmanager.DownloadObserver;
import com.ralsavik.filedownloadmanager.DownloadService;
import com.ralsavik.host.Host;
import com.ralsavik.testing.AppTest;
import com.ralsavik.utility.Utility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


/** The libraries' sample screens: the page slider and the one-file download. */
public class SampleScreensTest extends AppTest
{
	/**
	 * Fully qualified because the sample activity in this package is itself named Test, which
	 * hides JUnit's annotation of that name.
	 */
	@org.junit.Test
	public void pageSliderSelectsThePageAsked()
	{
		Test demo = host.launch(Test.class);
		LinearLayout pages = (LinearLayout) demo.findViewById(R.id.number_container);
		// The sample fills its container with 300 pages.
		assertEquals(300, pages.getChildCount());
		ViewGroup screen = (ViewGroup) Host.layout(demo).findViewById(android.R.id.content);
		((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
		// The slider moves on the screen's next layout.
		demo.getWindow().getDecorView().requestLayout();
		// Runs the main looper forward 100 ms, so the requested layout and the slider's move are
		// done before the selector is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("41", ((TextView) demo.findViewById(R.id.page_selector)).getText().toString());
	}

	@org.junit.Test
	public void draggingRightSelectsLaterPagesUpToTheLast()
	{
		Test demo = host.launch(Test.class);
		Host.layout(demo);
		TextView selector = (TextView) demo.findViewById(R.id.page_selector);
		int[] at = new int[2];
		selector.getLocationOnScreen(at);
		// Grabbing the selector at its centre, in screen coordinates, keeps the first touch on it.
		int grab = at[0] + selector.getWidth() / 2;
		drag(selector, MotionEvent.ACTION_DOWN, grab);
		// Fifty moves to one point, 40 px right of the grab, make a short drag.
		for (int i = 0; i < 50; i++)
			drag(selector, MotionEvent.ACTION_MOVE, grab + 40);
		drag(selector, MotionEvent.ACTION_UP, grab + 40);
		assertTrue(Integer.parseInt(selector.getText().toString()) > 1);

		View slider = demo.findViewById(R.id.page_slider);
		slider.getLocationOnScreen(at);
		// Moving 5000 times to the slider's right edge pushes the selector as far as it goes,
		// which must be the last page, 300, and no further.
		for (int i = 0; i < 5000; i++)
			drag(selector, MotionEvent.ACTION_MOVE, at[0] + slider.getWidth());
		drag(selector, MotionEvent.ACTION_UP, at[0] + slider.getWidth());
		assertEquals("300", selector.getText().toString());
	}

	private static void drag(View view, int action, int x)
	{
		// Down time and event time are 0 and y is fixed at 10; only x and the action vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@org.junit.Test
	public void downloadDemoFetchesTheSampleDocument() throws Exception
	{
		byte[] served;
		// Fetched here first, so the test knows the exact bytes the screen should save.
		try (InputStream input = new URL("http://files.example/uploads/pdf/sample_document.pdf").openStream())
		{
			served = input.readAllBytes();
		}
		List<Object> results = new ArrayList<>();
		DownloadObserver.getSharedInstance().addObserver((observable, result) -> results.add(result));
		host.launch(DownloadActivity.class);
		final File file = new File(Utility.getDestinationFilePath(context) + "test.pdf");
		// content() gives an empty array until the file exists, so the poll keeps waiting instead
		// of throwing.
		host.waitUntil("the sample document", () -> Arrays.equals(served, content(file)));
		// The screen hears its download's progress and completion along with the test.
		host.waitUntil("its completion", () -> results.stream().anyMatch(result -> ((Map<?, ?>) result).containsKey(DownloadService.DOWNLOAD_COMPLETE)));
		// There are two observers: the test's own and the download screen's.
		assertEquals(2, DownloadObserver.getSharedInstance().countObservers());
	}

	/**
	 * A missing or unreadable file reads as empty, which the poll treats as not yet done.
	 */
	private static byte[] content(File file)
	{
		try
		{
			return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
		}
		catch (java.io.IOException e)
		{
			return new byte[0];
		}
	}
}
