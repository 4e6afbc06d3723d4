package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sv.graph.DataExchange;
import stubs.Server.Request;

/**
 * The file ops of the servlet stand-in: the script list of a console program (runUread) and
 * loadfile, saveFile and deleteFile for the files the clients name. Every path is a file of the
 * data tree: /p/fgweb/... is fgweb/..., ${TR_DISK}/... (the TRANSP data prep's disk) is
 * trdisk/..., and any other path is the same path under the tree.
 *
 * The scripts of a program live in fgweb/scripts/prog: public/ holds the read-only ones (a few
 * rplot scripts are put there at start), and pshr/ the user's own.
 */
public class ScriptOps {

    static void register() throws IOException {
        Server.OPS.put("runUread", ScriptOps::runUread);
        Server.OPS.put("loadfile", ScriptOps::loadfile);
        Server.OPS.put("saveFile", ScriptOps::saveFile);
        Server.OPS.put("deleteFile", ScriptOps::deleteFile);
        File pub = file("/p/fgweb/scripts/rplot/public");
        pub.mkdirs();
        String[][] scripts = {
            {"te_ne", ";" + Rplot.MAIN_PROMPT, "37065A01", ";" + Rplot.SIGNAL_PROMPT, "TE NE"},
            {"profiles", ";" + Rplot.SIGNAL_PROMPT, "TE TI", "NE Q"}};
        for (String[] s : scripts) {
            File f = new File(pub, s[0] + extension("rplot"));
            if (!f.exists()) {
                List<String> lines = new ArrayList<String>();
                for (int i = 1; i < s.length; i++) lines.add(s[i]);
                Files.write(f.toPath(), lines, StandardCharsets.ISO_8859_1);
            }
        }
    }

    /** The file of the data tree that a path of a request stands for. */
    public static File file(String path) throws IOException {
        if (path.contains("..")) throw new IOException("bad path " + path);
        if (path.startsWith("${TR_DISK}")) path = "/trdisk" + path.substring(10);
        else if (path.startsWith("/p/fgweb/")) path = path.substring(2);
        return new File(Server.root, path.startsWith("/") ? path : "/" + path);
    }

    /** The extension of a program's scripts, with its dot. */
    static String extension(String prog) {
        return prog.equals("rplot") ? ".rpl" : "." + prog;
    }

    /** The names of the files with that extension in dir, without it, sorted. */
    static List<String> names(File dir, String ext) {
        List<String> names = new ArrayList<String>();
        String[] list = dir.list();
        for (String n : list == null ? new String[0] : list)
            if (n.endsWith(ext) && n.length() > ext.length()) names.add(n.substring(0, n.length() - ext.length()));
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * runUread=user&pshrNNNN=pshr&service=prog&runNumber=1&args=prog%all: INT, DX the script list,
     * a header "# READ_ONLY folder ext .x" and the public names, then "# READ_WRITE folder ext .x"
     * and the user's names.
     */
    static void runUread(Request r, DataOutputStream out) throws IOException {
        String prog = r.get("service"), ext = extension(prog);
        String pub = "/p/fgweb/scripts/" + prog + "/public", own = "/p/fgweb/scripts/" + prog + "/" + r.get("pshrNNNN");
        file(own).mkdirs();
        DataExchange dx = new DataExchange();
        dx.addLine("# READ_ONLY " + pub + " ext " + ext);
        for (String n : names(file(pub), ext)) dx.addLine(n);
        dx.addLine("# READ_WRITE " + own + " ext " + ext);
        for (String n : names(file(own), ext)) dx.addLine(n);
        out.writeInt(0);
        dx.writeSerial(out);
    }

    /** loadfile=path: DX of the file's lines (none for a file that is not there). */
    static void loadfile(Request r, DataOutputStream out) throws IOException {
        File f = file(r.get("loadfile"));
        DataExchange dx = new DataExchange();
        if (f.isFile()) dx.textV.addAll(Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1));
        dx.writeSerial(out);
    }

    /** saveFile=path&username=user, POST DX: writes the text of the DX to the file. */
    static void saveFile(Request r, DataOutputStream out) throws IOException {
        File f = file(r.get("saveFile"));
        DataExchange dx = new DataExchange().readSerial(new DataInputStream(new ByteArrayInputStream(r.body)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), dx.stringValue().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** deleteFile=path&username=user: INT 0 when the file was deleted, 1 otherwise. */
    static void deleteFile(Request r, DataOutputStream out) throws IOException {
        out.writeInt(file(r.get("deleteFile")).delete() ? 0 : 1);
    }
}
