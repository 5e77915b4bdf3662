package com.dorvivel.Modern.Tv.Stand;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Only the decode format on the builder is changed; all other Glide defaults stay as they are.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	public GlideConfiguration() {
	}

	@Override
	public final void a(GlideBuilder builder) {
		// Prefer ARGB_8888 decoding for better image quality.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
