/*
 * Acts as the data-prep python console behind the viewer's transp console. line splits the input
 * at ';' and passes each statement to statement, which matches it by prefix and then prints a
 * reply, keeps setup state (shot, dir, build, params) for ms.writeNamelist, or writes netCDF and
 * namelist files.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Stand-in of the python session of the TRANSP data prep (the viewer's transp console and its
 * TranspParameterPanel). It takes the statements of a line, split at ';', that the panel sends:
 * get_next_try prints "Next-Run-Id-Trys:" with the next time-dependent and time-slice tries and
 * the year directory (A01,S01,12); ms.list_efit prints the shot's EFIT folders (PestOps.efits),
 * "EFIT-LIST:EFIT01,EFIT02" or "EFIT-LIST:EFIT01,------"; ms.plotFile and
 * ms.plotBuildCDF write made-up profiles of the shot to the netCDF files they name and print a
 * netCDFEvent::url## line for each; ms.writeNamelist writes the namelist
 * ${TR_DISK}/dir/shot+try+TR.DAT; tr_start_nstx reports the run as queued; sys.exit() ends the
 * session. Other statements print nothing. Each reply ends with the prompt "&gt;&gt;&gt; ".
 */
class TranspPrep extends ConsoleOps.Session {
    static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    static final Pattern NUMBER = Pattern.compile("-?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");

    long shot;
    String dir;
    String[] build = {"0.5", "0.05"};
    final Map<String, String> params = new LinkedHashMap<String, String>();

    TranspPrep(String id) {
        super("transp", id);
    }

    void start() {
        print("Python (stand-in for the TRANSP data prep on the lab's machines)");
        print("Type \"help\", \"copyright\", \"credits\" or \"license\" for more information.");
        prompt(">>> ");
    }

    void line(String line) {
        for (String st : line.split(";")) {
            String s = st.trim();
            try {
                statement(s);
            } catch (Exception e) {
                print("Traceback (most recent call last):");
                print("  File \"<stdin>\", line 1, in <module>");
                // The error name is the Java exception's class name, such as NumberFormatException
                // or IndexOutOfBoundsException, and not a Python one such as ValueError or
                // IndexError.
                print(e.getClass().getSimpleName() + ": " + e.getMessage());
                break;
            }
            if (ended) return;
        }
        prompt(">>> ");
    }

    /**
     * A statement that no branch matches prints nothing and raises nothing here. Python would
     * instead echo an expression's value or report a NameError for an undefined name.
     */
    void statement(String s) throws Exception {
        List<String> q = quoted(s);
        if (s.equals("sys.exit()") || s.equals("quit()") || s.equals("exit()")) end();
        else if (s.startsWith("os.system(")) system(q.isEmpty() ? "" : q.get(0));
        else if (s.startsWith("ms.setup(")) {
            shot = (long) number(s, 0);
            print("MasterPrep: shot " + shot + (q.isEmpty() ? "" : s.contains("template=") ? ", namelist template " + q.get(0).trim()
                                                                                          : ", namelist " + q.get(0)));
        }
        else if (s.startsWith("ms.list_efit(")) print("EFIT-LIST:" + (String.join(",", PestOps.efits((long) number(s, 0))) + ",------").substring(0, 13));
        else if (s.startsWith("ms.load()")) print("ms.load: MDS+ data of shot " + shot + " loaded");
        else if (s.startsWith("ms.plotFile(") || s.startsWith("ms.plotBuildCDF(")) {
            for (String path : q) {
                File f = ScriptOps.file(path);
                f.getParentFile().mkdirs();
                write(f);
                print("netCDFEvent::" + ConsoleOps.web + path.substring(path.startsWith("/p/") ? 2 : 0) + "##");
            }
        }
        else if (s.startsWith("ms.setDir(")) dir = q.get(0);
        else if (s.startsWith("ms.build(")) {
            build = s.contains("tmin=") ? new String[] {value(s, "tmin"), value(s, "tmax")}
                                        : new String[] {"" + number(s, 0), "" + number(s, 1)};
            print("ms.build: " + (s.contains("tmin=") ? "time dependent, " + build[0] + " s to " + build[1] + " s"
                                                      : "time slice " + build[0] + " s +- " + build[1] + " s"));
        }
        else if (s.startsWith("ms.sprep.gserror_max")) params.put("GSERROR_MAX", s.substring(s.indexOf('=') + 1).trim());
        else if (s.startsWith("ms.nprep.__setitem__(")) params.put(q.get(0), s.substring(s.indexOf(',') + 1, s.lastIndexOf(')')).trim());
        else if (s.startsWith("ms.ZeffBdry(")) {
            params.put("NZEFMOD", "" + (int) number(s, 0));
            params.put("NLMDIF", "" + (int) number(s, 1));
            if (s.contains("xzeffi=")) params.put("XZEFFI", value(s, "xzeffi"));
        }
        else if (s.startsWith("ms.writeNamelist(")) namelist(q.get(0));
        else if (s.startsWith("ms.nprep.setup(")) print("ms.nprep: namelist " + q.get(0) + " read");
    }

