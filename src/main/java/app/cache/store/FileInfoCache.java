/*
 * Stores FileInfo lists in a named Paper book under URL-encoded path keys, like PaperCache, but
 * every store call sits in a try block that catches its exceptions. Only classes in this package
 * can construct it; CacheManager creates the shared instance.
 */
package app.cache.store;

import com.app.resource.models.actionfile.FileInfo;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FileInfoCache implements ListCache<FileInfo> {

    private String name;

    FileInfoCache(String name) {
        this.name = name;
    }

    @Override
    public void save(String path, List<FileInfo> cache) {
        if (cache == null) return;
        try {
            Paper.book(name).write(encodeKey(path), cache);
        } catch (Exception e) {

        }
    }

    @Override
    public void delete(String path) {
        try {
            Paper.book(name).delete(encodeKey(path));
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FileInfo> load(String path) {
        // Stays null if the read throws or the key is missing, and both cases end as a new empty
        // list below.
        List<FileInfo> files = null;
        try {
            files = (List<FileInfo>) Paper.book(name).read(encodeKey(path));
        } catch (Exception e) {

        }
        return (files != null ? files : new ArrayList<FileInfo>());
    }

    public String encodeKey(String key) {
        try {
            // For example, "/Docs/a b.txt" becomes "%2FDocs%2Fa+b.txt", so the whole path becomes
            // one flat key.
            return URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }

    @Override
    public void release() {
        try {
            Paper.book(name).destroy();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean contains(String key) {
        try {
            return Paper.book(name).contains(encodeKey(key));
        } catch (Exception e) {
            // A failed lookup reports the key as absent.
            return false;
        }
    }

}
