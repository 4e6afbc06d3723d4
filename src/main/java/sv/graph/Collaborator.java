/*
 * Represents a peer named in the form x@host:port, together with a list of other collaborators and
 * a selected flag for each. notifyAdd, notifySet, notifyDetach and sendVisualState each open a
 * fresh DataSource registered on the parsed host and port and write a VisualState to it, but only
 * when port is positive. An instance built with the no-argument constructor therefore sends
 * nothing. detach calls notifyDetach itself, and read and write exchange the name as a
 * length-prefixed byte string.
 */
package sv.graph;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class Collaborator {

    public String name;
    public int port;
    public boolean selected = false;
    boolean application;
    /**
     * collaboratorV and selectedV are parallel: index i of selectedV is the selected flag of
     * collaborator i, so every add and remove touches both.
     */
    private Vector<Collaborator> collaboratorV = new Vector<Collaborator>();
    private Vector<Boolean> selectedV = new Vector<Boolean>();
    private String host, portS;

    public Collaborator() {
    }

    /**
     * The host is the text between the first '@' and the first ':', and the port is everything
     * after the ':'; for example, "u@h:9000" gives host h and port 9000. Without an '@' the host
     * starts at index 0, and a missing ':' or a non-numeric port throws.
     */
    public Collaborator(String name) {
        this.name = name;
        int at = this.name.indexOf("@");
        int colon = this.name.indexOf(":");
        host = this.name.substring(at + 1, colon);
        portS = this.name.substring(colon + 1);
        port = (new Integer(portS)).intValue();
    }

    public void addCollaborator(Collaborator c) {
        collaboratorV.add(c);
        selectedV.add(false);
    }

    /**
     * Matches by name and updates only the first match; an unknown name changes nothing.
     */
    public void setCollaborator(Collaborator c, boolean b) {
        for (int i = 0; i < collaboratorV.size(); i++) {
            Collaborator c1 = collaboratorV.elementAt(i);

            if (c1.name.equals(c.name)) {
                selectedV.setElementAt(b, i);
                break;
            }
        }
    }

    /**
     * Removes the first entry with this name, then reports the removal to this object's own host
     * and port.
     */
    public void detach(String name) {
        for (int i = 0; i < collaboratorV.size(); i++) {
            Collaborator c = collaboratorV.elementAt(i);

            if (c.name.equals(name)) {
                collaboratorV.removeElementAt(i);
                selectedV.removeElementAt(i);
                notifyDetach(name);
                break;
            }
        }
    }

    public void notifyDetach(String name) {
        if (port > 0) {
            DataSource rds = new DataSource();

            rds.register(host, portS);
            VisualState state = new VisualState("notifyDetach");
            state.removeCollaborator(name);
            rds.write(state);
        }
    }

    public void notifyAdd(Collaborator c) {
        if (port > 0) {
            DataSource rds = new DataSource();

            rds.register(host, portS);
            VisualState state = new VisualState("notifyAdd");
            state.addCollaborator(c.name);
            rds.write(state);
        }
    }

    public void notifySet(String s, boolean b) {
        if (port > 0) {
            DataSource rds = new DataSource();

            rds.register(host, portS);
            VisualState state = new VisualState("notifySet");
            state.setCollaborator(s, b);
            rds.write(state);
        }
    }

    public void sendVisualState(VisualState state) {
        if (port > 0) {
            DataSource rds = new DataSource();
            rds.register(host, portS);
            rds.write(state);
        }
    }

    /**
     * Sets only name; host and port are not parsed from the value read. On any error a message
     * goes to stderr and name is left unchanged.
     */
    public void read(DataInputStream in) {
        try {
            int n = in.readInt();

            byte[] address = readBytes(in, n);

            name = new String(address);
        } catch (Exception e) {
            System.err.println("Can't read Collaborator. " + e);
        }
    }

    /**
     * Reads in pieces of at most 8192 bytes, so a large length prefix allocates memory only as
     * bytes arrive; for example, n = 20000 takes at least three reads. A negative length or an
     * early end of stream throws.
     */
    private static byte[] readBytes(DataInputStream in, int n) throws IOException {
        if (n < 0) {
            throw new IOException("Negative length: " + n);
        }
        byte[] chunk = new byte[Math.min(n, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = n;
        while (remaining > 0) {
            int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0) {
                throw new EOFException();
            }
            buf.write(chunk, 0, count);
            remaining -= count;
        }
        return buf.toByteArray();
    }

    /**
     * Mirrors read: a 4-byte length followed by the name bytes in the platform default charset.
     */
    public void write(DataOutputStream out) {
        try {
            byte[] bytes = name.getBytes();
            int len = bytes.length;
            out.writeInt(len);
            out.write(bytes, 0, len);
        } catch (Exception e) {
            System.err.println("Can't write Collaborator. " + e);
        }
    }

    /**
     * Returns true without any network check when port is not positive; otherwise it returns the
     * result of pinging the host and port.
     */
    public boolean healthTest() {
        boolean ok = true;

        if (port > 0) {
            DataSource rds = new DataSource();
            ok = rds.ping(host, port);
        }
        return ok;
    }
}