    /** os.system(command): the lab's shell commands the panel runs; the return value 0. */
    void system(String command) throws IOException {
        String[] a = command.trim().split("\\s+");
        if (a[0].equals("get_next_try")) {
            long s = Long.parseLong(a[1]);
            File d = ScriptOps.file("${TR_DISK}/" + a[2] + "/" + year(s) + "/" + s);
            print("Next-Run-Id-Trys:" + next(d, 'A') + "," + next(d, 'S') + "," + year(s));
        }
        else if (a[0].equals("tr_start_nstx")) {
            File cc = ScriptOps.file("${TR_DISK}/" + a[3] + "/" + a[1] + a[2] + "CC.TMP");
            print("tr_start_nstx: TRANSP run " + a[1] + a[2] + " of " + a[4] + " queued on " + a[5]);
            if (cc.isFile()) print("comment: " + new String(Files.readAllBytes(cc.toPath()), StandardCharsets.ISO_8859_1).trim());
        }
        else if (a[0].equals("date")) print(new Date().toString());
        else if (!a[0].isEmpty()) print("sh: " + a[0] + ": command not found");
        // This prints 0 for every command, including those reported as not found. Python's
        // os.system returns the shell's exit status instead, which on POSIX is 32512 when sh exits
        // with 127.
        print("0");
    }

    /** The year directory of a shot (two digits). */
    static String year(long shot) {
        return String.format("%02d", shot / 10000 % 100);
    }

    /** The next try of the letter in the shot's directory: A01 when there is none. */
    static String next(File shotDir, char letter) {
        int n = 0;
        String[] tries = shotDir.list();
        for (String t : tries == null ? new String[0] : tries)
            if (t.matches(letter + "[0-9][0-9]")) n = Math.max(n, Integer.parseInt(t.substring(1)));
        return String.format("%c%02d", letter, n + 1);
    }

