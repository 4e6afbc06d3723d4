package stubs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

import sv.graph.DataExchange;
import stubs.Server.Request;

/**
 * The PEST and NUBEAM ops of the servlet stand-in. Neither code is run here: the EFIT times, the
 * equilibria, the stability numbers and the job files are computed in plain Java from the
 * request (shot, times, job parameters).
 *
 * A PEST run is the directory fgweb/pest/pshr/run of the data tree (served on the web hosts as
 * /fgweb/pest/pshr/run/...): parameters.txt, status, the input plots time.cdf; its log pest.log
 * is in fgweb/pest/el_user/run and the log of the input plots, plot.log, in
 * fgweb/w3_html/pest/el_user/run, where the client reads them. A NUBEAM job is the directory
 * fgweb/nubeam/pshr/run with its parameters job.txt; the rplot script plot_ntqt that NUBEAM FGen
 * runs to check the values of a run is among the public rplot scripts (ScriptOps).
 */
public class PestOps {
    /**
     * The time a run waits before it starts: the client removes an old log at its first look,
     * up to 2 s after it asked for the run, and must not remove the new one.
     */
    public static long startMillis = 2500;
    /** The time a step of a run (a log line) takes. */
    public static long stepMillis = 700;

    static void register() throws IOException {
        Server.OPS.put("getEfitTimes", PestOps::efitTimes);
        Server.OPS.put("runPest", PestOps::runPest);
        Server.OPS.put("plotPestInput", PestOps::plotPestInput);
        Server.OPS.put("getRunHistory-pest", PestOps::history);
        Server.OPS.put("deleteRun-pest", PestOps::deleteRun);
        Server.OPS.put("runNubeam", PestOps::runNubeam);
        // the rplot script of NUBEAM FGen's Check Values (@plot_ntqt /time=t): the profiles of the run
        File ntqt = dir("fgweb/scripts/rplot/public");
        write(new File(ntqt, "plot_ntqt.rpl"), ";" + Rplot.SIGNAL_PROMPT + "\nNE TE TI Q ZEFF\n");
    }

