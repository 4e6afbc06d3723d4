package stubs;

import java.io.File;
import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * Stand-in plasma: ne (m^-3), Te (keV), |B| (T) and optionally Ti (keV) and q on an (z, r) grid,
 * with the O, LX and RX cutoff frequencies (GHz). It is written as a plain .cdf (rr, zz and the
 * physical arrays) and as the byte-scaled .cdfs image file, in the variables and order that
 * DrawingPanel.getImage reads.
 */
public class Plasma {
    float[] rr, zz;                       // m
    float[][] ne, te, bb, ti, q;          // [z][r]

    /**
     * A model plasma: nested elliptic flux surfaces of minor radius a and ellipticity ell about
     * R0, shifted outwards by shift*a on the axis (none at the edge);
     * n = n0 (1 - rho^2)^gn, T = T0 (1 - rho^2)^gT inside, 0 outside, B = B0 R0 / R.
     * The grid spans R0 +- 1.05 a and z +- 1.05 ell a, with the magnetic axis on a grid point.
     */
    public static Plasma model(double r0, double a, double b0, double n0, double t0, double gn, double gt,
                               double ell, double shift, boolean tiq) {
        Plasma p = new Plasma();
        double h = 1.05 * a / 100, axis = r0 + shift * a;
        int left = 100 + (int) Math.round(shift * a / h), nr = 201, nz = 2 * Math.min(200, (int) Math.round(100 * ell)) + 1;
        p.rr = new float[nr];
        p.zz = new float[nz];
        for (int j = 0; j < nr; j++) p.rr[j] = (float) (axis + (j - left) * h);
        for (int i = 0; i < nz; i++) p.zz[i] = (float) (1.05 * ell * a * (2. * i / (nz - 1) - 1));
        p.ne = new float[nz][nr];
        p.te = new float[nz][nr];
        p.bb = new float[nz][nr];
        if (tiq) {
            p.ti = new float[nz][nr];
            p.q = new float[nz][nr];
        }
        for (int i = 0; i < nz; i++) {
            for (int j = 0; j < nr; j++) {
                // rho^2 = s solves (u - shift (1 - s))^2 + v^2 = s, the smaller root
                double u = (p.rr[j] - r0) / a, v = p.zz[i] / (ell * a), d = shift;
                double qa = d * d, qb = 2 * d * (u - d) - 1, qc = (u - d) * (u - d) + v * v;
                double disc = qb * qb - 4 * qa * qc;
                double s = disc < 0 ? 2 : 2 * qc / (-qb + Math.sqrt(disc));
                double in = Math.max(0, 1 - s);
                p.ne[i][j] = (float) (n0 * Math.pow(in, gn));
                p.te[i][j] = (float) (t0 * Math.pow(in, gt));
                p.bb[i][j] = (float) Math.abs(b0 * r0 / p.rr[j]);
                if (tiq) {
                    p.ti[i][j] = 0.8f * p.te[i][j];
                    p.q[i][j] = (float) (1 + 3 * Math.min(s, 1));
                }
            }
        }
        return p;
    }

    /** Reads a plain plasma .cdf: rr(r), zz(z), ne, te, bb (z, r), and ti, q if there. */
    public static Plasma read(File cdf) throws IOException {
        NetcdfFile nc = NetcdfFile.open(cdf.getPath());
        try {
            Plasma p = new Plasma();
            p.rr = (float[]) nc.findVariable("rr").read().get1DJavaArray(float.class);
            p.zz = (float[]) nc.findVariable("zz").read().get1DJavaArray(float.class);
            p.ne = grid(nc, "ne", p);
            p.te = grid(nc, "te", p);
            p.bb = grid(nc, "bb", p);
            p.ti = grid(nc, "ti", p);
            p.q = grid(nc, "q", p);
            if (p.ne == null || p.te == null || p.bb == null) throw new IOException(cdf + ": no ne, te or bb");
            return p;
        } finally {
            nc.close();
        }
    }

