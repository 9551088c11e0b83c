// Stand-in for PaperDB's Book: one folder of the store; every key is a file "<key>.pt" in it holding
// the value as JSON. A value's runtime class is kept with it, so reading gives back the same kinds of
// objects: java.util collections and maps element by element, Serializable objects by Java
// serialization, google-api-client JSON models (GenericJson) as their own JSON, anything else by gson.
package io.paperdb;

import android.util.Base64;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Book {
    private static final String SUFFIX = ".pt";
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    public <T> Book write(String key, T value) {
        if (value == null) {
            throw new PaperDbException("Paper doesn't support writing null root values");
        }
        synchronized (LOCK) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new PaperDbException("Couldn't create Paper dir: " + dir);
            }
            File file = fileOf(key);
            File tmp = new File(dir, key + SUFFIX + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(encode(value).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                tmp.delete();
                throw new PaperDbException("Couldn't save table: " + key, e);
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new PaperDbException("Couldn't save table: " + key);
            }
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.isFile()) {
                return defaultValue;
            }
            try (InputStream in = new FileInputStream(file)) {
                // Files written by the real PaperDB hold Kryo binary, not this JSON, so reading
                // one of them fails here with PaperDbException.
                JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                return (T) decode(json);
            } catch (Exception e) {
                throw new PaperDbException("Couldn't read/deserialize file " + file, e);
            }
        }
    }

    public boolean contains(String key) {
        synchronized (LOCK) {
            return fileOf(key).isFile();
        }
    }

    public boolean exist(String key) {
        return contains(key);
    }

    public void delete(String key) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (file.exists() && !file.delete()) {
                throw new PaperDbException("Couldn't delete file " + file);
            }
        }
    }

    public List<String> getAllKeys() {
        synchronized (LOCK) {
            List<String> keys = new ArrayList<>();
            String[] names = dir.list();
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(SUFFIX)) {
                        keys.add(name.substring(0, name.length() - SUFFIX.length()));
                    }
                }
            }
            return keys;
        }
    }

    public void destroy() {
        synchronized (LOCK) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    public String getPath() {
        return dir.getPath();
    }

    public String getPath(String key) {
        return fileOf(key).getPath();
    }

    private File fileOf(String key) {
        if (key == null || key.indexOf('/') >= 0 || key.equals(".") || key.equals("..")) {
            throw new PaperDbException("Invalid key: " + key);
        }
        return new File(dir, key + SUFFIX);
    }

    // ---- values with their classes ----

    private static JsonElement encode(Object value) throws IOException {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        String cls = value.getClass().getName();
        o.addProperty("class", cls);
        byte[] serialized = null;
        if (value instanceof String || value instanceof Boolean || value instanceof Character
                || (value instanceof Number && cls.startsWith("java.lang."))) {
            o.addProperty("kind", "gson");
            o.add("value", GSON.toJsonTree(value));
        } else if (value instanceof Collection && cls.startsWith("java.util.")) {
            JsonArray items = new JsonArray();
            for (Object item : (Collection<?>) value) {
                items.add(encode(item));
            }
            o.addProperty("kind", "collection");
            o.add("value", items);
        } else if (value instanceof Map && cls.startsWith("java.util.")) {
            JsonArray entries = new JsonArray();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                JsonArray pair = new JsonArray();
                pair.add(encode(e.getKey()));
                pair.add(encode(e.getValue()));
                entries.add(pair);
            }
            o.addProperty("kind", "map");
            o.add("value", entries);
        } else if (value instanceof GenericJson) {
            o.addProperty("kind", "genericjson");
            o.addProperty("value", JacksonFactory.getDefaultInstance().toString(value));
        } else if (value instanceof Serializable && (serialized = serialized((Serializable) value)) != null) {
            o.addProperty("kind", "serializable");
            o.addProperty("value", Base64.encodeToString(serialized, Base64.NO_WRAP));
        } else {
            o.addProperty("kind", "gson");
            o.add("value", GSON.toJsonTree(value));
        }
        return o;
    }

    private static byte[] serialized(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (NotSerializableException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Object decode(JsonElement json) throws Exception {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonObject o = json.getAsJsonObject();
        Class<?> cls = classOf(o.get("class").getAsString());
        JsonElement value = o.get("value");
        switch (o.get("kind").getAsString()) {
            case "collection": {
                Collection<Object> c = newInstance(cls, Collection.class,
                        Set.class.isAssignableFrom(cls) ? new LinkedHashSet<>() : new ArrayList<>());
                for (JsonElement item : value.getAsJsonArray()) {
                    c.add(decode(item));
                }
                return c;
            }
            case "map": {
                Map<Object, Object> m = newInstance(cls, Map.class, new LinkedHashMap<>());
                for (JsonElement e : value.getAsJsonArray()) {
                    JsonArray pair = e.getAsJsonArray();
                    m.put(decode(pair.get(0)), decode(pair.get(1)));
                }
                return m;
            }
            case "genericjson":
                return JacksonFactory.getDefaultInstance().fromString(value.getAsString(), cls);
            case "serializable": {
                byte[] bytes = Base64.decode(value.getAsString(), Base64.NO_WRAP);
                try (ObjectInputStream in = new ClassLoaderObjectInputStream(new ByteArrayInputStream(bytes))) {
                    return in.readObject();
                }
            }
            default:
                return GSON.fromJson(value, cls);
        }
    }

    @SuppressWarnings("unchecked")
    private static <C> C newInstance(Class<?> cls, Class<C> kind, C fallback) {
        try {
            return (C) cls.getConstructor().newInstance();
        } catch (Exception e) {
            // e.g. unmodifiable or singleton collections: give a plain one back
            return fallback;
        }
    }

    private static Class<?> classOf(String name) throws ClassNotFoundException {
        return Class.forName(name, false, Book.class.getClassLoader());
    }

    private static class ClassLoaderObjectInputStream extends ObjectInputStream {
        ClassLoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return classOf(desc.getName());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
