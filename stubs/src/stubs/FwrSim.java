package stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Stand-in for a simulation run (the full-wave code itself is not run). It reads the run's driver
 * and plasma, and over a short time appends to the monitor file the header
 * "Give the range of runs: ... N" and a line "### k ..." per step (each run index times each
 * frequency). For each frequency it writes the solution out_FFF.00_equ.cdf, a wave pattern of
 * the antenna's Gaussian beam standing in front of the cutoff layer of the plasma (or of the back
 * wall), and one ant_<set>_<k>.sig signal file per receiving antenna (the transmitter first),
 * whose phase is moved by a fluctuation field set by the driver's fluctuation values.
 */
public class FwrSim extends Thread {
    /** The time a step of a run takes. */
    public static long stepMillis = 1500;
    final File dir, monitor;
    final String user;
    final Map<String, List<String>> sec;

    FwrSim(File dir, String user) throws IOException {
        this.dir = dir;
        this.user = user;
        monitor = new File(dir, "monitor.txt");
        sec = sections(new String(Files.readAllBytes(new File(dir, dir.getName() + ".fwr").toPath()), StandardCharsets.UTF_8));
    }

    /** The driver's value lines under each header line "% Header" (the "%" lines between are skipped). */
    static Map<String, List<String>> sections(String driver) {
        Map<String, List<String>> m = new HashMap<String, List<String>>();
        List<String> cur = new ArrayList<String>();
        for (String l : driver.split("\n")) {
            l = l.trim();
            if (l.startsWith("%") && l.length() > 2) m.put(l.substring(2).trim(), cur = new ArrayList<String>());
            else if (!l.startsWith("%") && !l.isEmpty()) cur.add(l);
        }
        return m;
    }

    /** The lines of a section up to its "-1" line. */
    List<String> list(String head) {
        List<String> l = new ArrayList<String>(sec.getOrDefault(head, new ArrayList<String>()));
        if (l.contains("-1")) l = l.subList(0, l.indexOf("-1"));
        return l;
    }

    double[] values(String head) {
        String[] t = sec.get(head).get(0).split("\\s+");
        double[] v = new double[t.length];
        for (int i = 0; i < t.length; i++) v[i] = Double.parseDouble(t[i]);
        return v;
    }

