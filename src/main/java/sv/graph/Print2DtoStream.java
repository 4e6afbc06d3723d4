package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * Prints a component of a graph window (a ScopePanel or a GraphPanel) as one PostScript page,
 * on a page of the colour backgroundColor, scaled to fit the page and turned when it is wider
 * than high.
 */
public class Print2DtoStream implements Printable {

	/** the colour of the page behind the graphs (set by the GraphEditor) */
	public static Color backgroundColor = Color.white;

	private Component panel;

	/**
	 * Prints the component to the PostScript file fileName.
	 */
	public Print2DtoStream(String fileName, Component panel) throws IOException, PrintException {
		this.panel = panel;
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			print(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Prints the component as PostScript to out.
	 */
	public void print(OutputStream out) throws PrintException {
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				flavor, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
		// The first PostScript stream factory found is used.
		if (factories.length == 0)
			throw new PrintException("no PostScript stream printer");
		StreamPrintService sp = factories[0].getPrintService(out);
		DocPrintJob job = sp.createPrintJob();
		// The job calls back print(Graphics, PageFormat, int) of this object.
		Doc doc = new SimpleDoc(this, flavor, null);
		job.print(doc, new HashPrintRequestAttributeSet());
	}

	public int print(Graphics g, PageFormat format, int page) {
		// Everything is on page 0; the job stops at the first NO_SUCH_PAGE.
		if (page != 0)
			return Printable.NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		Dimension size = panel.getSize();
		double pageW = format.getImageableWidth(), pageH = format.getImageableHeight();
		boolean turn = size.width > size.height;
		double w = turn ? size.height : size.width, h = turn ? size.width : size.height;
		// A panel of 800 by 600 is turned, so w 600 and h 800; on a page of 468 by 648, scale is
		// min(0.78, 0.81) = 0.78.
		double scale = Math.min(pageW / w, pageH / h);

		g2.setColor(backgroundColor);
		// The +1 covers the fraction the int casts cut off.
		g2.fillRect((int) format.getImageableX(), (int) format.getImageableY(), (int) pageW + 1, (int) pageH + 1);
		g2.translate(format.getImageableX(), format.getImageableY());
		if (turn) {
			// the top of the panel runs along the right edge of the page
			g2.translate(scale * w, 0);
			g2.rotate(Math.PI / 2);
		}
		g2.scale(scale, scale);
		// The clip is in panel coordinates, after the scale, so it bounds the panel's own area.
		g2.setClip(0, 0, size.width, size.height);
		panel.print(g2);
		return Printable.PAGE_EXISTS;
	}
}
