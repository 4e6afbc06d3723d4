package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import sv.graph.Fx;
import sv.graph.GraphWindow;

/**
 * STAND-IN for the NSTX Web Tools plot server (plotserver.example:2554), not the lab's. GET / is
 * the tools' form: shots sh1..sh6, then the signals sig10..sig29 and a note, then the y ranges
 * p10_Y1, p10_Y2 .. p29_Y2, the order in which the viewer's HTMLParse reads the fields.
 * GET /?RoutineToCall=plot20fromperl&...&fname=name writes the EML listing of the signals asked,
 * one graph per signal with a curve for each shot (MdsOps.data of tree nstx), to
 * fgweb/nstxweb/output/name of the data tree, which the web hosts serve as
 * http://webout.example/fgweb/nstxweb/output/name.
 */
public class PlotServer {

    /** Listens on port (0: any free port) and returns the port. */
    public static int start(int port) throws IOException {
        return Server.listen(port, PlotServer::handle);
    }

    static void handle(Socket s) {
        try (Socket sock = s) {
            String target = Server.readHead(sock.getInputStream()).split("\r\n")[0].split(" ")[1];
            OutputStream out = sock.getOutputStream();
            Map<String, String> p = new HashMap<String, String>();
            int q = target.indexOf('?');
            for (String piece : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
                int eq = piece.indexOf('=');
                if (eq > 0) p.put(piece.substring(0, eq), URLDecoder.decode(piece.substring(eq + 1), "UTF-8").trim());
            }
            System.out.println("plot server stand-in: " + (target.length() > 160 ? target.substring(0, 160) + "..." : target));
            String status = "200 OK", type = "text/plain", reply;
            if (!"plot20fromperl".equals(p.get("RoutineToCall"))) {
                type = "text/html";
                reply = form();
            } else {
                try {
                    reply = plot(p);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = "500 Internal Server Error";
                    reply = String.valueOf(e);
                }
            }
            Server.send(out, status, type, reply.getBytes(StandardCharsets.UTF_8), null);
            out.flush();
        } catch (Exception e) {
            System.err.println("plot server stand-in: " + e);
        }
    }

    /** Writes the listing of the request's signals and shots; returns the reply text. */
    static String plot(Map<String, String> p) {
        StringBuilder shots = new StringBuilder();
        for (int k = 1; k <= 6; k++) {
            String sh = p.get("sh" + k);
            if (sh != null && !sh.isEmpty()) shots.append(shots.length() == 0 ? "" : ",").append(Integer.parseInt(sh));
        }
        if (shots.length() == 0) throw new IllegalArgumentException("no shot");
        GraphWindow gw = new GraphWindow("NSTX " + shots);
        int row = 0;
        for (int j = 10; j < 30; j++) {
            String sig = p.get("sig" + j);
            if (sig == null || sig.isEmpty()) continue;
            Fx fx = new Fx(sig);
            for (String sh : shots.toString().split(",")) fx.addDataset(MdsOps.data("nstx", Integer.parseInt(sh), sig));
            fx.setTitleLabel(sig);
            fx.setXLabel("s");
            fx.setYLabel(MdsOps.units(sig));
            fx.showLegend(true);
            String y1 = p.get("p" + j + "_Y1"), y2 = p.get("p" + j + "_Y2");
            if (y1 != null && !y1.isEmpty() && y2 != null && !y2.isEmpty()) fx.setYRange(Float.parseFloat(y1), Float.parseFloat(y2));
            gw.addGraph(fx, row++, 0);
        }
        if (row == 0) throw new IllegalArgumentException("no signal");
        gw.setLayout(row, 1);
        File dir = new File(Server.root, "fgweb/nstxweb/output");
        dir.mkdirs();
        File f = new File(dir, new File(p.get("fname")).getName());
        gw.writeEML(f.getPath(), null);
        return "plot20fromperl: " + row + " signals of shots " + shots + " listed in " + f.getName() + "\n";
    }

    /** The tools' form, its fields in the order HTMLParse reads them. */
    static String form() {
        StringBuilder h = new StringBuilder("<html><body><h2>NSTX Web Tools (stand-in)</h2>\n"
            + "<form action=\"http://plotserver.example:2554/\" method=\"get\">\n<p>Shots:");
        for (int k = 1; k <= 6; k++) {
            h.append(" <input type=\"text\" name=\"sh").append(k).append("\" size=\"7\" value=\"")
             .append(k == 1 ? "120200" : k == 2 ? "120201" : "").append("\">");
        }
        h.append("</p>\n<table><tr><td valign=\"top\"><table>\n");
        for (int j = 10; j < 30; j++) {
            h.append("<tr><td>Signal ").append(j - 9).append("</td><td><input type=\"text\" name=\"sig").append(j)
             .append("\" size=\"16\" value=\"").append(j == 10 ? "\\ip" : j == 11 ? "\\ne_bar" : j == 12 ? "\\te0" : "")
             .append("\"></td></tr>\n");
        }
        h.append("<tr><td>Note</td><td><input type=\"text\" name=\"note\" size=\"16\"></td></tr>\n</table></td>"
            + "<td valign=\"top\"><table>\n");
        for (int j = 10; j < 30; j++) {
            h.append("<tr><td>Y range ").append(j - 9).append("</td><td><input type=\"text\" name=\"p").append(j)
             .append("_Y1\" size=\"8\"> to <input type=\"text\" name=\"p").append(j).append("_Y2\" size=\"8\"></td></tr>\n");
        }
        return h.append("</table></td></tr></table>\n<p><input type=\"submit\" value=\"Plot\"></p>\n</form></body></html>\n").toString();
    }
}
