/*
 * Copies a URL's content into a local file in fixed-size chunks and can show a non-modal progress
 * dialog while it does. The two-argument download runs without a dialog. The four-argument one
 * opens the connection and sizes the dialog's bar from the reported content length. It then
 * streams the body to the file, updating the bar with the running byte count after each write.
 */
package sv.graph.browser;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Utility class to display the download dialog while downloading a file.
 * 
 */
public class Downloader {
    /**
     * Bytes requested per read; the buffer of this length is allocated once per download.
     */
    private static int BUFFER_SIZE = 65536;

    
    private static class DownloadProgressDialog extends JDialog {
        private static final long serialVersionUID = 3558750455241796211L;
        private JProgressBar progress = null;

        public DownloadProgressDialog( Frame parent, int taskLength ) {
            super(parent, "Downloading...", false);
            
            // getContentLength returns -1 when the length is unknown, so the bar is made
            // indeterminate instead of being given a range.
            if (taskLength == -1) {
                progress = new JProgressBar();
                progress.setIndeterminate( true );
            } else {
                progress = new JProgressBar(0, taskLength);
            }
            
            add(progress);
        }

        public void setProgress( int progress ) {
            this.progress.setValue(progress);
        }
    };
    
    public static URL download( URL url, File targetFile ) {
        return download( url, targetFile, null, false );
    }

    /**
     * Returns a file URL for targetFile on success, or null after any IOException; the streams and
     * dialog opened so far are closed either way.
     */
    public static URL download( URL url, File targetFile, Frame parent, boolean showDialog ) {
        DownloadProgressDialog dialog = null;
        InputStream stream = null;
        OutputStream outfile = null;
        try {
            
            URLConnection conn = url.openConnection();
            stream = conn.getInputStream();
            if (showDialog) {
                // The dialog is created only after the input stream has opened, so a connection
                // that fails never shows one.
                dialog = new DownloadProgressDialog( parent, conn.getContentLength() );
                dialog.setPreferredSize(new Dimension(400, 100));
                dialog.pack();
                dialog.setVisible(true);
            }
            outfile = new FileOutputStream( targetFile );

            int numread = 0;
            int size = 0;
            byte buffer[] = new byte[BUFFER_SIZE];
            while (numread != -1) {
                numread = stream.read(buffer, 0, buffer.length);
                if (numread == -1) break;
                outfile.write(buffer, 0, numread);
                // Running total of bytes written and the bar's value; for example, two full reads
                // set it to 131072.
                size += numread;
                if (dialog != null) dialog.setProgress(size);
            }

            stream.close();
            outfile.close();
            if (dialog!=null) dialog.dispose();

            return targetFile.toURI().toURL();
        } catch (IOException ex) {
            // Failure is reported only on standard output, and the method then falls through to
            // return null.
            System.out.println("failed to load "+url);
        } finally {
            // Runs on both success and failure; on success the closes below repeat the earlier
            // ones, and any exception they throw is swallowed.
            if (dialog!=null) dialog.dispose();
            try { if (stream != null) stream.close(); } catch (IOException e) { }
            try { if (outfile != null) outfile.close(); } catch (IOException e) { }
        }
        return null;
    }
}
