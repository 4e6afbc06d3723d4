package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN, not the lab's servlet: a plain local replacement for the "CaldaTix" servlet and the
 * lab's web hosts, so that the programs can be tried without the lab. The simulation codes are
 * not run; each op computes its reply from the request in plain Java (FwrOps, Plasma, FwrSim).
 *
 * One process listens on the servlet port (8084) and the web port (80) and answers both: the
 * servlet path runs an op, any other path is a file of the data tree (HEAD, byte ranges, and an
 * HTML page of links for a directory). The request line is read from the socket and the query
 * is never percent-decoded: the clients send '%', '^' and ']' unencoded.
 *
 * To add an op, write a method of the form of Op and put it in OPS under its query key.
 */
public class Server {
    public static final String SERVLET = "/elvis/servlets/servlet/CaldaTix";

    /** One servlet request: the op name, the raw query, its key=value pairs (not decoded), the POST body. */
    public static class Request {
        public String op, query;
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] body;

        public String get(String key) {
            return params.get(key);
        }
    }

    /** A servlet op: writes its reply (INT, UTF, DX, VS...) to out; an exception answers HTTP 500. */
    public interface Op {
        void run(Request r, DataOutputStream out) throws Exception;
    }

    /** The ops, by the first query key (up to '=' or '%'). */
    public static final Map<String, Op> OPS = new HashMap<String, Op>();

    /** The data tree: the web hosts' files (fgweb/..., fwr/data/...) and the users' run directories. */
    public static File root;
    static final Map<String, String> users = new HashMap<String, String>();

    /** Arguments: data directory, users file, ports (default /tmp/fwr-stand-in stubs/users 8084 80). */
    public static void main(String[] args) throws Exception {
        int[] ports = {8084, 80};
        if (args.length > 2) {
            ports = new int[args.length - 2];
            for (int i = 2; i < args.length; i++) ports[i - 2] = Integer.parseInt(args[i]);
        }
        start(new File(args.length > 0 ? args[0] : "/tmp/fwr-stand-in"),
              new File(args.length > 1 ? args[1] : "stubs/users"), ports);
        if (Integer.getInteger("plotServer") != null) PlotServer.start(Integer.getInteger("plotServer"));   // -DplotServer=2554
        System.out.println("Stand-in for the servlet and web hosts; data in " + root + ", ports " + Arrays.toString(ports));
        Thread.currentThread().join();
    }

    /** Starts the stand-in on the ports (0: any free port) and returns the ports it listens on. */
    public static int[] start(File dataRoot, File usersFile, int... ports) throws IOException {
        root = dataRoot;
        root.mkdirs();
        for (String line : Files.readAllLines(usersFile.toPath())) {
            String[] t = line.trim().split("\\s+", 2);
            if (t.length == 2 && !t[0].startsWith("#")) users.put(t[0], t[1]);
        }
        OPS.put("retrievecredential", Server::retrievecredential);
        OPS.put("initUser", Server::initUser);
        OPS.put("getnextrunid", Server::getnextrunid);
        FwrOps.register();
        PestOps.register();
        MdsOps.register();
        ConsoleOps.register();
        ScriptOps.register();
        int[] bound = new int[ports.length];
        for (int i = 0; i < ports.length; i++)
            bound[i] = listen(ports[i], Server::handle);
        return bound;
    }

    /** Listens on port (0: any free port), each connection handled in a thread of its own; returns the port. */
    static int listen(int port, java.util.function.Consumer<Socket> handler) throws IOException {
        final ServerSocket ss = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    new Thread(() -> handler.accept(s)).start();
                } catch (IOException e) { System.err.println(e); }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    // ---------------------------------------------------------------- generic ops

    /** retrievecredential%type%user%pass (or %user%pass%server): INT 0 only for a user and pass phrase of the users file. */
    static void retrievecredential(Request r, DataOutputStream out) throws IOException {
        String[] t = r.query.split("%");
        boolean ok = (t.length > 3 && t[3].equals(users.get(t[2]))) || (t.length > 2 && t[2].equals(users.get(t[1])));
        out.writeInt(ok ? 0 : 1);
    }

    /** initUser=user&service=app&pshrNNNN=dir: makes the user's directory fgweb/app/dir. */
    static void initUser(Request r, DataOutputStream out) throws IOException {
        new File(root, "fgweb/" + r.get("service") + "/" + r.get("pshrNNNN")).mkdirs();
        out.writeInt(0);
    }

    /** getnextrunid=user&app=app: INT, UTF a run id not given before (a counter kept in the data tree). */
    static synchronized void getnextrunid(Request r, DataOutputStream out) throws IOException {
        File f = new File(root, "runid");
        int id = f.exists() ? Integer.parseInt(new String(Files.readAllBytes(f.toPath())).trim()) + 1 : 100001;
        Files.write(f.toPath(), String.valueOf(id).getBytes());
        out.writeInt(0);
        out.writeUTF(String.valueOf(id));
    }

    // ---------------------------------------------------------------- paths

    /**
     * The file that a name in a request stands for: a web URL or a path under /p/fgweb/ or
     * /u/.../w3_html/fwrpub/ is in the data tree; a relative name is in the user's directory
     * fgweb/fwr/el_user; any other absolute path is a file of this machine.
     */
    public static File file(String name, String user) {
        if (name.startsWith("http://")) name = name.substring(name.indexOf('/', 7));
        else if (name.startsWith("/p/fgweb/")) name = name.substring(2);
        else if (name.matches("/u/\\w+/w3_html/fwrpub/.*")) name = "/fwr" + name.substring(name.indexOf("/fwrpub/") + 7);
        else if (!name.startsWith("/")) name = "/fgweb/fwr/el_" + user + "/" + name;
        else return new File(name);
        return new File(root, name);
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String[] req = lines[0].split(" ");
            String target = req[1];
            if (target.startsWith("http://")) target = target.substring(target.indexOf('/', 7));
            Map<String, String> hdr = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) hdr.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            byte[] body = new byte[hdr.containsKey("content-length") ? Integer.parseInt(hdr.get("content-length")) : 0];
            for (int n = 0; n < body.length; ) {
                int k = in.read(body, n, body.length - n);
                if (k < 0) break;
                n += k;
            }
            OutputStream out = sock.getOutputStream();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            if (path.equals(SERVLET)) servlet(q < 0 ? "" : target.substring(q + 1), body, out);
            else if (path.equals(CollabOps.PATH)) CollabOps.servlet(q < 0 ? "" : target.substring(q + 1), body, out);
            else staticFile(req[0], path, hdr.get("range"), out);
            out.flush();
        } catch (Exception e) {
            System.err.println("stand-in: " + e);
        }
    }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, last = 0;
        while (last != 0x0D0A0D0A && (c = in.read()) >= 0) {
            b.write(c);
            last = last << 8 | c;
        }
        return b.toString("ISO-8859-1");
    }

    static void servlet(String query, byte[] body, OutputStream out) throws IOException {
        Request r = new Request();
        r.query = query;
        r.body = body;
        for (int i = 0; i < query.length(); ) {
            int amp = query.indexOf('&', i);
            String piece = query.substring(i, amp < 0 ? query.length() : amp);
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq);
            if (key.equals("fileData")) {     // the driver text is last and may hold '&' and '='
                r.params.put(key, query.substring(i + eq + 1));
                break;
            }
            r.params.put(key, eq < 0 ? "" : piece.substring(eq + 1));
            i = amp < 0 ? query.length() : amp + 1;
        }
        String first = query.split("[=&%]", 2)[0];
        r.op = first;
        Op op = OPS.get(first);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        System.out.println("stand-in: " + (first.equals("retrievecredential") ? first : query.length() > 160 ? query.substring(0, 160) + "..." : query));
        try {
            if (op == null) throw new IllegalArgumentException("no op " + first);
            op.run(r, new DataOutputStream(reply));
            send(out, "200 OK", "application/octet-stream", reply.toByteArray(), null);
        } catch (Exception e) {
            e.printStackTrace();
            send(out, "500 Internal Server Error", "text/plain", String.valueOf(e).getBytes(), null);
        }
    }

    static void staticFile(String method, String path, String range, OutputStream out) throws IOException {
        File f = new File(root, path);
        if (path.contains("..") || !f.exists()) {
            send(out, "404 Not Found", "text/plain", ("not found: " + path).getBytes(), null);
            return;
        }
        byte[] data;
        String status = "200 OK", extra = null;
        if (f.isDirectory()) {
            StringBuilder h = new StringBuilder("<html><body><h3>" + path + "</h3>\n");
            String base = path.endsWith("/") ? path : path + "/";
            String[] names = f.list();
            Arrays.sort(names);
            for (String n : names) {
                String slash = new File(f, n).isDirectory() ? "/" : "";
                h.append("<a href=\"").append(base).append(n).append(slash).append("\">").append(n).append(slash).append("</a><br>\n");
            }
            data = h.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            long len = f.length(), a = 0, b = len - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] ab = range.substring(6).split("-", -1);
                if (ab[0].isEmpty()) a = Math.max(0, len - Long.parseLong(ab[1]));
                else {
                    a = Long.parseLong(ab[0]);
                    if (!ab[1].isEmpty()) b = Math.min(b, Long.parseLong(ab[1]));
                }
                status = "206 Partial Content";
                extra = "Content-Range: bytes " + a + "-" + b + "/" + len + "\r\n";
            }
            data = new byte[(int) Math.max(0, b - a + 1)];
            if (!method.equals("HEAD")) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                    raf.seek(a);
                    raf.readFully(data);
                }
            }
        }
        String type = f.isDirectory() || path.endsWith(".html") ? "text/html" : path.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        if (method.equals("HEAD")) {
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
                       + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        send(out, status, type, data, extra);
    }

    static void send(OutputStream out, String status, String type, byte[] body, String extra) throws IOException {
        String h = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nAccept-Ranges: bytes\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }
}
