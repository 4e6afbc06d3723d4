/*
 * Collects lines of text and moves them as one Java-serialized object behind an int length.
 * writeSerial and readSerial are the pair. While reading, each class named in the stream is
 * checked against accepted name prefixes before it is loaded.
 */
package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Vector;

/**
 * <code>DataExchange</code> carries lines of text between the client and
 * the servlet. Its wire form is the one of VisualState: an int with the
 * length, then the serialized object.
 */
public class DataExchange implements Serializable {
	private static final long serialVersionUID = 3263546237427645621L;

	public Vector<String> textV = new Vector<String>();

	public DataExchange()
	{
	}

	public void addLine(String s)
	{
		textV.add(s);
	}

	public String stringValue()
	{
		StringBuilder sb = new StringBuilder();
		// Null lines are skipped and the rest are joined by "\n" with no trailing newline, so
		// {"a", null, "b"} gives "a\nb".
		for(String s : textV)
		{
			if(s == null)
				continue;
			if(sb.length() > 0)
				sb.append("\n");
			sb.append(s);
		}
		return sb.toString();
	}

	public int getSize()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(this);
			// The same serialization steps as writeSerial, so this is the length it would write as
			// a prefix; 0 if serialization fails.
			return baos.size();
		}
		catch(Exception e) {System.out.println("Could not getSize of DataExchange  "+e); return 0;}
	}

	synchronized public int writeSerial(DataOutputStream dos)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(this);
			// readSerial reads exactly this many bytes before deserializing, so the prefix must
			// equal the bytes written. The method returns 1 on success and 0 on any exception.
			dos.writeInt(baos.size());
			dos.write(baos.toByteArray(), 0, baos.size());
			dos.flush();
			return 1;
		}
		catch(Exception e) {System.out.println("Could not serialize DataExchange:  "+e); return 0;}
	}

	synchronized public DataExchange readSerial(DataInputStream dis)
	{
		DataExchange de = new DataExchange();
		try
		{
			// The receiver is not changed. Any failure, such as a short stream, a refused class or
			// a failed cast, returns a new empty DataExchange, never null.
			int size = dis.readInt();
			byte barr[] = readBytes(dis, size);

			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(barr)) {
				protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
				{
					Class<?> c = super.resolveClass(desc);
					// resolveClass is called for every class descriptor in the stream, so a
					// refused class stops the read with an InvalidClassException, caught below.
					if(!isExchangeClass(c))
						throw new InvalidClassException(desc.getName(), "unexpected class in DataExchange stream");
					return c;
				}
			};
			de = (DataExchange)ois.readObject();
			// A stream may carry a null list; an empty one keeps stringValue and addLine from
			// failing.
			if(de.textV == null)
				de.textV = new Vector<String>();
			return de;
		}
		catch(Exception e)
		{
			System.out.println("DataExchange::readSerial - "+e);
			return new DataExchange();
		}
	}

	// Reads size bytes in pieces, so memory grows only with the bytes that arrive
	static byte[] readBytes(DataInputStream dis, int size) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buf[] = new byte[8192];
		for(int left = size; left > 0; )
		{
			int n = dis.read(buf, 0, Math.min(buf.length, left));
			if(n < 0)
				throw new EOFException("stream ended early");
			bos.write(buf, 0, n);
			left -= n;
		}
		return bos.toByteArray();
	}

	private static boolean isExchangeClass(Class<?> c)
	{
		// Arrays are judged by their element type, so String[][] is checked as java.lang.String.
		while(c.isArray())
			c = c.getComponentType();
		if(c.isPrimitive())
			return true;
		String n = c.getName();
		return n.startsWith("sv.") || n.startsWith("java.") || n.startsWith("javax.");
	}
}
