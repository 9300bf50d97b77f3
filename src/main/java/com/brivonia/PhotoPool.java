/*
 * Keeps one process-wide map of named photo loaders, so screens asking for the same name share one
 * loader and its cache.
 */
package com.brivonia;

import java.util.HashMap;

import com.brivonia.adapter.AsyncPhotoLoader;

/**
 * The photo loaders that screens share, by name ("contact", "group").
 */
public class PhotoPool
{
	private static PhotoPool sPool = new PhotoPool();
	private final HashMap<String, AsyncPhotoLoader> mLoaders = new HashMap<String, AsyncPhotoLoader>();

	public static PhotoPool Pool()
	{
		return sPool;
	}

	public void AddLoader(String name, AsyncPhotoLoader loader)
	{
		// A second loader under the same name replaces the first.
		mLoaders.put(name, loader);
	}

	/**
	 * Null when no loader was added under this name.
	 */
	public AsyncPhotoLoader GetLoader(String name)
	{
		return mLoaders.get(name);
	}
}
