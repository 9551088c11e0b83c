/*
 * Value object wrapping a file path; equals and hashCode depend only on path, so two models with
 * null paths are equal and hash to 0.
 */
package com.app.resource.viewer.audioandvideo.glide.cover;

/**
 * Glide model for the cover picture embedded in a media file, given by its path. Two models of
 * the same path are equal, so Glide caches one cover per file. CoverModelLoader reads it.
 */
public class CoverModel {
    /**
     * Final, so the hash cannot change while the model is used as a cache key.
     */
    public final String path;

    public CoverModel(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CoverModel)) {
            return false;
        }
        return path == null ? ((CoverModel) o).path == null : path.equals(((CoverModel) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "CoverModel{" + path + "}";
    }
}
