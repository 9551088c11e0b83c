/*
 * Registers the CoverModel loader with Glide at startup; prepend puts it ahead of any other loader
 * for CoverModel to InputStream, and Glide then decodes the returned stream as an image like any
 * other.
 */
package com.app.resource.viewer.audioandvideo.glide.cover;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Teaches Glide to load CoverModel. Glide finds it through a manifest meta-data entry named
 * after this class with the value "GlideModule" (the build has no Glide annotation processor).
 */
public class CoverGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(CoverModel.class, InputStream.class, new CoverModelLoader.Factory());
    }
}