    /** A name of the request (run ID, user, pshr) as a single directory name, or an IOException. */
    static String dirName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("..")) throw new IOException("bad name " + name);
        return name;
    }

    static File dir(String path) {
        File d = new File(Server.root, path);
        d.mkdirs();
        return d;
    }

    static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- the model equilibrium

    /** The shot's EFIT times: from 50 ms every 20 ms, 20 to 50 of them, set by the shot number. */
    static List<String> times(long shot) {
        List<String> t = new ArrayList<String>();
        for (int i = 0; i < 20 + shot % 31; i++) t.add(String.format("%.3f", 0.05 + 0.02 * i));
        return t;
    }

    /** The shot's EFIT folders: EFIT01, and EFIT02 for a shot of 35 EFIT times or more. */
    static List<String> efits(long shot) {
        return times(shot).size() < 35 ? Arrays.asList("EFIT01") : Arrays.asList("EFIT01", "EFIT02");
    }

    /**
     * The model equilibrium of a spherical torus (R0 0.85 m, a 0.65 m, elongation 2, B0 0.45 T)
     * at time t of the shot: as the current rises, q0 falls from 1.6 towards 1 and beta_N rises
     * to a ceiling between 3.5 and 6.5 set by the shot number.
     * Returns {q0, q95, betaN}.
     */
    static double[] equilibrium(long shot, double t) {
        double rise = 1 - Math.exp(-t / 0.15);
        double q0 = 1.6 - 0.6 * rise;
        double q95 = 14 - 6 * rise;
        double betaN = (3.5 + 3 * ((shot * 0.618034) % 1)) * rise;
        return new double[] {q0, q95, betaN};
    }

    /**
     * The n=1 ideal kink energy delta-W (normalized) of the model: stable for q0 above 1 and
     * beta_N below the no-wall limit 4 l_i, with l_i = 1 here.
     */
    static double deltaW(double[] eq) {
        return 0.5 * (eq[0] - 1) + 0.05 * (4 - eq[2]);
    }

    /**
     * Writes the PEST input of the model equilibrium at time t as a plain netCDF file: the profiles
     * p, q and f = R B_t over the normalized flux psin, and the flux psirz over the (z, r) grid.
     */
    static void writeInput(File cdf, long shot, double t) throws IOException {
        double[] eq = equilibrium(shot, t);
        double r0 = 0.85, a = 0.65, kappa = 2, b0 = 0.45, shift = 0.1 * eq[2] / 6.5;
        double p0 = eq[2] * 1e4;                    // Pa: beta_N 1 is about 10 kPa on the axis
        int np = 41, nr = 65, nz = 65;
        float[] psin = new float[np], p = new float[np], q = new float[np], f = new float[np];
        for (int i = 0; i < np; i++) {
            double s = i / (np - 1.0);
            psin[i] = (float) s;
            p[i] = (float) (p0 * (1 - s) * (1 - s));
            q[i] = (float) (eq[0] + (eq[1] - eq[0]) * s * s);
            f[i] = (float) (r0 * b0 * (1 - 0.05 * s));
        }
        float[] rr = new float[nr], zz = new float[nz];
        float[][] psirz = new float[nz][nr];
        for (int j = 0; j < nr; j++) rr[j] = (float) (r0 - 1.2 * a + 2.4 * a * j / (nr - 1));
        for (int i = 0; i < nz; i++) zz[i] = (float) (kappa * a * 1.2 * (2.0 * i / (nz - 1) - 1));
        for (int i = 0; i < nz; i++) {
            for (int j = 0; j < nr; j++) {
                double u = (rr[j] - r0 - shift * a) / a, v = zz[i] / (kappa * a);
                psirz[i][j] = (float) (u * u + v * v);
            }
        }
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(cdf.getPath(), false);
        nc.addGlobalAttribute("frameTitle", "PEST input, shot " + shot + ", t = " + String.format("%.3f", t) + " s");
        nc.addDimension("psi", np);
        nc.addDimension("r", nr);
        nc.addDimension("z", nz);
        String[][] vars = {{"psin", "psi", "normalized poloidal flux", ""}, {"p", "psi", "pressure", "Pa"},
                           {"q", "psi", "safety factor", ""}, {"f", "psi", "R B_t", "T m"},
                           {"rr", "r", "major radius", "m"}, {"zz", "z", "height", "m"},
                           {"psirz", "z r", "normalized poloidal flux", ""}};
        for (String[] v : vars) {
            nc.addVariable(v[0], DataType.FLOAT, v[1]);
            nc.addVariableAttribute(v[0], "long_name", v[2]);
            if (!v[3].isEmpty()) nc.addVariableAttribute(v[0], "units", v[3]);
        }
        try {
            nc.create();
            nc.write("psin", Array.factory(psin));
            nc.write("p", Array.factory(p));
            nc.write("q", Array.factory(q));
            nc.write("f", Array.factory(f));
            nc.write("rr", Array.factory(rr));
            nc.write("zz", Array.factory(zz));
            nc.write("psirz", Array.factory(psirz));
        } catch (ucar.ma2.InvalidRangeException e) {
            throw new IOException(e);
        } finally {
            nc.close();
        }
    }

    // ---------------------------------------------------------------- ops

    /**
     * getEfitTimes=shot: INT, DX of the shot's EFIT times and last the folder of its latest EFIT
     * (no times, and EFIT01, for a shot that is no number).
     */
    static void efitTimes(Request r, DataOutputStream out) throws IOException {
        String shot = r.get("getEfitTimes");
        DataExchange dx = new DataExchange();
        List<String> efits = Arrays.asList("EFIT01");
        if (shot.matches("\\d{1,9}")) {
            for (String t : times(Long.parseLong(shot))) dx.addLine(t);
            efits = efits(Long.parseLong(shot));
        }
        dx.addLine("/p/fgweb/pest/efit/" + shot + "/" + efits.get(efits.size() - 1));
        out.writeInt(0);
        dx.writeSerial(out);
    }

    /** The parts of a runPest or plotPestInput request. */
    static class Job {
        String user, pshr, run, efitDir, shotS;
        long shot;
        String[] times;
        File runDir;

        Job(Request r, String op) throws IOException {
            user = dirName(r.get(op));
            pshr = dirName(r.get("pshrNNNN"));
            run = dirName(r.get("runNumber"));
            efitDir = r.get("efitDir");
            shotS = r.get("shot");
            if (!shotS.matches("\\d{1,9}")) throw new IOException("bad shot " + shotS);
            shot = Long.parseLong(shotS);
            times = r.get("t") == null || r.get("t").isEmpty() ? new String[0] : r.get("t").split("_");
            for (String t : times) Double.parseDouble(t);
            runDir = dir("fgweb/pest/" + pshr + "/" + run);
            write(new File(runDir, "parameters.txt"), shotS + " " + efitDir + " " + String.join(" ", times) + "\n");
        }
    }

    /**
     * A run in the background: after startMillis, a line of the log every stepMillis, the last
     * line being done; then the status.
     */
    static void background(File log, List<String> lines, String done, File runDir, String status) {
        new Thread(() -> {
            try {
                Thread.sleep(startMillis);
                StringBuilder text = new StringBuilder();
                for (String l : lines) {
                    Thread.sleep(stepMillis);
                    text.append(l).append('\n');
                    write(log, text.toString());
                }
                Thread.sleep(stepMillis);
                write(log, text.append(done).append('\n').toString());
                write(new File(runDir, "status"), status);
            } catch (Exception e) {
                System.err.println("stand-in: " + log + ": " + e);
            }
        }).start();
    }

    /**
     * runPest=user&pshrNNNN=pshr&service=pest&runNumber=run&efitDir=dir&shot=shot&t=t1_t2...: INT;
     * then pest.log gets a line per time (q0, q95, beta_N and the n=1 delta-W of the model) and
     * Pest_Done.
     */
    static void runPest(Request r, DataOutputStream out) throws IOException {
        Job job = new Job(r, "runPest");
        write(new File(job.runDir, "status"), "Running");
        File log = new File(dir("fgweb/pest/el_" + job.user + "/" + job.run), "pest.log");
        List<String> lines = new ArrayList<String>();
        lines.add("PEST (stand-in) run " + job.run + ", shot " + job.shotS);
        lines.add("EFIT " + job.efitDir);
        StringBuilder results = new StringBuilder("# time q0 q95 beta_N deltaW\n");
        for (String t : job.times) {
            // The equilibrium depends only on the shot and the time. efitDir is only written to
            // the log and to parameters.txt, so EFIT01 and EFIT02 give the same numbers, unlike
            // PEST, which reads the equilibrium of the chosen EFIT.
            double[] eq = equilibrium(job.shot, Double.parseDouble(t));
            double dw = deltaW(eq);
            lines.add(String.format("t=%s q0=%.2f q95=%.1f betaN=%.2f n=1 dW=%+.3f %s",
                                    t, eq[0], eq[1], eq[2], dw, dw > 0 ? "stable" : "unstable"));
            results.append(String.format("%s %.3f %.3f %.3f %.4f\n", t, eq[0], eq[1], eq[2], dw));
        }
        write(new File(job.runDir, "results.txt"), results.toString());
        background(log, lines, "Pest_Done", job.runDir, "Done");
        out.writeInt(0);
    }

    /**
     * plotPestInput=...same keys as runPest: writes run/time.cdf for each time before it answers
     * INT (the client opens them at once), then plot.log gets a line per file and
     * Input_Plots_Done.
     */
    static void plotPestInput(Request r, DataOutputStream out) throws IOException {
        Job job = new Job(r, "plotPestInput");
        write(new File(job.runDir, "status"), "Plotting");
        List<String> lines = new ArrayList<String>();
        lines.add("PEST input plots (stand-in) run " + job.run + ", shot " + job.shotS);
        lines.add("EFIT " + job.efitDir);
        for (String t : job.times) {
            writeInput(new File(job.runDir, t + ".cdf"), job.shot, Double.parseDouble(t));
            lines.add("wrote " + t + ".cdf");
        }
        File log = new File(dir("fgweb/w3_html/pest/el_" + job.user + "/" + job.run), "plot.log");
        background(log, lines, "Input_Plots_Done", job.runDir, "Input plotted");
        out.writeInt(0);
    }

    /**
     * getRunHistory-pest=user: DX, newest run first (at most 20, the client's table), per run its
     * path, start date, size and status.
     */
    static void history(Request r, DataOutputStream out) throws IOException {
        String user = dirName(r.get("getRunHistory-pest"));
        File userDir = new File(Server.root, "fgweb/pest/el_" + user);
        String[] runs = userDir.list();
        DataExchange dx = new DataExchange();
        if (runs != null) {
            Arrays.sort(runs, Collections.reverseOrder());
            int n = 0;
            for (String run : runs) {
                File dir = new File(userDir, run), par = new File(dir, "parameters.txt"), st = new File(dir, "status");
                if (!par.isFile() || n++ == 20) continue;
                dx.addLine("/p/fgweb/pest/el_" + user + "/" + run);
                dx.addLine(new SimpleDateFormat("yyyy-MM-dd--HH:mm:ss").format(new Date(par.lastModified())));
                long size = 0;
                for (File x : dir.listFiles()) size += x.length();
                dx.addLine((size + 1023) / 1024 + " KB");
                dx.addLine(st.isFile() ? new String(Files.readAllBytes(st.toPath())) : "");
            }
        }
        dx.writeSerial(out);
    }

    /** deleteRun-pest=run&username=user: removes the run's directory and its plot log. */
    static void deleteRun(Request r, DataOutputStream out) throws IOException {
        String run = dirName(r.get("deleteRun-pest")), user = dirName(r.get("username"));
        for (String d : new String[] {"fgweb/pest/el_" + user + "/" + run, "fgweb/w3_html/pest/el_" + user + "/" + run}) {
            File dir = new File(Server.root, d);
            if (dir.isDirectory()) {
                for (File f : dir.listFiles()) f.delete();
                dir.delete();
            }
        }
        out.writeInt(0);
    }

    /**
     * runNubeam=user&pshrNNNN=pshr&service=nubeam&runNumber=run&args=-sSRV:-tTOK:-yYR:-rRUN:-iTOI:-dDUR:-eSTEPS:-nPART:-cCPUS[:-f]:
     * INT 0; the job's directory gets job.txt, its parameters by name, and the status Submitted
     * (INT 1 and nothing written when the MDS+ run is not named).
     */
    static void runNubeam(Request r, DataOutputStream out) throws IOException {
        String run = dirName(r.get("runNumber"));
        String[] names = {"s", "server", "t", "tokamak", "y", "year", "r", "run", "i", "time of interest", "d", "duration",
                          "e", "steps", "n", "particles", "c", "cpus"};
        StringBuilder job = new StringBuilder("# NUBEAM FGen job " + run + " of " + r.get("runNubeam") + "\n");
        String args = r.get("args") == null ? "" : r.get("args");
        boolean fixed = false, named = true;
        for (int k = 0; k < names.length; k += 2) {
            String value = null;
            for (String a : args.split(":")) if (a.startsWith("-" + names[k])) value = a.substring(2);
            if (k < 8 && (value == null || value.isEmpty())) named = false;
            job.append(names[k + 1]).append(" = ").append(value == null ? "" : value).append('\n');
        }
        for (String a : args.split(":")) fixed |= a.equals("-f");
        if (!named) {
            out.writeInt(1);
            return;
        }
        job.append("target = ").append(fixed ? "fixed" : "time series").append('\n');
        File dir = dir("fgweb/nubeam/" + dirName(r.get("pshrNNNN")) + "/" + run);
        write(new File(dir, "job.txt"), job.toString());
        write(new File(dir, "status"), "Submitted");
        out.writeInt(0);
    }
}
