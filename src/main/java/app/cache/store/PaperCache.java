/*
 * Generic ListCache over the Paper book named at construction, storing each list under its
 * URL-encoded path. BoxCache reuses its name field and encodeKey while overriding how items are
 * stored.
 */
package app.cache.store;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PaperCache<T> implements ListCache<T> {

    String name;

    public PaperCache(String name){
        this.name = name;
    }

    @Override
    public void save(String path, List<T> cache) {
        if(cache == null){
            return;
        }
        // A null list is ignored, but an empty list is still written, so contains then returns
        // true for that path.
        Paper.book(name).write(encodeKey(path), cache);
    }

    @Override
    public void delete(String path) {
        Paper.book(name).delete(encodeKey(path));
    }

    @Override
    public List<T> load(String path) {
        // The read is unchecked: elements are whatever was written under this key, and a missing
        // key yields a new empty list.
        List<T> libs = Paper.book(name).read(encodeKey(path));
        return libs == null ? new ArrayList<T>() : libs;
    }

    public String encodeKey(String key){
        try {
            return URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }

    @Override
    public void release() {
        Paper.book(name).destroy();
    }

    @Override
    public boolean contains(String key){
        return Paper.book(name).contains(encodeKey(key));
    }
}
