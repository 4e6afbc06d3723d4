/*
 * Describes a data source by name, user, host and id, plus a selected flag. Fields can hold
 * regular expressions: the %-separated string constructor turns each empty field into .*. match
 * tests this source's patterns against another source's plain values, while matchExact compares
 * the four fields literally. write and read carry the four strings over a data stream as
 * length-prefixed byte runs in one fixed order, so the peer must use the same order.
 */
package sv.graph;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ElVisSource {

	String name;
	String user;
	String host;
	String id;
	boolean selected = false;

	public ElVisSource() {}
	
	public ElVisSource( String source ) {
		// The delimiter comes back as a token, so a field's text is followed by a % to skip, and
		// an empty field shows up as a bare %. For example, a%%h%7 gives name a, user .*, host h,
		// id 7. A missing fourth field becomes .*, but input with fewer than three fields makes
		// nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer( source, "%", true );
		String s = st.nextToken();
		if( s.equals( "%" ) )
			name = ".*";
		else {
			name = s;
			st.nextToken(); // skip delimiter
		}

		s = st.nextToken();
		if( s.equals( "%" ) )
			user = ".*";
		else {
			user = s;
			st.nextToken(); // skip delimiter
		}

		s = st.nextToken();
		if( s.equals( "%" ) )
			host = ".*";
		else {
			host = s;
			if( st.hasMoreTokens() )
				st.nextToken(); // skip delimiter
		}

		if( st.hasMoreTokens() )
			id = st.nextToken();
		else
			id = ".*";
	}
	
	public ElVisSource( String n, String u, String h, String i ) {
		name = n;
		user = u;
		host = h;
		id = i;
	}

// name, user, host, id
	public void set( String n, String u, String h, String i, boolean s ) {
		name = new String(n);
		user = new String(u);
		host = new String(h);
		id = new String(i);
		selected = s;
	}

	/**
	 * Each field goes out as a 4-byte big-endian length followed by its bytes. Failures are
	 * printed, not rethrown, so the caller cannot detect a partial write.
	 */
	public void write(DataOutputStream sock) {
		try{
			int len = name.length();
			sock.writeInt(len);
			sock.write(name.getBytes(),0,len);

			len = user.length();
			sock.writeInt(len);
			sock.write(user.getBytes(),0,len);

			len = host.length();
			sock.writeInt(len);
			sock.write(host.getBytes(),0,len);

			len = id.length();
			sock.writeInt(len);
			sock.write(id.getBytes(),0,len);
		}catch(Exception e){
			System.err.println("\nCan't send source.");
			System.err.println(e);
		}
	}

	/**
	 * Returns the bytes consumed, 4 plus the length for each field; fields of 3, 4, 9 and 1 bytes
	 * give 33. On an error it prints and returns the count so far, and any fields read before the
	 * error are already replaced.
	 */
	public int read(DataInputStream sock){
		int len, nbytes = 0;
		try{
			len = sock.readInt();
			byte[] bbuff = readBytes(sock, len);
			name = new String(bbuff);
			nbytes += 4 + len;

			len = sock.readInt();
			bbuff = readBytes(sock, len);
			user = new String(bbuff);
			nbytes += 4 + len; 

			len = sock.readInt();
			bbuff = readBytes(sock, len);
			host = new String(bbuff);
			nbytes += 4 + len;

			len = sock.readInt();
			bbuff = readBytes(sock, len);
			id = new String(bbuff);
			nbytes += 4 + len;
		}catch(Exception e){
			System.err.println("\nCan't read ElVis source.");
			System.err.println(e);
		}
		return nbytes;
	}

	private static byte[] readBytes(DataInputStream sock, int len) throws IOException {
		if( len < 0 )
			throw new IOException("Invalid length: " + len);
		// Reads in chunks of at most 8192 bytes, so memory grows with the data actually received
		// rather than with the claimed length. For example, 20000 bytes arrive as 8192, 8192 and
		// 3616; a length of 0 yields an empty array. readFully throws EOFException if the stream
		// ends early.
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			sock.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public void setName(String n) {
		name = new String(n);
	}

	public void setUser(String u) {
		user = new String(u);
	}

	public void setHost(String h) {
		host = new String(h);
	}

	public void setID(String i) {
		id = new String(i);
	}

	public void setSelected( boolean b) {
		selected = b;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public String getID() {
		return id;
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * Each of this source's fields is a regex that must match the whole corresponding field of
	 * source, so a .* field accepts anything. A malformed pattern throws PatternSyntaxException.
	 */
	public boolean match( ElVisSource source ) {
		if( Pattern.matches( name, source.name ) &&
			Pattern.matches( user, source.user ) &&
			Pattern.matches( host, source.host ) &&
			Pattern.matches( id, source.id ) )
			return true;
		else
			return false;
	}

	public boolean matchExact( ElVisSource source ) {
		if( source.name.equals( name ) &&
			source.user.equals( user ) &&
			source.host.equals( host ) &&
			source.id.equals( id ) )
			return true;
		else
			return false;
	}

}
