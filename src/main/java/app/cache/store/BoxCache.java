/*
 * Caches lists of Box SDK items in the Paper book "BOX", keyed by folder path through the
 * inherited encodeKey. Each item is written as its JSON string, and load rebuilds items from those
 * strings, so callers get the same save, load and delete contract as the generic PaperCache.
 */
package app.cache.store;

import com.box.androidsdk.content.models.BoxItem;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class BoxCache extends PaperCache<BoxItem> {

    public BoxCache(){
        super("BOX");
    }

    @Override
    public void save(String path, List<BoxItem> cache) {
        // A null list writes nothing and leaves any earlier entry for this path in place.
        if(cache == null){
            return;
        }
        List<String> items = new ArrayList<>();
        for (BoxItem file : cache){
            String json = file.toJson();
            items.add(json);
        }
        Paper.book(name).write(encodeKey(path), items);
    }

    @Override
    public void delete(String path) {
        Paper.book(name).delete(encodeKey(path));
    }

    @Override
    public List<BoxItem> load(String path) {
        List<BoxItem> result = new ArrayList<>();
        List<String> jsons = Paper.book(name).read(encodeKey(path));
        if (jsons == null) {
            return result;
        }
        for (String json : jsons){
            result.add(BoxItem.createBoxItemFromJson(json));
        }
        return result;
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