    /** The namelist of the try in the directory of ms.setDir. */
    void namelist(String tryS) throws IOException {
        String d = dir != null ? dir : "NSTX/" + year(shot) + "/" + shot + "/" + tryS;
        String path = "${TR_DISK}/" + d + "/" + shot + tryS + "TR.DAT";
        List<String> lines = new ArrayList<String>();
        lines.add("! TRANSP namelist of run " + shot + tryS + " (data prep stand-in)");
        lines.add(" NSHOT = " + shot);
        lines.add(" TINIT = " + build[0]);
        lines.add(" FTIME = " + build[1]);
        for (Map.Entry<String, String> e : params.entrySet()) lines.add(" " + e.getKey() + " = " + e.getValue());
        File f = ScriptOps.file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), lines, StandardCharsets.ISO_8859_1);
        print("ms.writeNamelist: " + path);
    }

    static List<String> quoted(String s) {
        List<String> q = new ArrayList<String>();
        Matcher m = QUOTED.matcher(s);
        while (m.find()) q.add(m.group(1));
        return q;
    }

    /** The i-th number in the argument list of a call. */
    static double number(String s, int i) {
        Matcher m = NUMBER.matcher(s.substring(s.indexOf('(')));
        for (int k = 0; k <= i; k++)
            if (!m.find()) throw new IllegalArgumentException("argument " + (i + 1) + " missing in " + s);
        return Double.parseDouble(m.group());
    }

    static String value(String s, String key) {
        Matcher m = NUMBER.matcher(s.substring(s.indexOf(key + "=") + key.length() + 1));
        return m.find() ? m.group() : "";
    }

    /**
     * A made-up file of the shot: time traces for a beam file, the flux on an (R, Z) grid for a 2D
     * or psi file, else profiles over rho.
     */
    void write(File f) throws IOException {
        String name = f.getName();
        double k = 1 + (shot % 7) / 10.0;
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        nc.addGlobalAttribute("frameTitle", "shot " + shot + ": " + name);
        try {
            if (name.contains("Beam")) {
                int n = 101;
                float[] t = new float[n], p = new float[n], e = new float[n];
                for (int i = 0; i < n; i++) {
                    t[i] = i / (n - 1f);
                    p[i] = (float) (t[i] > 0.1 ? 2 * k * (1 - Math.exp(-(t[i] - 0.1) / 0.05)) : 0);
                    e[i] = t[i] > 0.1 ? 90 : 0;
                }
                define(nc, "time", n, new String[][] {{"time", "time", "s"}, {"pinj", "injected beam power", "MW"},
                                                      {"einj", "beam energy", "keV"}});
                nc.create();
                nc.write("time", Array.factory(t));
                nc.write("pinj", Array.factory(p));
                nc.write("einj", Array.factory(e));
            }
            else if (name.contains("2D") || name.startsWith("psi")) {
                int nr = 41, nz = 61;
                float[] r = new float[nr], z = new float[nz];
                float[][] psi = new float[nz][nr];
                for (int j = 0; j < nr; j++) r[j] = 0.2f + 1.4f * j / (nr - 1);
                for (int i = 0; i < nz; i++) z[i] = -1.6f + 3.2f * i / (nz - 1);
                for (int i = 0; i < nz; i++)
                    for (int j = 0; j < nr; j++) {
                        double u = (r[j] - 0.9) / 0.6, v = z[i] / (2 * 0.6);
                        psi[i][j] = (float) (k * (u * u + v * v));
                    }
                nc.addDimension("r", nr);
                nc.addDimension("z", nz);
                String[][] vars = {{"rr", "r", "major radius", "m"}, {"zz", "z", "height", "m"},
                                   {"psirz", "z r", "poloidal flux", "Wb/rad"}};
                for (String[] v : vars) {
                    nc.addVariable(v[0], DataType.FLOAT, v[1]);
                    nc.addVariableAttribute(v[0], "long_name", v[2]);
                    nc.addVariableAttribute(v[0], "units", v[3]);
                }
                nc.create();
                nc.write("rr", Array.factory(r));
                nc.write("zz", Array.factory(z));
                nc.write("psirz", Array.factory(psi));
            }
            else {
                int n = 51;
                float[] rho = new float[n], te = new float[n], ti = new float[n], ne = new float[n], q = new float[n];
                for (int i = 0; i < n; i++) {
                    double x = i / (n - 1.0), u = 1 - x * x;
                    rho[i] = (float) x;
                    te[i] = (float) (k * Math.pow(u, 1.5) + 0.05);
                    ti[i] = (float) (0.8 * k * Math.pow(u, 1.2) + 0.05);
                    ne[i] = (float) (4 * Math.sqrt(u) + 0.5);
                    q[i] = (float) (0.9 + 3 * x * x);
                }
                define(nc, "rho", n, new String[][] {{"rho", "normalized minor radius", ""}, {"te", "electron temperature", "keV"},
                                                     {"ti", "ion temperature", "keV"}, {"ne", "electron density", "1e19 m^-3"},
                                                     {"q", "safety factor", ""}});
                nc.create();
                nc.write("rho", Array.factory(rho));
                nc.write("te", Array.factory(te));
                nc.write("ti", Array.factory(ti));
                nc.write("ne", Array.factory(ne));
                nc.write("q", Array.factory(q));
            }
        } catch (ucar.ma2.InvalidRangeException e) {
            throw new IOException(e);
        } finally {
            nc.close();
        }
    }

    static void define(NetcdfFileWriteable nc, String dim, int n, String[][] vars) {
        nc.addDimension(dim, n);
        for (String[] v : vars) {
            nc.addVariable(v[0], DataType.FLOAT, dim);
            nc.addVariableAttribute(v[0], "long_name", v[1]);
            if (!v[2].isEmpty()) nc.addVariableAttribute(v[0], "units", v[2]);
        }
    }
}
