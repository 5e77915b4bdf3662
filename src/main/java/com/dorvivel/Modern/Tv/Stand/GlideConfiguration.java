/*
 * Glide module that makes Glide prefer 32-bit ARGB_8888 bitmaps when decoding, and registers no
 * extra components.
 */
package com.dorvivel.Modern.Tv.Stand;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	public GlideConfiguration() {
	}

	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// Prefer ARGB_8888 decoding for better image quality.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Adds no loaders or decoders, so Glide's default components stay in place.
	 */
	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}
