/*
 * Bundles graph windows with a collaborator change into one Serializable object and moves it
 * across streams. writeSerial serializes the whole object into memory, then sends a four-byte
 * length followed by those bytes. readSerial reads that length, takes exactly that many bytes and
 * rebuilds the object through stateStream, whose resolveClass refuses classes outside the sv, java
 * and javax packages. writeEML instead hands each window in order to a DataSource. collaboratorV
 * and collaboratorChange are read together: the constants say what kind of change the listed
 * hostnames describe.
 */
package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * <code>VisualState</code> encapsulates GraphWindow objects together
 * with collaborator changes and an optional request for a return
 * VisualState to the originator.
 */
public class VisualState implements Serializable {
	private static final long serialVersionUID = 7757448439115597410L;
	
	public String name;
	public Vector<GraphWindow> graphWindowV = new Vector<GraphWindow>();
	public Vector<String> collaboratorV = new Vector<String>();
	/**
	 * Holds one of the constants below. Each collaborator method overwrites it, so only the last
	 * call's kind is kept, while collaboratorV keeps every hostname added.
	 */
	public int collaboratorChange = 0;
	public boolean requestReturn = false;
	public String originator;
	public String returnAddress;

	public static final int ADD_COLLABORATOR = 1;
	public static final int REMOVE_COLLABORATOR = -1;
	public static final int SET_COLLABORATOR = 2;
	public static final int UNSET_COLLABORATOR = 3;
	public static final int DESTINATION = 4;

	public VisualState()
	{
		name = new String("");
	}

	public VisualState(String newName)
	{
		name = new String(newName);
	}

	public void addCollaborator(String hostname)
	{
		collaboratorV.add(hostname);
		collaboratorChange = ADD_COLLABORATOR;
	}

	public void clear()
	{
		graphWindowV.removeAllElements();
	}

	public void removeCollaborator(String hostname)
	{
		collaboratorV.add(hostname);
		collaboratorChange = REMOVE_COLLABORATOR;
	}

	public void setCollaborator(String encodeHostname, boolean set)
	{
		collaboratorV.add(encodeHostname);
		if(set)
           collaboratorChange = SET_COLLABORATOR;
		else collaboratorChange = UNSET_COLLABORATOR;
	}

	public void addDestination(String hostname)
	{
		collaboratorV.add(hostname);
		collaboratorChange = DESTINATION;
	}

	public void setOriginator(String hostname)
	{
		originator = hostname;
	}

	public void requestReturn(String hostname)
	{
		requestReturn = true;
		returnAddress = new String(hostname);
	}

	public void addGraphWindow(GraphWindow gw)
	{
		graphWindowV.add(gw);
	}

	/**
	 * Gets the size by serializing the whole object into a fresh buffer, so the result includes
	 * every window. Returns 0 if serialization throws, for example when a window holds a
	 * non-serializable field.
	 */
	public int  getSize()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(this);
			return baos.size();
		}
		catch(Exception e) {System.out.println("Could not getSize of VisualState  "+e); return 0;}
	}

	public void writeEML(DataOutputStream dos)
	{
		DataSource ds = new DataSource();
		ds.setOutputstream(dos);
		// Flags passed with each window: index 0 is true only for the first window, and index 1 is
		// true for every window but the last. With three windows the pairs are (true,true),
		// (false,true) and (false,false); a single window gets (true,false).
		boolean[] loadVS = new boolean[2];

        // An empty state has no first or last window to flag, so it gets its own marker instead of
        // the loop.
        if(graphWindowV.size() == 0)
				{
           ds.writeEmptyVS();
           return;
        }
        else
        {
				for(int i = 0;  i < graphWindowV.size(); i++)
				{
					if(i == 0) loadVS[0] = true;
					else loadVS[0] = false;
					if(i != graphWindowV.size()-1)
						loadVS[1] = true;
					else loadVS[1] = false;
					ds.writeEML(graphWindowV.get(i), 56, null, false,null, loadVS);
				}
        }
	}

	public void readEML()
	{
	}

	/**
	 * Synchronized on this instance, so its reads and writes don't interleave. Returns 1 on
	 * success and 0 if serializing or writing throws.
	 */
	synchronized public int writeSerial(DataOutputStream dos)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(this);
			System.out.println("VisualState::write -  baos size = "+baos.size());
			System.out.println("  VisualState::write gws = "+graphWindowV.size());

			// The length goes before the payload so the reader knows where this object's bytes end
			// on a shared stream.
			dos.writeInt(baos.size());
			dos.flush();
			byte barr[] = new byte[baos.size()];
			dos.write(baos.toByteArray(), 0, baos.size());
			dos.flush();
        	return 1;
		}
		catch(Exception e) {System.out.println("Could not serialize to socket:  "+e); return 0;}
	}


	/**
	 * Builds a new object from the stream and leaves this one unchanged. When reading or
	 * deserializing fails, it returns an empty VisualState rather than null.
	 */
	synchronized public VisualState readSerial(DataInputStream dis)
	{
		VisualState vs = new VisualState();
		try
		{
			int size = dis.readInt();
			System.out.println("VS::readSerial - # bytes to read = "+size);

			byte barr[] = DataExchange.readBytes(dis, size);
			ByteArrayInputStream bais = new ByteArrayInputStream(barr);
			for(int ix = 0; ix < size; ix++)
			{
			}

			ObjectInputStream ois = stateStream(bais);

			vs = (VisualState)ois.readObject();
			return vs;
		}
		catch(Exception e)
		{
			System.out.println("VisualState::readSerial - "+e);
			return vs;
		}
	}

	/**
	 * An object stream that resolves only the classes a VisualState, and the GraphWindows it
	 * carries, may hold.
	 */
	static ObjectInputStream stateStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
			{
				// The class is loaded by the default lookup first, then checked before the stream
				// may create an instance of it.
				Class<?> c = super.resolveClass(desc);
				if(!isStateClass(c))
					throw new InvalidClassException(desc.getName(), "unexpected class in a graph state stream");
				return c;
			}
		};
	}

	private static boolean isStateClass(Class<?> c)
	{
		// Arrays are judged by their innermost component type, so a String[][] is checked as
		// java.lang.String.
		while(c.isArray())
			c = c.getComponentType();
		if(c.isPrimitive())
			return true;
		String n = c.getName();
		return n.startsWith("sv.") || n.startsWith("java.") || n.startsWith("javax.");
	}

}
