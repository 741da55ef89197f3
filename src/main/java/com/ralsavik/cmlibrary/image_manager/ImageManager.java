/*
 * Fetches one image for one view without blocking the caller. execute first looks in a
 * process-wide memory cache keyed by address and change date. On a miss, a shared pool reads the
 * image from the cache folder or downloads and saves it, decodes it, caches it in memory and posts
 * delivery to the main thread. deliver then hands the bitmap to the named callback, or sets it as
 * the view's src or background.
 */
package com.ralsavik.cmlibrary.image_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ralsavik.cmlibrary.ContentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image off the main thread, from memory, the app's cache folder or the network, and
 * sets it on a view or hands it to a named callback.
 */
public class ImageManager
{
	private static final String						TAG				= ImageManager.class.getSimpleName();

	/**
	 * LruCache counts each entry as 1 unless sizeOf is overridden, so this keeps the 50 most
	 * recently used bitmaps whatever their size.
	 */
	private static final LruCache<String, Bitmap>	memoryCache		= new LruCache<String, Bitmap>(50);

	/**
	 * Shared by every instance, so at most three images load at once and later requests wait in
	 * the queue.
	 */
	private static final ExecutorService			executor		= Executors.newFixedThreadPool(3);

	public static enum ImageSetType
	{
		Src, Background
	}

	/** Whether the image becomes the view's src (an ImageView) or its background. */
	public ImageSetType								mImageSetType	= ImageSetType.Src;

	private final String							imageUrl;

	private final String							modifiedDate;

	private Object									callbackTarget;

	private String									callbackMethodName;

	/**
	 * @param modifiedDate
	 *            the image's change date on the server, if known; a new date loads it again
	 */
	public ImageManager(String imageUrl, String modifiedDate)
	{
		this.imageUrl = imageUrl;
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Names the target's public method, taking the Bitmap and the View, that receives the image
	 * instead of the view.
	 */
	public void setResponseCallbackWithView(Object target, String methodName)
	{
		callbackTarget = target;
		callbackMethodName = methodName;
	}

	public void execute(final Context context, final View view)
	{
		if (imageUrl == null)
			return;
		// A changed date gives a new key, so the old copy in memory and on disk is not reused; for
		// address a and no date the key is a#.
		final String key = imageUrl + "#" + (modifiedDate == null ? "" : modifiedDate);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null)
		{
			deliver(context, view, bitmap);
			return;
		}
		final File cacheFolder = new File(context.getCacheDir(), "images");
		executor.execute(new Runnable()
		{
			public void run()
			{
				final Bitmap loaded = load(cacheFolder, key);
				// A failed load caches and delivers nothing, so the view keeps whatever it showed.
				if (loaded == null)
					return;
				memoryCache.put(key, loaded);
				// Views may only be touched on the main thread, so delivery is posted to its
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						deliver(context, view, loaded);
					}
				});
			}
		});
	}

	private Bitmap load(File cacheFolder, String key)
	{
		// The name joins the key's hash in hex and its length: key a# hashes to 3042, giving
		// be2_2.
		File cacheFile = new File(cacheFolder, Integer.toHexString(key.hashCode()) + "_" + key.length());
		try
		{
			byte[] bytes;
			if (cacheFile.exists())
			{
				bytes = ContentManager.readAll(new FileInputStream(cacheFile));
			}
			else
			{
				bytes = download();
				cacheFolder.mkdirs();
				FileOutputStream output = new FileOutputStream(cacheFile);
				output.write(bytes);
				output.close();
			}
			// BitmapFactory returns null for bytes it cannot decode, which execute treats like a
			// failed load.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		catch (IOException e)
		{
			Log.w(TAG, "Cannot load " + imageUrl, e);
			return null;
		}
	}

	private byte[] download() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
		try
		{
			// Any status other than 200 ends the load as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(imageUrl + " answered " + connection.getResponseCode());
			return ContentManager.readAll(connection.getInputStream());
		}
		finally
		{
			connection.disconnect();
		}
	}

	private void deliver(Context context, View view, Bitmap bitmap)
	{
		// A list row bound to another image since the request started keeps that one.
		if (view.getTag() instanceof String && !imageUrl.equals(view.getTag()))
			return;
		if (callbackTarget != null && callbackMethodName != null)
		{
			try
			{
				// getMethod finds only public methods whose parameters are exactly (Bitmap, View).
				Method method = callbackTarget.getClass().getMethod(callbackMethodName, Bitmap.class, View.class);
				method.invoke(callbackTarget, bitmap, view);
			}
			catch (Exception e)
			{
				// A reflection failure is rethrown unchecked, on the main thread when the image
				// came from the pool.
				throw new RuntimeException(callbackMethodName + " failed", e);
			}
		}
		else if (mImageSetType == ImageSetType.Src && view instanceof ImageView)
		{
			((ImageView) view).setImageBitmap(bitmap);
		}
		else
		{
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
