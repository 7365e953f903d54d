package com.allevan.android.goevent.gcframework;

import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;

/**
 * Process-wide LRU cache of bitmaps, created lazily and not synchronized.
 */
public class ImageCache
{
    private static ImageCache instance;
    
    private LruCache<String, Bitmap> cache;
    
    private ImageCache()
    {
        // The limit is maxMemory divided by 1024. For example, 256 MB gives 262144, which is in
        // kilobytes, the units in which each entry's size is counted below.
        final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 1024; // max memory in bytes, divided by 1024
        
        cache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int getSize(Bitmap bitmap)
            {
                return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }
    
    public static ImageCache getInstance()
    {
        if (instance == null)
            instance = new ImageCache();
        
        return instance;
    }
    
    public void put(String key, Bitmap bitmap)
    {
        cache.put(key, bitmap);
    }
    
    public Bitmap get(String key)
    {
        return cache.get(key);
    }
    
    public void flush()
    {
        cache.clearMemory();
    }
}
