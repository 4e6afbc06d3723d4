package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphWindow;
import sv.graph.ScopeWindow;
import stubs.Server.Request;

/**
 * The MDSplus signal op of the servlet stand-in, asked by the viewer's ScopeWindow:
 * MdsServerPort=server:port&Tree=t&Shot=n&Rows=r&Columns=c&Signal=experiment.expression...,
 * answered with INT size and the serialized GraphWindow of one Fx per Signal, in the order asked,
 * with its units and shot. No MDSplus server is asked: each signal is computed from its tree,
 * shot and expression (data), so the same three always give the same signal.
 */
public class MdsOps {

    static void register() {
        Server.OPS.put("MdsServerPort", MdsOps::signals);
    }

    static void signals(Request r, DataOutputStream out) throws Exception {
        ScopeWindow asked = new ScopeWindow(r.query);     // the query read as the servlet reads it
        GraphWindow gw = new GraphWindow(asked.getTree() + " " + asked.getShot());
        gw.shot = asked.getShot();
        gw.setLayout(asked.getRows(), asked.getColumns());
        for (int i = 0; i < asked.nSignals; i++) {
            String[] s = asked.signal[i].split(":", 2);      // experiment:expression
            Fx fx = new Fx(s[1]);
            // The server:port value of MdsServerPort is read by no line here, so every server
            // gives the same data for the same tree, shot and expression; an MDSplus client takes
            // the data from the server it names.
            fx.addDataset(data(s[0], gw.shot, s[1]));
            fx.units = units(s[1]);
            fx.shot = gw.shot;
            gw.addGraph(fx);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);
        o.writeObject(gw);
        o.close();
        out.writeInt(b.size());
        out.write(b.toByteArray());
    }

    /** The units of a signal, from the name of its expression. */
    static String units(String expression) {
        String n = expression.replace("\\", "").toLowerCase();
        if (n.startsWith("ip") || n.contains("current")) return "A";
        if (n.startsWith("ne") || n.contains("dens")) return "m^-3";
        if (n.startsWith("te") || n.startsWith("ti")) return "eV";
        if (n.startsWith("bt") || n.startsWith("bphi")) return "T";
        if (n.startsWith("v") || n.contains("loop")) return "V";
        return "a.u.";
    }

    /**
     * A signal of shot in tree: 501 samples from -0.05 to 0.95 s of a discharge that ramps up,
     * holds a flat top and ramps down, with a ripple and noise. Its level is of the size its units
     * imply; the ramps, flat top, ripple and noise come from a generator seeded with the tree,
     * expression and shot.
     */
    static Data1D data(String tree, int shot, String expression) {
        String name = expression.replace("\\", "").toLowerCase();
        Random g = new Random(31L * (tree.toLowerCase() + ":" + name).hashCode() + shot);
        String u = units(expression);
        double level = (u.equals("A") ? 1e6 : u.equals("m^-3") ? 3e19 : u.equals("eV") ? 1e3 : 1) * (0.4 + g.nextDouble());
        double rise = 0.05 + 0.1 * g.nextDouble(), flat = 0.3 + 0.4 * g.nextDouble(), fall = 0.05 + 0.1 * g.nextDouble();
        double f = 5 + 40 * g.nextDouble(), ripple = 0.1 * g.nextDouble(), noise = 0.005 + 0.02 * g.nextDouble();
        int n = 501;
        float[] t = new float[n], y = new float[n];
        for (int i = 0; i < n; i++) {
            double s = -0.05 + (double) i / (n - 1);
            double on = s < 0 ? 0 : s < rise ? s / rise : s < rise + flat ? 1 : Math.max(0, 1 - (s - rise - flat) / fall);
            t[i] = (float) s;
            y[i] = (float) (level * (on * (1 + ripple * Math.sin(2 * Math.PI * f * s)) + noise * g.nextGaussian()));
        }
        return new Data1D("shot " + shot, n, t, y);
    }
}
