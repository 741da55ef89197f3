package com.ralsavik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads (the server, downloads) while running the main looper. */
public final class Wait
{
	private Wait()
	{
	}

	public static void until(String what, BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("Timed out waiting for " + what);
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

	/** Lets pending work settle for a moment, for checks that nothing more arrives. */
	public static void settle()
	{
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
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
}
