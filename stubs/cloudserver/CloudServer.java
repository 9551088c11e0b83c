// Stand-in for the cloud storage servers the app's real clients talk to: the Dropbox API v2 hosts (api and
// content), the Google Drive API v3 host, and the host of OneDrive's "@content.downloadUrl" links. One small
// HTTP server on loopback over a root folder with one subfolder per provider (dropbox/, drive/, onedrive/).
// It implements only the endpoints and JSON fields that dropbox-core-sdk 3.1.5 and google-api-services-drive
// v3 (google-http-client 1.30) send and parse for the app's calls, and accepts only bearer tokens it issued
// (issueToken()). Start it on port 0, then point the app's "cloud_server" setting at address().
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;

public class CloudServer extends NanoHTTPD {
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    /** Drive's answer to a resumable chunk that is not the last. */
    private static final Response.IStatus RESUME_INCOMPLETE = new Response.IStatus() {
        @Override
        public String getDescription() {
            return "308 Resume Incomplete";
        }

        @Override
        public int getRequestStatus() {
            return 308;
        }
    };
    private final File root;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> jobs = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** A Drive resumable upload: its metadata, the file it updates (null: a new file), the bytes so far. */
    private static class Upload {
        JsonObject metadata;
        String fileId;
        File part;
    }

    /** Thrown by a handler to answer with the provider's error shape. */
    private static class Failure extends Exception {
        final Response.Status status;
        final String tag;
        final String reason;

        Failure(Response.Status status, String tag, String reason) {
            super(reason);
            this.status = status;
            this.tag = tag;
            this.reason = reason;
        }
    }

    public CloudServer(File root) {
        super("127.0.0.1", 0);
        this.root = root;
        for (String name : new String[]{"dropbox", "drive", "onedrive"}) new File(root, name).mkdirs();
    }

