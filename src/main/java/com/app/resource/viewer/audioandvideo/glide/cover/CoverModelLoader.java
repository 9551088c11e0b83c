/*
 * Glide asks the Factory for a loader and the loader for LoadData keyed by the model; the
 * CoverFetcher then reads the tag picture with MediaMetadataRetriever on Glide's worker thread and
 * hands back either the bytes or an error.
 */
package com.app.resource.viewer.audioandvideo.glide.cover;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads a CoverModel as the bytes of the picture embedded in the file's tags. A file without
 * one fails the load, so Glide shows the request's error drawable.
 */
public class CoverModelLoader implements ModelLoader<CoverModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(CoverModel model, int width, int height, Options options) {
        // Keying by the model lets CoverModel's equals and hashCode decide which requests share
        // cached data.
        return new LoadData<>(new ObjectKey(model), new CoverFetcher(model));
    }

    @Override
    public boolean handles(CoverModel model) {
        // A model with no path is refused, so its fetcher is never built for it.
        return model.path != null;
    }

    static class CoverFetcher implements DataFetcher<InputStream> {
        private final CoverModel model;

        CoverFetcher(CoverModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws IllegalArgumentException for a path it cannot open; that is
                // a RuntimeException, so it ends in onLoadFailed below.
                retriever.setDataSource(model.path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    // The whole picture is already in memory, so the stream needs no cleanup.
                    callback.onDataReady(new ByteArrayInputStream(picture));
                } else {
                    callback.onLoadFailed(new FileNotFoundException("No embedded cover in " + model.path));
                }
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Errors from release are ignored, because the callback has already been told
                    // the outcome.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes come from the device rather than the network.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<CoverModel, InputStream> {
        @Override
        public ModelLoader<CoverModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CoverModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
