/*
 * Sends text written through the array-based write methods to a Swing text area in place of the
 * wrapped stream; single-byte writes, not overridden, still reach the wrapped stream.
 */
package sv.service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

/** Output stream that appends everything written to it to a text area. */
public class FilteredStream extends FilterOutputStream {
    JTextArea aTextArea;
    public FilteredStream(OutputStream aStream, JTextArea aTextArea) {
        super(aStream);
        this.aTextArea = aTextArea;
    }

    public void write(byte b[]) throws IOException {
        // Bytes are decoded with the platform default charset.
        String aString = new String(b);
        aTextArea.append(aString);
    }

    public void write(byte b[], int off, int len) throws IOException {
        String aString = new String(b , off , len);
        aTextArea.append (aString);
    }
}
