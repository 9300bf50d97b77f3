/*
 * Caches loaded photos by id behind a lock, loads each miss on a fresh thread and posts the result
 * to the main looper.
 */
package com.brivonia.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Loads photos off the UI thread and caches them by id. Subclasses say how one photo is read;
 * the callback runs on the UI thread, also when no photo was found.
 */
public abstract class AsyncPhotoLoader
{
	public interface ImageCallback
	{
		void imageLoaded(Drawable imageDrawable, long id);
	}

	private final HashMap<Long, Drawable> mCache = new HashMap<Long, Drawable>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public abstract Drawable loadPhoto(long id);

	/**
	 * Returns the cached photo at once; otherwise null, and the callback gets it when loaded.
	 */
	public Drawable loadDrawable(final long id, final ImageCallback callback)
	{
		synchronized (mCache)
		{
			Drawable cached = mCache.get(id);
			if (cached != null) return cached;
		}
		new Thread()
		{
			public void run()
			{
				// Runs loadPhoto outside the lock; a null result is not cached, so the next
				// request for that id loads again.
				final Drawable drawable = loadPhoto(id);
				synchronized (mCache)
				{
					if (drawable != null) mCache.put(id, drawable);
				}
				mHandler.post(new Runnable()
				{
					public void run()
					{
						callback.imageLoaded(drawable, id);
					}
				});
			}
		}.start();
		return null;
	}

	public Drawable getDrawable(long id)
	{
		synchronized (mCache)
		{
			return mCache.get(id);
		}
	}

	public void ClearDrawable(long id)
	{
		synchronized (mCache)
		{
			// Drops the cached photo so the next loadDrawable reads it afresh.
			mCache.remove(id);
		}
	}
}
