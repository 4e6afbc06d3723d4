package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sv.graph.ElVisSource;
import sv.graph.VisualState;

/**
 * STAND-IN for the lab's collaboration servlet (the viewer's collaborationServlet,
 * .../elvis/servlets/servlet/Collaborate), answered by the same process as the CaldaTix
 * stand-in. It keeps the members (user@host:port, the name of a viewer's GraphWindowServer) and
 * relays for real: every message to a member is a VISUAL_STATE command (76) sent to that
 * member's GraphWindowServer.
 *
 * GET ?addCollaborator;name      adds the member; the others are told (VisualState change 1)
 * GET ?requestCollaborators;name INT n, then n times INT length + the name of another member
 * GET ?detach;name               removes the member; the others are told (change -1)
 * GET ?setCollaborators;me;coll  tells coll that me ticked him (change 2)
 * GET ?unsetCollaborators;me;coll tells coll that me unticked him (change 3)
 * POST (no query)                INT size + serialized VisualState: relayed as it is to each
 *                                destination in its collaboratorV
 */
public class CollabOps {
    public static final String PATH = "/elvis/servlets/servlet/Collaborate";

    static final Set<String> members = new LinkedHashSet<String>();

    /** Answers a request on PATH: the raw query and the POST body. */
    static void servlet(String query, byte[] body, OutputStream out) throws IOException {
        String[] t = query.split(";");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        System.out.println("stand-in collaboration: " + (query.isEmpty() ? "POST " + body.length + " bytes" : query));
        try {
            if (t[0].equals("addCollaborator")) {
                for (String m : others(t[1])) tell(m, VisualState.ADD_COLLABORATOR, t[1]);
                synchronized (members) { members.add(t[1]); }
            } else if (t[0].equals("requestCollaborators")) {
                List<String> list = others(t[1]);
                DataOutputStream o = new DataOutputStream(reply);
                o.writeInt(list.size());
                for (String m : list) {
                    o.writeInt(m.getBytes().length);
                    o.write(m.getBytes());
                }
            } else if (t[0].equals("detach")) {
                synchronized (members) { members.remove(t[1]); }
                for (String m : others(t[1])) tell(m, VisualState.REMOVE_COLLABORATOR, t[1]);
            } else if (t[0].equals("setCollaborators") || t[0].equals("unsetCollaborators")) {
                tell(t[2], t[0].equals("setCollaborators") ? VisualState.SET_COLLABORATOR : VisualState.UNSET_COLLABORATOR, t[1]);
            } else if (query.isEmpty() && body.length > 4) {
                VisualState vs = new VisualState().readSerial(new DataInputStream(new ByteArrayInputStream(body)));
                for (String m : vs.collaboratorV) relay(m, body);
            } else {
                throw new IllegalArgumentException("no collaboration op " + query);
            }
            Server.send(out, "200 OK", "application/octet-stream", reply.toByteArray(), null);
        } catch (Exception e) {
            e.printStackTrace();
            Server.send(out, "500 Internal Server Error", "text/plain", String.valueOf(e).getBytes(), null);
        }
    }

    /** the members other than name */
    static List<String> others(String name) {
        synchronized (members) {
            List<String> list = new ArrayList<String>(members);
            list.remove(name);
            return list;
        }
    }

    /** sends member a VisualState that only carries a membership change about name */
    static void tell(String member, int change, String name) throws IOException {
        VisualState vs = new VisualState("collaboration");
        vs.collaboratorV.add(name);
        vs.collaboratorChange = change;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        vs.writeSerial(new DataOutputStream(b));
        relay(member, b.toByteArray());
    }

    /**
     * Sends command 76, the source and the VisualState (INT size + serialized object, as posted)
     * to the GraphWindowServer of member user@host:port. A member that cannot be reached is
     * dropped.
     */
    static void relay(String member, byte[] visualState) {
        try (Socket s = new Socket(member.substring(member.indexOf('@') + 1, member.lastIndexOf(':')),
                                   Integer.parseInt(member.substring(member.lastIndexOf(':') + 1)))) {
            DataOutputStream o = new DataOutputStream(s.getOutputStream());
            o.writeInt(76);
            o.writeInt(0);
            new ElVisSource("Collaborate", "*", "stand-in", "*").write(o);
            o.write(visualState);
            o.flush();
            System.out.println("stand-in collaboration: relayed " + visualState.length + " bytes to " + member);
        } catch (Exception e) {
            System.out.println("stand-in collaboration: " + member + " unreachable, dropped: " + e);
            synchronized (members) { members.remove(member); }
        }
    }
}
