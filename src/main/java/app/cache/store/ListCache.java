/*
 * Common contract for caches that keep one list of items per path key.
 */
package app.cache.store;

import java.util.List;

public interface ListCache<T> {
    void save(String path, List<T> cache);

    boolean contains(String key);

    void delete(String path);

    List<T> load(String path);

    void release();
}
