/*
 * Records each request line first, then answers anything but GET with 405 and routes the rest by
 * path prefix. Both GET calls rescan the folder through entries, which skips files shorter than 64
 * bytes, files without the FWHD mark and files whose device type Strings.deviceTypeName rejects. A
 * path whose remainder is not exactly type/version answers 404. When several files share a type
 * and a version, the download sends the last one found. Any IOException or RuntimeException while
 * handling, including a version segment that does not parse, turns into a 500 whose body is the
 * exception message. The exchange is closed in every case.
 */
package firmware.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import text.Strings;

/**
 * STAND-IN for the firmware server (a host the app cannot have): a small HTTP server on loopback
 * (127.0.0.1, an ephemeral port, the JDK's com.sun.net.httpserver) that answers the two calls of
 * {@link FirmwareApi} from the firmware files in one folder, read anew on every request.
 * <p>
 * A firmware file starts with the header of device.protocol.FirmwareFile: "FWHD", LE16 device
 * type at 4 (the product type the app's Device.getDeviceType gives, named on the wire as
 * text.Strings.deviceTypeName names it), LE16 version (major &lt;&lt; 8 | minor) at 6; the
 * 32-byte info block after it holds the kind at 0 and the LE32 payload size at 1.
 * <ul>
 * <li>GET api/v1/firmware/availableUpgrades/{device_type}/{current_firmware_version}?language=xx:
 * a JSON array (the field names of org.model.firmware.FirmwareInfo) of the folder's files of that
 * device type whose version is above the asked one (both read unsigned), oldest first.</li>
 * <li>GET api/v1/firmware/download/{device_type}/{firmware_version}: the bytes of that file,
 * streamed; 404 when the folder has none.</li>
 * </ul>
 * A folder that cannot be read answers 500. The request lines are kept in {@link #requests}.
 */
public final class FirmwareServerStandIn implements Closeable {
    private static final String LIST_PATH = "/api/v1/firmware/availableUpgrades/";

    private static final String DOWNLOAD_PATH = "/api/v1/firmware/download/";

    public final File folder;

    /** The request paths with their queries, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public FirmwareServerStandIn(File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** The base URL to store under serverBaseUrlKey, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        this.requests.add(query == null ? path : path + "?" + query);
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(LIST_PATH)) {
                String[] args = segments(path.substring(LIST_PATH.length()));
                if (args == null) {
                    send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int current = Short.parseShort(args[1]) & 0xFFFF;
                JsonArray list = new JsonArray();
                for (Entry entry : entries()) {
                    if (entry.type.equals(args[0]) && entry.version > current) {
                        list.add(entry.toJson(baseUrl()));
                    }
                }
                send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(DOWNLOAD_PATH)) {
                String[] args = segments(path.substring(DOWNLOAD_PATH.length()));
                Entry found = null;
                if (args != null) {
                    int version = Integer.parseInt(args[1]) & 0xFFFF;
                    for (Entry entry : entries()) {
                        if (entry.type.equals(args[0]) && entry.version == version) {
                            found = entry;
                        }
                    }
                }
                if (found == null) {
                    send(exchange, 404, "text/plain", "no such firmware".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, found.file.length());
                try (InputStream in = new FileInputStream(found.file); OutputStream out = exchange.getResponseBody()) {
                    byte[] buffer = new byte[1024];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        out.flush();
                    }
                }
            } else {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** {type, version} of "type/version", URL-decoded; null for another shape. */
    private static String[] segments(String rest) {
        String[] parts = rest.split("/", -1);
        if (parts.length != 2) {
            return null;
        }
        return new String[]{URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts[1]};
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The folder's firmware files, by version; files without a firmware header are skipped. */
    private List<Entry> entries() throws IOException {
        File[] files = this.folder.listFiles();
        if (files == null) {
            throw new IOException("cannot read " + this.folder);
        }
        List<Entry> entries = new ArrayList<>();
        for (File file : files) {
            byte[] head = new byte[64];
            int length = 0;
            try (InputStream in = new FileInputStream(file)) {
                for (int read; length < head.length && (read = in.read(head, length, head.length - length)) != -1; ) {
                    length += read;
                }
            }
            if (length < 64 || head[0] != 'F' || head[1] != 'W' || head[2] != 'H' || head[3] != 'D') {
                continue;
            }
            int type = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
            String name;
            try {
                name = Strings.deviceTypeName(type);
            } catch (RuntimeException unknownType) {
                continue;
            }
            int version = (head[6] & 0xFF) | (head[7] & 0xFF) << 8;
            int size = (head[33] & 0xFF) | (head[34] & 0xFF) << 8 | (head[35] & 0xFF) << 16 | (head[36] & 0xFF) << 24;
            entries.add(new Entry(file, name, version, head[32], size));
        }
        entries.sort((a, b) -> Integer.compare(a.version, b.version));
        return entries;
    }

    private static final class Entry {
        final File file;
        final String type;
        final int version;
        final int kind;
        final int size;

        Entry(File file, String type, int version, int kind, int size) {
            this.file = file;
            this.type = type;
            this.version = version;
            this.kind = kind;
            this.size = size;
        }

        JsonObject toJson(String baseUrl) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            String display = String.format(Locale.US, "%d.%02d", this.version >> 8, this.version & 0xFF);
            JsonObject json = new JsonObject();
            json.addProperty("firmware_version", this.version);
            json.addProperty("release", day.format(new Date(this.file.lastModified())));
            json.addProperty("comment", this.type + " firmware " + display + ": " + this.size + " bytes, kind " + this.kind);
            JsonArray updates = new JsonArray();
            updates.add(this.file.getName());
            json.add("updates", updates);
            json.addProperty("download_url", baseUrl + "api/v1/firmware/download/" + this.type + "/" + this.version);
            json.add("download_url_gh", JsonNull.INSTANCE);
            return json;
        }
    }
}