    void line(String s) {
        try {
            Files.write(monitor.toPath(), (s + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) { System.err.println(e); }
    }

    static void status(File dir, String s) {
        try {
            Files.write(new File(dir, "status").toPath(), s.getBytes());
        } catch (IOException e) { System.err.println(e); }
    }

    public void run() {
        status(dir, "Running");
        try {
            double[] range = values("Run index range");
            List<String> freqs = list("Frequencies");
            int runs = (int) (range[1] - range[0]) + 1, n = Math.max(1, runs) * freqs.size(), k = 0;
            line("Give the range of runs: " + (int) range[0] + " to " + (int) range[1] + ", frequencies "
                 + freqs.size() + ", steps " + n);
            Plasma p = Plasma.read(Server.file(sec.get("Equilibrium cdf file").get(0), user));
            for (int r = (int) range[0]; k < n; r++) {
                for (int f = 0; f < freqs.size(); f++) {
                    sleep(stepMillis);
                    String[] fl = freqs.get(f).split("\\s+");
                    double rCut = solve(p, fl, f + 1, r);
                    line("### " + ++k + "  run " + r + "  " + fl[0] + " GHz " + fl[1] + "-mode  reflection at R = "
                         + Math.round(rCut) / 100. + " m");
                }
            }
            status(dir, "Complete");
        } catch (Exception e) {
            boolean cancel = e instanceof InterruptedException || interrupted();
            if (!cancel) e.printStackTrace();
            line(cancel ? "Cancelled" : "Failed: " + e);
            status(dir, cancel ? "Cancelled" : "Failed");
        }
    }

    /** Bilinear value of g at (r, z) in m, clamped to the grid. */
    static double at(Plasma p, float[][] g, double r, double z) {
        double x = Math.max(0, Math.min(p.rr.length - 1.001, (r - p.rr[0]) / (p.rr[1] - p.rr[0])));
        double y = Math.max(0, Math.min(p.zz.length - 1.001, (z - p.zz[0]) / (p.zz[1] - p.zz[0])));
        int j = (int) x, i = (int) y;
        double u = x - j, v = y - i;
        return (1 - v) * ((1 - u) * g[i][j] + u * g[i][j + 1]) + v * ((1 - u) * g[i + 1][j] + u * g[i + 1][j + 1]);
    }

    /**
     * One frequency (line: GHz, X|O, full-wave left and right edge in cm, points): writes its
     * solution and signal files and returns the R (cm) where the beam is reflected.
     * Lengths are in cm; D = R on the low field side and -R on the high field side, so that D
     * grows towards the antenna; t_x holds D, full-wave points first, then coarser paraxial ones.
     */
    double solve(Plasma p, String[] fl, int set, int run) throws Exception {
        boolean lfs = sec.get("Equilibrium cdf file").contains("LFS");
        double s = lfs ? 1 : -1, ghz = Double.parseDouble(fl[0]);
        double[] reg = values("Plasma region"), ant = values("Antenna geometry");
        double dAnt = s * values("Vacuum region")[0];
        float[][] cut = p.cutoffs(fl[1].equalsIgnoreCase("O") ? "O" : "RX");
        double k0 = 2 * Math.PI * ghz * 1e9 / 2.998e10, lambda = 2 * Math.PI / k0;
        double lo = Double.parseDouble(fl[2]), hi = Double.parseDouble(fl[3]);
        double dFar = s * (lfs ? lo : hi), dMid = Math.max(s * (lfs ? hi : lo), dFar + 1);
        double dNear = Math.max(s * (lfs ? reg[2] : reg[0]), dMid + 2);
        int nf = Math.max(21, Math.min(801, (int) ((dMid - dFar) / lambda * 10) + 1));
        double dF = (dMid - dFar) / (nf - 1);
        int np = Math.max(4, Math.min(200, (int) Math.round((dNear - dMid) / (3 * dF))));
        if (Math.abs((dNear - dMid) / np / dF - 1) < 0.1) np = Math.max(2, np / 2);
        double dP = (dNear - dMid) / np;
        int nx = nf + np, ny = Math.max(21, Math.min(201, (int) Math.round(reg[3] - reg[1]) + 1)), px = np + 1;
        float[] tx = new float[nx], ty = new float[ny];
        for (int k = 0; k < nx; k++) tx[k] = (float) (k < nf ? dFar + k * dF : dMid + (k - nf + 1) * dP);
        for (int i = 0; i < ny; i++) ty[i] = (float) (reg[1] + (reg[3] - reg[1]) * i / (ny - 1));

        // Gaussian beam: waist w0 (half the antenna height) at the focal distance, tilted upwards
        double z0 = ant[0], tan = Math.tan(Math.toRadians(-ant[1])), w0 = Math.max(ant[2] / 2, 0.5);
        double zR = Math.PI * w0 * w0 / lambda, focal = ant[3];
        boolean wall = reg.length > 6 && reg[6] == 1;
        float[][] all = new float[ny][nx], pin = new float[ny][px], pout = new float[ny][px];
        double dCut = dAnt - tx[0], rRefl = wall ? 1 : 0, phiCut = 0;
        int i0 = (int) Math.max(0, Math.min(ny - 1, Math.round((z0 - reg[1]) / (reg[3] - reg[1]) * (ny - 1))));
        for (int i = 0; i < ny; i++) {
            double[] phase = new double[nx];
            int kc = -1;
            double[] n2 = new double[nx];
            for (int k = nx - 1; k >= 0; k--) {
                double c = at(p, cut, s * tx[k] / 100, ty[i] / 100);
                n2[k] = 1 - (c / ghz) * (c / ghz);
                phase[k] = k == nx - 1 ? k0 * (dAnt - tx[k]) : phase[k + 1] + k0 * Math.sqrt(Math.max(n2[k], 0)) * (tx[k + 1] - tx[k]);
                if (kc < 0 && n2[k] <= 0) kc = k;
            }
            double r = kc >= 0 || wall ? 1 : 0, phiC = phase[Math.max(kc, 0)], ev = 0, e2 = 0;
            if (i == i0) {     // the row of the beam axis sets the reflection of the paraxial beam and signals
                dCut = dAnt - tx[Math.max(kc, 0)];
                rRefl = r;
                phiCut = phiC;
            }
            for (int k = nx - 1; k >= 0; k--) {
                double d = dAnt - tx[k], w = w0 * Math.sqrt(1 + Math.pow((d - focal) / zR, 2));
                double env = w0 / w * Math.exp(-2 * Math.pow((ty[i] - z0 - tan * d) / w, 2));
                if (k > kc) e2 = env / Math.sqrt(Math.sqrt(Math.max(n2[k], 0.1))) * (1 + r * r + 2 * r * Math.sin(2 * (phiC - phase[k])));
                else if (k < nx - 1) ev += k0 * Math.sqrt(Math.max(-n2[k], 0)) * (tx[k + 1] - tx[k]);
                all[i][k] = (float) (k > kc ? e2 : e2 * Math.exp(-2 * ev));
            }
        }
        for (int i = 0; i < ny; i++) {
            for (int k = nf - 1; k < nx; k++) {
                double d = dAnt - tx[k], back = 2 * dCut - d;
                double w = w0 * Math.sqrt(1 + Math.pow((d - focal) / zR, 2)), wb = w0 * Math.sqrt(1 + Math.pow((back - focal) / zR, 2));
                pin[i][k - nf + 1] = (float) (w0 / w * Math.exp(-2 * Math.pow((ty[i] - z0 - tan * d) / w, 2)));
                pout[i][k - nf + 1] = (float) (rRefl * w0 / wb * Math.exp(-2 * Math.pow((ty[i] - z0 - tan * back) / wb, 2)));
                all[i][k] = pin[i][k - nf + 1] + pout[i][k - nf + 1];
            }
        }
        writeSolution(new File(dir, FwrOps.solutionName(fl[0])), tx, ty, all, pin, pout);

        // signals: the reflected beam seen by each antenna, its phase moved by the fluctuations
        List<double[]> rx = new ArrayList<double[]>();
        rx.add(new double[] {z0, -ant[1], ant[2]});
        for (String l : list("Receive antenna geometry")) {
            String[] t = l.split("\\s+");
            rx.add(new double[] {Double.parseDouble(t[0]), Double.parseDouble(t[1]), Double.parseDouble(t[2])});
        }
        double[] dk = values("Fluctuation delta Kx and delta Ky"), kk = values("Fluctuation Kx and Ky");
        double level = values("Fluctuation level")[0], dt = 1 / values("Sampling frequency")[0];
        double vel = values("Vertical velocity")[0], steps = values("Time steps")[0];
        double sigma = 2 * k0 * level * 2 / Math.max(Math.abs(dk[0]), 0.1), rCut = s * (dAnt - dCut);
        double wOut = w0 * Math.sqrt(1 + Math.pow((2 * dCut - focal) / zR, 2)), zOut = z0 + 2 * tan * dCut;
        Random rnd = new Random(dir.getName().hashCode() * 31L + run);
        int m = 16, n = steps > 0 ? (int) Math.min(steps, 4096) : 256;
        double[][] mode = new double[m][];
        for (int j = 0; j < m; j++)
            mode[j] = new double[] {kk[0] + dk[0] * rnd.nextGaussian(), kk[1] + dk[1] * rnd.nextGaussian(), 2 * Math.PI * rnd.nextDouble()};
        for (int a = 0; a < rx.size(); a++) {
            double[] ra = rx.get(a);
            double wr = Math.max(ra[2] / 2, 0.5), div = Math.toDegrees(lambda / (Math.PI * wr));
            double amp = 1e-3 + rRefl * Math.sqrt(2 * wOut * wr / (wOut * wOut + wr * wr))
                * Math.exp(-Math.pow(ra[0] - zOut, 2) / (wOut * wOut + wr * wr) - Math.pow((ra[1] - ant[1]) / div, 2));
            double zHit = z0 + tan * dCut + (ra[0] - zOut) / 2;
            String name = String.format("ant_%03d_%02d.sig", set, a);
            try (PrintWriter w = new PrintWriter(new File(dir, name), "UTF-8")) {
                w.println("FWR2D: " + fl[0] + " GHz ant: " + (a == 0 ? "T" : "R" + a) + " z " + ra[0] + " cm");
                w.println("time(s) Re(E) Im(E)");
                w.println("--------");
                for (int t = 0; t < n; t++) {
                    double dphi = 0;
                    for (double[] md : mode) dphi += Math.cos(md[0] * rCut + md[1] * (zHit - vel * t * dt) + md[2]);
                    double phi = 2 * phiCut + sigma * dphi * Math.sqrt(2. / m);
                    w.println(t * dt + " " + (float) (amp * Math.cos(phi)) + " " + (float) (amp * Math.sin(phi)));
                }
            }
        }
        return rCut;
    }

    /** The solution file: t_x, t_y, the scalars, then pIn, pOut and t_all as bytes (OutputImage's order). */
    static void writeSolution(File f, float[] tx, float[] ty, float[][] all, float[][] pin, float[][] pout) throws Exception {
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        nc.addDimension("nx", tx.length);
        nc.addDimension("ny", ty.length);
        nc.addDimension("px", pin[0].length);
        nc.addDimension("one", 1);
        nc.addVariable("t_x", DataType.FLOAT, "nx");
        nc.addVariable("t_y", DataType.FLOAT, "ny");
        String[][] sc = {{"Min", "Max", "scaler"}, {"pInMin", "pInMax", "pInScaler"}, {"pOutMin", "pOutMax", "pOutScaler"}};
        for (String[] row : sc)
            for (String v : row) nc.addVariable(v, DataType.DOUBLE, "one");
        nc.addVariable("pIn", DataType.BYTE, "ny px");
        nc.addVariable("pOut", DataType.BYTE, "ny px");
        nc.addVariable("t_all", DataType.BYTE, "ny nx");
        nc.create();
        nc.write("t_x", Array.factory(tx));
        nc.write("t_y", Array.factory(ty));
        float[][][] data = {all, pin, pout};
        String[] var = {"t_all", "pIn", "pOut"};
        for (int k = 0; k < 3; k++) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (float[] row : data[k])
                for (float x : row) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            double scaler = max > min ? 255 / (max - min) : 1;
            nc.write(sc[k][0], Array.factory(new double[] {min}));
            nc.write(sc[k][1], Array.factory(new double[] {max}));
            nc.write(sc[k][2], Array.factory(new double[] {scaler}));
            nc.write(var[k], Array.factory(Plasma.bytes(data[k], min, scaler)));
        }
        nc.close();
    }
}