    static float[][] grid(NetcdfFile nc, String name, Plasma p) throws IOException {
        Variable v = nc.findVariable(name);
        if (v == null) return null;
        float[] flat = (float[]) v.read().get1DJavaArray(float.class);
        float[][] g = new float[p.zz.length][p.rr.length];
        for (int i = 0; i < p.zz.length; i++) System.arraycopy(flat, i * p.rr.length, g[i], 0, p.rr.length);
        return g;
    }

    /** The cutoff frequency in GHz: O (plasma frequency), LX or RX. */
    static float cutoff(String mode, float ne, float b) {
        double o2 = ne / 1.240e16, ce = 14.0 * b;
        if (mode.equals("O")) return (float) Math.sqrt(o2);
        return (float) (Math.sqrt(ce * ce + o2) + (mode.equals("RX") ? ce : -ce));
    }

    float[][] cutoffs(String mode) {
        float[][] c = new float[zz.length][rr.length];
        for (int i = 0; i < zz.length; i++)
            for (int j = 0; j < rr.length; j++) c[i][j] = cutoff(mode, ne[i][j], bb[i][j]);
        return c;
    }

    /** Writes the plain .cdf and the .cdfs image file beside it (name.cdf, name.cdfs). */
    public void write(File cdf) throws Exception {
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(cdf.getPath(), false);
        nc.addDimension("r", rr.length);
        nc.addDimension("z", zz.length);
        nc.addVariable("rr", DataType.FLOAT, "r");
        nc.addVariable("zz", DataType.FLOAT, "z");
        String[] names = {"ne", "te", "bb", "ti", "q"};
        float[][][] data = {ne, te, bb, ti, q};
        for (int k = 0; k < 5; k++) if (data[k] != null) nc.addVariable(names[k], DataType.FLOAT, "z r");
        nc.create();
        nc.write("rr", Array.factory(rr));
        nc.write("zz", Array.factory(zz));
        for (int k = 0; k < 5; k++) if (data[k] != null) nc.write(names[k], Array.factory(data[k]));
        nc.close();

        // image file: rr, zz, then per image its Min, Max, Scaler and bytes; ne first, O required
        nc = NetcdfFileWriteable.createNew(cdf.getPath() + "s", false);
        nc.addDimension("r", rr.length);
        nc.addDimension("z", zz.length);
        nc.addDimension("one", 1);
        nc.addVariable("rr", DataType.FLOAT, "r");
        nc.addVariable("zz", DataType.FLOAT, "z");
        String[] pre = {"ne", "te", "bb", "ti", "qrz", "O", "Lx", "Rx"};
        String[] img = {"neS", "teS", "bbS", "tiS", "qrzS", "O", "LX", "RX"};
        float[][][] im = {ne, te, bb, ti, q, cutoffs("O"), cutoffs("LX"), cutoffs("RX")};
        for (int k = 0; k < 8; k++) {
            if (im[k] == null) continue;
            for (String s : new String[] {"Min", "Max", "Scaler"}) nc.addVariable(pre[k] + s, DataType.DOUBLE, "one");
            nc.addVariable(img[k], DataType.BYTE, "z r");
        }
        nc.create();
        nc.write("rr", Array.factory(rr));
        nc.write("zz", Array.factory(zz));
        for (int k = 0; k < 8; k++) {
            if (im[k] == null) continue;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (float[] row : im[k])
                for (float x : row) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            double scaler = max > min ? 255 / (max - min) : 1;
            nc.write(pre[k] + "Min", Array.factory(new double[] {min}));
            nc.write(pre[k] + "Max", Array.factory(new double[] {max}));
            nc.write(pre[k] + "Scaler", Array.factory(new double[] {scaler}));
            nc.write(img[k], Array.factory(bytes(im[k], min, scaler)));
        }
        nc.close();
    }

    /** The byte b of value x: x = (b + 128) / scaler + min. */
    static byte[][] bytes(float[][] x, double min, double scaler) {
        byte[][] b = new byte[x.length][x[0].length];
        for (int i = 0; i < x.length; i++)
            for (int j = 0; j < x[0].length; j++)
                b[i][j] = (byte) Math.max(-128, Math.min(127, Math.round((x[i][j] - min) * scaler) - 128));
        return b;
    }
}
