package stubs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import caldatix.AntennaGraph;
import sv.graph.DataExchange;
import stubs.Server.Request;

/**
 * The Fwr ops of the servlet stand-in. A user's runs are the directories fgweb/fwr/el_user/run
 * of the data tree, served on the web hosts as /fgweb/fwr/el_user/run/...; a run holds its
 * plasma (.cdf and .cdfs), its driver run.fwr, monitor.txt, status and the simulation's output.
 */
public class FwrOps {
    static final Map<String, FwrSim> jobs = new ConcurrentHashMap<String, FwrSim>();

    static void register() throws IOException {
        Server.OPS.put("rungenxpl", FwrOps::rungenxpl);
        Server.OPS.put("runtrxpl", FwrOps::runtrxpl);
        Server.OPS.put("import", FwrOps::importPlasma);
        Server.OPS.put("runsim", FwrOps::runsim);
        Server.OPS.put("save", FwrOps::save);
        Server.OPS.put("load-fwr", FwrOps::load);
        Server.OPS.put("getRunHistory-fwr", FwrOps::history);
        Server.OPS.put("deleteRun-fwr", FwrOps::deleteRun);
        Server.OPS.put("cancelJob", FwrOps::cancelJob);
        Server.OPS.put("antennaGraph", FwrOps::antennaGraph);
        // the default plasma, from the model plasma panel's default values
        File data = new File(Server.root, "fwr/data");
        data.mkdirs();
        try {
            Plasma.model(3, 1, 3, 6e19, 10, 1, 3, 1, 0, true).write(new File(data, "init.cdf"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static File runDir(String user, String run) {
        File d = new File(Server.root, "fgweb/fwr/el_" + user + "/" + run);
        d.mkdirs();
        return d;
    }

    /** The reply of the plasma ops: INT, UTF the user's directory. */
    static void userDir(Request r, DataOutputStream out) throws IOException {
        out.writeInt(0);
        out.writeUTF("el_" + r.get("username"));
    }

    static double[] numbers(String s) {
        String[] t = s.split("%");
        double[] v = new double[t.length];
        for (int i = 0; i < t.length; i++) v[i] = t[i].isEmpty() ? 0 : Double.parseDouble(t[i]);
        return v;
    }

    /** rungenxpl=run&model=R0%a%B0%ne%T0%gn%gT%ell%shift: the model plasma run/model.cdf(s). */
    static void rungenxpl(Request r, DataOutputStream out) throws Exception {
        double[] m = numbers(r.get("model"));
        Plasma.model(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], false)
            .write(new File(runDir(r.get("username"), r.get("rungenxpl")), "model.cdf"));
        userDir(r, out);
    }

    /**
     * runtrxpl=run&run=host%path%runid%time%average%: the transport archive is not at hand, so
     * run/trxpl.cdf(s) is a model plasma with Ti and q made from these values: a spherical torus
     * for an nstx path, else a tokamak; density and temperatures rise with the time, the time
     * average sets the peaking, and the run id the density within 10 %.
     */
    static void runtrxpl(Request r, DataOutputStream out) throws Exception {
        String[] t = r.get("run").split("%");
        double time = Double.parseDouble(t[3]), avg = Double.parseDouble(t[4]);
        double n0 = 1e19 * (2 + 8 * time) * (1 + (Long.parseLong(t[2]) % 11) / 100.), gn = 0.5 + 100 * avg;
        boolean st = t[1].toLowerCase().contains("nstx");
        Plasma.model(st ? 0.85 : 3, st ? 0.65 : 1, st ? 0.45 : 3, n0, 0.5 + 4 * time, gn, 2 * gn, st ? 2 : 1.6, st ? 0.2 : 0.1, true)
            .write(new File(runDir(r.get("username"), r.get("runtrxpl")), "trxpl.cdf"));
        userDir(r, out);
    }

    /** import=run&filename=path: the plasma .cdf at path (ne, te, bb on rr, zz) as run/name.cdf(s). */
    static void importPlasma(Request r, DataOutputStream out) throws Exception {
        String path = r.get("filename"), user = r.get("username");
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        Plasma.read(Server.file(path, user)).write(new File(runDir(user, r.get("import")), name + ".cdf"));
        userDir(r, out);
    }

    /** Stores the driver of fileData (' ' sent as '^', newline as ']') as run/run.fwr. */
    static File store(Request r, String key) throws IOException {
        String run = r.get(key);
        if (run.isEmpty() || run.contains("/") || run.contains("..")) throw new IOException("bad run id " + run);
        File dir = runDir(r.get("username"), run);
        String text = r.get("fileData").replace('^', ' ').replace(']', '\n');
        Files.write(new File(dir, run + ".fwr").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        if (!new File(dir, "status").exists()) FwrSim.status(dir, "Saved");
        return dir;
    }

    /** runsim=run&...&fileData=driver: stores the driver and starts the run; DX [monitor file, job id]. */
    static void runsim(Request r, DataOutputStream out) throws IOException {
        File dir = store(r, "runsim");
        FwrSim sim = new FwrSim(dir, r.get("username"));
        jobs.put(dir.getName(), sim);
        sim.start();
        DataExchange dx = new DataExchange();
        dx.addLine("/p/fgweb/fwr/el_" + r.get("username") + "/" + dir.getName() + "/monitor.txt");
        dx.addLine("job" + sim.getId());
        dx.writeSerial(out);
    }

    /** save=run&...&fileData=driver: stores the driver only. */
    static void save(Request r, DataOutputStream out) throws IOException {
        store(r, "save");
        out.writeInt(0);
    }

    /** load-fwr=file&lines=n: DX of the file's whole lines from line n (a run's driver, or a monitor file). */
    static void load(Request r, DataOutputStream out) throws IOException {
        File f = Server.file(r.get("load-fwr"), r.get("username"));
        DataExchange dx = new DataExchange();
        if (f.isFile()) {
            String[] l = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n", -1);
            int from = r.get("lines") == null ? 0 : Integer.parseInt(r.get("lines"));
            for (int i = from; i < l.length - 1; i++) dx.addLine(l[i]);
        }
        dx.writeSerial(out);
    }

    /** The solution file name of a frequency, as FwrLoad builds it. */
    static String solutionName(String f) {
        return "out_" + "00".substring(Math.min(2, f.length() - 1)) + f + ".00_equ.cdf";
    }

    /**
     * getRunHistory-fwr=user: DX, newest run first (at most 100), per run its path, date, "% comment",
     * the solution names of its frequencies, null, size and status.
     */
    static void history(Request r, DataOutputStream out) throws IOException {
        String user = r.get("getRunHistory-fwr");
        String[] runs = new File(Server.root, "fgweb/fwr/el_" + user).list();
        DataExchange dx = new DataExchange();
        if (runs != null) {
            Arrays.sort(runs, Collections.reverseOrder());
            int n = 0;
            for (String run : runs) {
                File dir = new File(Server.root, "fgweb/fwr/el_" + user + "/" + run), drv = new File(dir, run + ".fwr");
                if (!drv.isFile() || n++ == 100) continue;
                String text = new String(Files.readAllBytes(drv.toPath()), StandardCharsets.UTF_8);
                String[] l = text.split("\n");
                dx.addLine("/p/fgweb/fwr/el_" + user + "/" + run);
                dx.addLine(new SimpleDateFormat("yyyy-MM-dd--HH:mm:ss").format(new Date(drv.lastModified())));
                dx.addLine(l.length > 2 && l[2].startsWith("% ") ? l[2] : "% ");
                List<String> f = FwrSim.sections(text).get("Frequencies");
                if (f == null || f.get(0).equals("-1")) dx.addLine("out_   ");
                for (int i = 0; f != null && i < f.size() && !f.get(i).equals("-1"); i++) dx.addLine(solutionName(f.get(i).split("\\s+")[0]));
                dx.addLine(null);
                long size = 0;
                for (File x : dir.listFiles()) size += x.length();
                dx.addLine((size + 1023) / 1024 + " KB");
                File st = new File(dir, "status");
                dx.addLine(st.isFile() ? new String(Files.readAllBytes(st.toPath())) : "");
            }
        }
        dx.writeSerial(out);
    }

    /** deleteRun-fwr=run&username=user: stops the run and removes its directory. */
    static void deleteRun(Request r, DataOutputStream out) throws IOException {
        String run = r.get("deleteRun-fwr");
        FwrSim sim = jobs.remove(run);
        if (sim != null) sim.interrupt();
        File dir = new File(Server.root, "fgweb/fwr/el_" + r.get("username") + "/" + run);
        if (!run.isEmpty() && !run.contains("/") && !run.contains("..") && dir.isDirectory()) {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
        out.writeInt(0);
    }

    /** cancelJob=run: stops the run. */
    static void cancelJob(Request r, DataOutputStream out) throws IOException {
        FwrSim sim = jobs.remove(r.get("cancelJob"));
        if (sim != null) sim.interrupt();
        out.writeInt(0);
    }

    /** antennaGraph=dir (a run id or a server path): VS of the project's AntennaGraph of the run's ant_*.sig. */
    static void antennaGraph(Request r, DataOutputStream out) throws IOException {
        String d = r.get("antennaGraph");
        File dir = Server.file(d, null);
        for (File u : d.startsWith("/") ? new File[0] : new File(Server.root, "fgweb/fwr").listFiles())
            if (new File(u, d).isDirectory()) dir = new File(u, d);
        new AntennaGraph(dir.getPath()).createGraph().writeSerial(out);
    }
}