    public CloudServer startServer() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return this;
    }

    /** host:port, the value of the "cloud_server" setting. */
    public String address() {
        return "127.0.0.1:" + getListeningPort();
    }

    public File folder(String provider) {
        return new File(root, provider);
    }

    public String issueToken() {
        String token = "cs-" + UUID.randomUUID();
        tokens.add(token);
        return token;
    }

    /** Plain bodies: a gzip (chunked) body on a 204 would be left unread on the kept-alive connection. */
    @Override
    protected boolean useGzipWhenAccepted(Response response) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            byte[] body = readBody(session);
            if (uri.startsWith("/onedrive/")) return download(resolvePlain(new File(root, "onedrive"), uri.substring(10)));
            boolean dropbox = uri.startsWith("/2/");
            String auth = session.getHeaders().get("authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                throw new Failure(Response.Status.UNAUTHORIZED, dropbox ? "invalid_access_token" : "authError", "Invalid Credentials");
            }
            if (dropbox) return dropbox(uri.substring(3), session, body);
            if (uri.startsWith("/drive/v3/files") || uri.startsWith("/upload/drive/v3/files")) return drive(uri, session, body);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Failure f) {
            return error(uri, f);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    // ---- Dropbox API v2 ----

    private Response dropbox(String route, IHTTPSession session, byte[] body) throws Exception {
        File base = new File(root, "dropbox");
        String argHeader = session.getHeaders().get("dropbox-api-arg");
        JsonElement parsed = JsonParser.parseString(argHeader != null ? argHeader : body.length == 0 ? "null" : new String(body, StandardCharsets.UTF_8));
        JsonObject arg = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        switch (route) {
            // The recursive and limit arguments are ignored: only direct children come back, all
            // in one page with has_more false, and list_folder/continue always answers with no
            // entries. Dropbox honours recursive, pages long listings and reports later changes
            // through the cursor.
            case "files/list_folder": {
                File dir = dropboxFile(base, str(arg, "path"), "path");
                if (!dir.isDirectory()) throw new Failure(Response.Status.CONFLICT, "path", "not_folder");
                JsonArray entries = new JsonArray();
                File[] children = dir.listFiles();
                if (children != null) for (File child : children) entries.add(dropboxMeta(base, child));
                JsonObject result = new JsonObject();
                result.add("entries", entries);
                result.addProperty("cursor", "c" + encode(relative(base, dir)));
                result.addProperty("has_more", false);
                return json(result);
            }
            case "files/list_folder/continue": {
                JsonObject result = new JsonObject();
                result.add("entries", new JsonArray());
                result.addProperty("cursor", str(arg, "cursor"));
                result.addProperty("has_more", false);
                return json(result);
            }
            case "files/create_folder":
            case "files/create_folder_v2": {
                File dir = dropboxTarget(base, str(arg, "path"), "path");
                if (!dir.mkdirs()) throw new Failure(Response.Status.CONFLICT, "path", "conflict");
                return json(v2(route, dropboxMeta(base, dir)));
            }
            case "files/delete":
            case "files/delete_v2": {
                File file = dropboxFile(base, str(arg, "path"), "path_lookup");
                JsonObject meta = dropboxMeta(base, file);
                deleteTree(file);
                return json(v2(route, meta));
            }
            case "files/copy":
            case "files/copy_v2":
            case "files/move":
            case "files/move_v2":
                return json(v2(route, relocate(base, str(arg, "from_path"), str(arg, "to_path"), route.startsWith("files/move"))));
            // Every move is done before the answer, so the job id always names a finished status,
            // where Dropbox may still be running the job when check is called. A failing entry
            // leaves the earlier moves done and reports only a failed tag "other".
            case "files/move_batch": {
                JsonObject status = new JsonObject();
                JsonArray entries = new JsonArray();
                try {
                    for (JsonElement entry : arg.getAsJsonArray("entries")) {
                        JsonObject data = new JsonObject();
                        data.add("metadata", relocate(base, str(entry.getAsJsonObject(), "from_path"), str(entry.getAsJsonObject(), "to_path"), true));
                        entries.add(data);
                    }
                    status.addProperty(".tag", "complete");
                    status.add("entries", entries);
                } catch (Failure f) {
                    status.addProperty(".tag", "failed");
                    JsonObject failed = new JsonObject();
                    failed.addProperty(".tag", "other");
                    status.add("failed", failed);
                }
                String job = UUID.randomUUID().toString();
                jobs.put(job, status);
                JsonObject launch = new JsonObject();
                launch.addProperty(".tag", "async_job_id");
                launch.addProperty("async_job_id", job);
                return json(launch);
            }
            case "files/move_batch/check": {
                JsonObject status = jobs.get(str(arg, "async_job_id"));
                if (status == null) throw new Failure(Response.Status.CONFLICT, "invalid_async_job_id", "invalid_async_job_id");
                return json(status);
            }
            // The mode, autorename and client_modified arguments are ignored: an existing file is
            // always overwritten and takes the server's time, unlike Dropbox, which applies them.
            case "files/upload": {
                File file = dropboxTarget(base, str(arg, "path"), "path");
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                return json(dropboxMeta(base, file));
            }
            case "files/download": {
                File file = dropboxFile(base, str(arg, "path"), "path");
                if (!file.isFile()) throw new Failure(Response.Status.CONFLICT, "path", "not_file");
                Response response = download(file);
                response.addHeader("Dropbox-API-Result", asciiJson(dropboxMeta(base, file)));
                return response;
            }
            case "users/get_current_account":
                return json(account());
            case "auth/token/revoke":
                tokens.remove(session.getHeaders().get("authorization").substring(7));
                return newFixedLengthResponse(Response.Status.OK, "application/json", "null");
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown route " + route);
        }
    }

    private JsonObject relocate(File base, String from, String to, boolean move) throws Failure, IOException {
        File source = dropboxFile(base, from, "from_lookup");
        File target = dropboxTarget(base, to, "to");
        if (target.exists()) throw new Failure(Response.Status.CONFLICT, "to", "conflict");
        target.getParentFile().mkdirs();
        if (move) Files.move(source.toPath(), target.toPath());
        else copyTree(source, target);
        return dropboxMeta(base, target);
    }

    /** The _v2 routes wrap the metadata as {"metadata": ...}. */
    private static JsonObject v2(String route, JsonObject meta) {
        if (!route.endsWith("_v2")) return meta;
        JsonObject result = new JsonObject();
        result.add("metadata", meta);
        return result;
    }

    private JsonObject dropboxMeta(File base, File file) {
        String path = relative(base, file);
        JsonObject meta = new JsonObject();
        meta.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        meta.addProperty("name", file.getName());
        // Ids are the encoded path, so an item's id changes when it is moved or renamed, unlike
        // Dropbox ids, which stay the same.
        meta.addProperty("id", "id:" + encode(path));
        meta.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        meta.addProperty("path_display", path);
        if (!file.isDirectory()) {
            String time = format("yyyy-MM-dd'T'HH:mm:ss'Z'", file.lastModified());
            meta.addProperty("client_modified", time);
            meta.addProperty("server_modified", time);
            meta.addProperty("rev", String.format(Locale.ROOT, "%012x", file.lastModified()));
            meta.addProperty("size", file.length());
        }
        return meta;
    }

    private static JsonObject account() {
        JsonObject name = new JsonObject();
        for (String field : new String[]{"given_name", "familiar_name"}) name.addProperty(field, "Local");
        name.addProperty("surname", "User");
        name.addProperty("display_name", "Local User");
        name.addProperty("abbreviated_name", "LU");
        JsonObject type = new JsonObject();
        type.addProperty(".tag", "basic");
        JsonObject rootInfo = new JsonObject();
        rootInfo.addProperty(".tag", "user");
        rootInfo.addProperty("root_namespace_id", "1");
        rootInfo.addProperty("home_namespace_id", "1");
        JsonObject account = new JsonObject();
        account.addProperty("account_id", "dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
        account.add("name", name);
        account.addProperty("email", "user@localhost");
        account.addProperty("email_verified", true);
        account.addProperty("disabled", false);
        account.addProperty("locale", "en");
        account.addProperty("referral_link", "http://127.0.0.1/referral");
        account.addProperty("is_paired", false);
        account.add("account_type", type);
        account.add("root_info", rootInfo);
        return account;
    }

    /** An existing item by Dropbox path ("" is the root, "id:..." an id); paths match without regard to case. */
    private File dropboxFile(File base, String path, String errorTag) throws Failure {
        File file = path.startsWith("id:") ? new File(base, decode(path.substring(3))) : resolve(base, path);
        if (!file.exists()) throw new Failure(Response.Status.CONFLICT, errorTag, "not_found");
        return file;
    }

    /** A path to write: its existing folders matched without regard to case, its last name as given. */
    private File dropboxTarget(File base, String path, String errorTag) throws Failure {
        int slash = path.lastIndexOf('/');
        if (slash < 0 || slash == path.length() - 1) throw new Failure(Response.Status.BAD_REQUEST, errorTag, "malformed_path");
        File parent = resolve(base, path.substring(0, slash));
        return new File(parent, path.substring(slash + 1));
    }

    private File resolve(File base, String path) {
        File file = base;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            if (name.equals("..") || name.equals(".")) return new File(base, "\0missing");
            File exact = new File(file, name);
            if (!exact.exists()) {
                String[] names = file.list();
                if (names != null) for (String other : names) if (other.equalsIgnoreCase(name)) exact = new File(file, other);
            }
            file = exact;
        }
        return file;
    }

    // ---- Google Drive API v3 ----

    private Response drive(String uri, IHTTPSession session, byte[] body) throws Exception {
        File base = new File(root, "drive");
        Map<String, String> params = session.getParms();
        String method = session.getMethod().name();
        String override = session.getHeaders().get("x-http-method-override");
        if (override != null) method = override;
        boolean upload = uri.startsWith("/upload/");
        String rest = uri.substring(upload ? "/upload/drive/v3/files".length() : "/drive/v3/files".length());
        String id = rest.startsWith("/") ? rest.substring(1).split("/")[0] : null;

        if (upload) {
            if (params.containsKey("upload_id")) return driveChunk(base, session, body, params.get("upload_id"));
            String contentType = session.getHeaders().get("content-type");
            if ("multipart".equals(params.get("uploadType")) && contentType != null) {
                byte[][] parts = multipart(body, contentType);
                return json(driveFile(base, driveWrite(base, id, JsonParser.parseString(new String(parts[0], StandardCharsets.UTF_8)).getAsJsonObject(), parts[1])));
            }
            Upload pending = new Upload();
            pending.metadata = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            pending.fileId = id;
            pending.part = File.createTempFile("upload", ".part");
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, pending);
            Response response = newFixedLengthResponse(Response.Status.OK, "application/json", "");
            response.addHeader("Location", "http://" + address() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            return response;
        }

        if (id == null) {
            if (method.equals("GET")) {
                // Only a "'<id>' in parents" term and a folder mimeType term are honoured; other
                // terms, such as trashed or name filters, are ignored, and the list is never
                // paged. Drive applies the whole query and pages its results.
                String q = params.get("q") != null ? params.get("q") : "";
                Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q);
                File dir = driveItem(base, parent.find() ? parent.group(1) : "root");
                if (!dir.isDirectory()) throw new Failure(Response.Status.NOT_FOUND, "notFound", "File not found");
                boolean foldersOnly = q.contains("mimeType='" + FOLDER_MIME + "'");
                JsonArray files = new JsonArray();
                File[] children = dir.listFiles();
                if (children != null) for (File child : children) if (!foldersOnly || child.isDirectory()) files.add(driveFile(base, child));
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                list.add("files", files);
                return json(list);
            }
            JsonObject metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            return json(driveFile(base, driveWrite(base, null, metadata, FOLDER_MIME.equals(str(metadata, "mimeType")) ? null : new byte[0])));
        }

        File file = driveItem(base, id);
        if (!file.exists()) throw new Failure(Response.Status.NOT_FOUND, "notFound", "File not found: " + id);
        if (rest.endsWith("/copy")) {
            if (file.isDirectory()) throw new Failure(Response.Status.FORBIDDEN, "fileNotCopyable", "Folders can't be copied");
            JsonObject metadata = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            File dir = metadata.has("parents") ? driveItem(base, metadata.getAsJsonArray("parents").get(0).getAsString()) : file.getParentFile();
            String name = metadata.has("name") ? str(metadata, "name") : file.getName();
            File target = new File(dir, name);
            if (target.exists()) target = new File(dir, "Copy of " + name);
            Files.copy(file.toPath(), target.toPath());
            return json(driveFile(base, target));
        }
        switch (method) {
            case "GET":
                return "media".equals(params.get("alt")) ? download(file) : json(driveFile(base, file));
            case "DELETE":
                deleteTree(file);
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "");
            case "PATCH": {
                JsonObject metadata = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (params.containsKey("addParents")) metadata.add("parents", single(params.get("addParents")));
                return json(driveFile(base, driveWrite(base, id, metadata, null)));
            }
            default:
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, method);
        }
    }

    /** A PUT of a resumable upload; answers 308 with the range held until the last byte arrives. */
    private Response driveChunk(File base, IHTTPSession session, byte[] body, String uploadId) throws Exception {
        Upload pending = uploads.get(uploadId);
        if (pending == null) throw new Failure(Response.Status.NOT_FOUND, "notFound", "Upload not found");
        try (OutputStream out = new FileOutputStream(pending.part, true)) {
            out.write(body);
        }
        String range = session.getHeaders().get("content-range");
        long total = range != null && range.matches(".*/\\d+") ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1)) : pending.part.length();
        if (pending.part.length() < total) {
            Response response = newFixedLengthResponse(RESUME_INCOMPLETE, MIME_PLAINTEXT, "");
            response.addHeader("Range", "bytes=0-" + (pending.part.length() - 1));
            return response;
        }
        uploads.remove(uploadId);
        byte[] content = Files.readAllBytes(pending.part.toPath());
        pending.part.delete();
        return json(driveFile(base, driveWrite(base, pending.fileId, pending.metadata, content)));
    }

    /**
     * Creates (id null) or updates an item from Drive metadata: name, parents (the first one), and the
     * content when given (null for a folder on create, or to keep the content on update).
     */
    private File driveWrite(File base, String id, JsonObject metadata, byte[] content) throws Failure, IOException {
        File file;
        if (id == null) {
            File dir = driveItem(base, metadata.has("parents") ? metadata.getAsJsonArray("parents").get(0).getAsString() : "root");
            if (!dir.isDirectory()) throw new Failure(Response.Status.NOT_FOUND, "notFound", "File not found");
            // A new item whose name is taken overwrites the existing file, or fails for a folder,
            // whereas Drive keeps both, since its names need not be unique.
            file = new File(dir, str(metadata, "name").isEmpty() ? "Untitled" : str(metadata, "name"));
            if (content == null && !file.mkdir()) throw new Failure(Response.Status.CONFLICT, "conflict", "Folder exists");
        } else {
            file = driveItem(base, id);
            if (!file.exists()) throw new Failure(Response.Status.NOT_FOUND, "notFound", "File not found: " + id);
            File dir = metadata.has("parents") ? driveItem(base, metadata.getAsJsonArray("parents").get(0).getAsString()) : file.getParentFile();
            String name = metadata.has("name") ? str(metadata, "name") : file.getName();
            File target = new File(dir, name);
            if (!target.equals(file)) {
                if (!dir.isDirectory() || target.exists()) throw new Failure(Response.Status.CONFLICT, "conflict", "Target exists");
                Files.move(file.toPath(), target.toPath());
                file = target;
            }
        }
        if (content != null) Files.write(file.toPath(), content);
        return file;
    }

    private JsonObject driveFile(File base, File file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        // Ids are the encoded path below the drive folder, so they change on rename or move, where
        // Drive ids stay fixed.
        json.addProperty("id", driveId(base, file));
        json.addProperty("name", file.getName());
        // The mimeType sent with the metadata is not kept; it is guessed from the name on every
        // answer, where Drive stores the type it was given.
        String mime = file.isDirectory() ? FOLDER_MIME : URLConnection.guessContentTypeFromName(file.getName());
        json.addProperty("mimeType", mime != null ? mime : "application/octet-stream");
        if (!file.equals(base)) json.add("parents", single(driveId(base, file.getParentFile())));
        json.addProperty("modifiedTime", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", file.lastModified()));
        if (!file.isDirectory()) json.addProperty("size", String.valueOf(file.length()));
        return json;
    }

    private String driveId(File base, File file) {
        return file.equals(base) ? "root" : encode(relative(base, file).substring(1));
    }

    private File driveItem(File base, String id) {
        if (id.equals("root")) return base;
        String path = decode(id);
        return path.contains("..") ? new File(base, "\0missing") : new File(base, path);
    }

    /** The two parts of a multipart/related body: the metadata and the media. */
    private static byte[][] multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split(Pattern.quote(boundary));
        byte[][] result = new byte[2][];
        for (int i = 0; i < 2; i++) {
            String part = parts[i + 1];
            String content = part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n"));
            result[i] = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return result;
    }

    // ---- shared ----

    private Response error(String uri, Failure f) {
        JsonObject body = new JsonObject();
        if (uri.startsWith("/2/")) {
            JsonObject error = new JsonObject();
            error.addProperty(".tag", f.tag);
            if (f.status == Response.Status.CONFLICT) {
                JsonObject inner = new JsonObject();
                inner.addProperty(".tag", f.reason);
                error.add(f.tag, inner);
            }
            body.addProperty("error_summary", f.tag + "/" + f.reason + "/");
            body.add("error", error);
        } else {
            JsonObject detail = new JsonObject();
            detail.addProperty("domain", "global");
            detail.addProperty("reason", f.tag);
            detail.addProperty("message", f.reason);
            JsonArray errors = new JsonArray();
            errors.add(detail);
            JsonObject error = new JsonObject();
            error.add("errors", errors);
            error.addProperty("code", f.status.getRequestStatus());
            error.addProperty("message", f.reason);
            body.add("error", error);
        }
        return newFixedLengthResponse(f.status, "application/json", body.toString());
    }

    private Response download(File file) throws IOException {
        if (!file.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        // Range headers are ignored and the whole file is always sent, whereas both services serve
        // byte ranges.
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
    }

    private static File resolvePlain(File base, String path) {
        return path.contains("..") ? new File(base, "\0missing") : new File(base, path);
    }

    private static Response json(JsonObject json) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString());
    }

    /** JSON for an HTTP header: characters beyond ASCII escaped as \\uXXXX. */
    private static String asciiJson(JsonObject json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toString().toCharArray()) {
            if (c < 0x7f) out.append(c);
            else out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String relative(File base, File file) {
        String path = file.getAbsolutePath().substring(base.getAbsolutePath().length()).replace(File.separatorChar, '/');
        return path;
    }

    private static String encode(String path) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String id) {
        try {
            return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "\0missing";
        }
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) for (File child : children) copyTree(child, new File(target, child.getName()));
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The request body, whole: by Content-Length or decoded from chunked transfer coding, then unzipped if gzip. */
    private static byte[] readBody(IHTTPSession session) throws IOException {
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
            while (true) {
                String line = readLine(in);
                int size = Integer.parseInt(line.split(";")[0].trim(), 16);
                if (size == 0) {
                    while (!readLine(in).isEmpty()) { }
                    break;
                }
                copy(in, out, size);
                readLine(in);
            }
        } else {
            String length = session.getHeaders().get("content-length");
            copy(in, out, length == null ? 0 : Long.parseLong(length.trim()));
        }
        if ("gzip".equalsIgnoreCase(session.getHeaders().get("content-encoding"))) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(out.toByteArray()))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = gzip.read(buffer)) > 0; ) plain.write(buffer, 0, n);
            }
            return plain.toByteArray();
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.append((char) c);
        return line.toString();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) throw new IOException("body ended early");
            out.write(buffer, 0, n);
            count -= n;
        }
    }
}
