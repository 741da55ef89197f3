/*
 * Static helpers with no shared state beyond one compiled pattern and one private preferences
 * file. The JSON getters turn a null container, a missing key or a value of the wrong type into
 * null, 0 or false instead of throwing. validateJSONObject builds on the boolean getter to judge a
 * server answer. The remaining methods are thin wrappers over platform services: preferences,
 * device and file locations, the soft keyboard, bitmap drawing, display metrics and logging.
 */
package com.ralsavik.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the app's libraries: JSON access that gives null, 0 or false for a missing
 * key, preferences, device and file locations, keyboard, bitmaps and screen sizes.
 */
public class Utility
{
	private static final Pattern	EMAIL_PATTERN	= Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * Validates a server response by its "success" flag; a missing or non-boolean flag is a
	 * failure, whose "message" is logged.
	 */
	public static boolean validateJSONObject(JSONObject obj)
	{
		// A null object, and a "success" that is absent or can't be read as a boolean, all give
		// false here, so each of these cases takes the logging branch.
		boolean bResult = getBoolFromJSONObjectAtKey(obj, "success");
		if (!bResult)
		{
			// The conditional's type is Object, so String.valueOf turns a missing object or a
			// missing "message" into the text "null" instead of passing a null reference to the
			// logger.
			LHTLogs(String.valueOf(obj == null ? null : obj.opt("message")), true);
		}
		return bResult;
	}

	public static JSONObject getJSONObjectFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		try
		{
			// A null container and a missing or non-object value both end in null, so callers can
			// chain these getters and test for null once at the end.
			return jsonObject == null ? null : jsonObject.getJSONObject(key);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static JSONArray getJSONArrayFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		try
		{
			return jsonObject == null ? null : jsonObject.getJSONArray(key);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static JSONObject getJSONObjectFromJSONArrayAtIndex(JSONArray jsonArray, int index)
	{
		try
		{
			// An index outside the array also throws JSONException, so it gives null as well.
			return jsonArray == null ? null : jsonArray.getJSONObject(index);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static String getStringFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		try
		{
			return jsonObject == null ? null : jsonObject.getString(key);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static int getIntFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		try
		{
			// 0 stands for a missing key, a null object and a value that can't be read as an int
			// alike, so a stored 0 can't be told apart from absence.
			return jsonObject == null ? 0 : jsonObject.getInt(key);
		}
		catch (JSONException e)
		{
			return 0;
		}
	}

	public static boolean getBoolFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		try
		{
			// The && short-circuits, so a null object gives false without calling getBoolean.
			return jsonObject != null && jsonObject.getBoolean(key);
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	/**
	 * Returns the stored value, or an empty string when nothing is stored under the key.
	 */
	public static String getStringFromSharedPreferancesForKey(Context context, String key)
	{
		// Because of the empty-string default, a key that was never set and a key set to "" look
		// the same to callers.
		return getPreferences(context).getString(key, "");
	}

	public static void setStringInSharedPreferancesForKey(Context context, String key, String value)
	{
		// commit() writes synchronously, so the next read through getPreferences already sees the
		// value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context)
	{
		// Every key lives in one private file named after this class, so keys from all callers
		// share one namespace and must not collide.
		return context.getSharedPreferences(Utility.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	public static String getDeviceID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The folder downloaded files are written to, ending with a separator so that a file name can
	 * be appended directly.
	 */
	public static String getDestinationFilePath(Context context)
	{
		// Appending a name gives a path in the app's internal files folder; for example,
		// "test.pdf" is the file the download test reads back.
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		View focused = activity.getCurrentFocus();
		// When nothing has focus, the decor view's token is used instead, so the keyboard can
		// still be hidden for this window.
		hideSoftKeyboard(activity, focused != null ? focused.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
	}

	public static void hideSoftKeyboard(Context context, IBinder windowToken)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passing 0 rather than HIDE_IMPLICIT_ONLY hides the keyboard even when the user opened it
		// explicitly.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Returns a copy of the bitmap whose chosen corners are rounded with the given radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int radius, boolean topLeft, boolean topRight,
			boolean bottomLeft, boolean bottomRight)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 has an alpha channel, so pixels outside the mask drawn below stay fully
		// transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		// The paint's default opaque colour draws the mask; only the mask's coverage matters,
		// because SRC_IN later keeps the bitmap wherever the mask lies.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Corners that stay square are painted over in full.
		if (!topLeft)
			canvas.drawRect(0, 0, width / 2, height / 2, paint);
		// Each quadrant ends at the integer midpoint: a 101×60 bitmap splits at x 50 and y 30, so
		// the right-hand fills span x 50 to 101.
		if (!topRight)
			canvas.drawRect(width / 2, 0, width, height / 2, paint);
		if (!bottomLeft)
			canvas.drawRect(0, height / 2, width / 2, height, paint);
		if (!bottomRight)
			canvas.drawRect(width / 2, height / 2, width, height, paint);
		// SRC_IN keeps the source only where the destination is already drawn, so the whole mask,
		// square corners included, must be on the canvas before this step.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static int getPixelFromDp(Context context, int dp)
	{
		// applyDimension multiplies by the display density and the cast truncates: at density 1.5,
		// 10 dp gives 15 and 3 dp gives 4.5, truncated to 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidthInPx(Context context)
	{
		// The width in the current orientation, so it changes when the device rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isEmailValid(String email)
	{
		// Null gives false without reaching the pattern.
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static void LHTLogs(String log, boolean isErrorLog)
	{
		// Errors go to the error level under their own tag, and everything else goes to verbose,
		// which many log filters hide.
		if (isErrorLog)
			Log.e("LHT Logs Errror", log);
		else
			Log.v("LHT Logs", log);
	}
}
