package com.mivorio.dev337735.app647583;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	// Decode images in full ARGB_8888 quality
	@Override
	public final void a(final f_2 builder) {
		// Each decoded pixel takes 4 bytes, so a 1080x1920 image needs about 8.3 MB.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
