/*
 * Returns a cached Drawable immediately when the URL is in the shared soft-reference cache.
 * Otherwise it returns null, loads the image on a new thread, caches it, and calls back on the
 * thread that called loadDrawable.
 */
package com.melritec.bnm.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片：已加载过的地址直接返回图片，否则在后台线程加载，加载完成后在UI线程回调
 */
public class AsyncImageLoader {

	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageCallback {
		public void imageSet(Drawable drawable, ImageView imageView);
	}

	public Drawable loadDrawable(final String imageUrl, final boolean isHeadImage,
			final ImageView imageView, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> soft = imageCache.get(imageUrl);
			// A soft reference can be cleared under memory pressure; a cleared entry counts as a
			// miss and the image is loaded again.
			Drawable cached = soft == null ? null : soft.get();
			if (cached != null) {
				return cached;
			}
		}
		// new Handler() binds to the calling thread's Looper, so callers need one, such as the
		// main thread, and the callback runs there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = Utils.getDrawableFromUrl(imageUrl, isHeadImage);
				// On failure nothing is cached and the callback is never called.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageSet(drawable, imageView);
					}
				});
			}
		}).start();
		return null;
	}
}
