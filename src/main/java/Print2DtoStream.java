/*
 * Writes a drawing panel to a PostScript file as soon as the object is constructed. A stream print
 * service for printable documents is looked up, this object is submitted as the document, and the
 * print callback renders the panel onto a single page. The program exits when no such service
 * exists.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/* Printing a Java2D drawing to a PostScript stream
*/
   
public class Print2DtoStream  implements Printable
{
  DrawingPanel plotPanel;

  public Print2DtoStream( String fileName, DrawingPanel  plotPanel )
  { this.plotPanel = plotPanel;	

    // PostScript
    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    DocFlavor flavor2 = DocFlavor.BYTE_ARRAY.POSTSCRIPT;
    StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.
					lookupStreamPrintServiceFactories(flavor, flavor2.getMimeType() );
    if (factories.length == 0) {
	System.err.println("No suitable factories") ;
	System.exit(0);
    }
    StreamPrintService sp;
    DocPrintJob job;

    try {
	FileOutputStream  outfile = new FileOutputStream(fileName);
	sp = factories[0].getPrintService(outfile);
	job = sp.createPrintJob();
	PrintRequestAttributeSet printset = new HashPrintRequestAttributeSet();
	Doc doc = new SimpleDoc(this, flavor, null);

	// The job calls back into print; the file is closed after job.print returns, and failures are
	// only reported.
	job.print(doc, printset);

	outfile.close();
    } catch (PrintException pe) {
	System.err.println(pe);
    } catch (IOException ioe) {
	System.err.println(ioe);
    }
  }

    // the format given is the page total size ------------------------------
    // For postscript the width and height are swapped

    public int print(Graphics g, PageFormat format, int page) {
	// Only page 0 exists, so the output is always one page.
	if (page != 0) {
	    return Printable.NO_SUCH_PAGE;
	}

	format.setOrientation(PageFormat.PORTRAIT);
	Rectangle rPage = g.getClipBounds(new Rectangle() );
	Dimension size = plotPanel.getSize();
	Dimension ndim = plotPanel.getSize();
	// postscrip format has swapped height and width 
	Graphics2D g2 = (Graphics2D) g;
	float scaleF;
	// Wide panels are rotated a quarter turn so they use the page's longer side. Example: an
	// 800x600 panel on a 612x792 clip gives scaleF = 792/800 = 0.99, and 0.99*600 = 594 fits
	// within 612, so that scale is kept.
	if (size.width > size.height) {
	    scaleF = (float ) rPage.height / size.width;
	    if ((scaleF * size.height) > rPage.width) {
		// the width is the limit
		scaleF = (float ) rPage.width/ size.height;
	    }
	    // Shifts right by the scaled panel height, because the rotation swings the drawing into
	    // negative x.
	    g2.translate(format.getImageableX() + (scaleF * ndim.height), format.getImageableY());
	    g2.rotate( (float) (java.lang.Math.PI/2),0,0);
	} else {
	    scaleF = (float ) rPage.height / size.height;
	    if ((scaleF * size.width) > rPage.width) {
		// the width is the limit
		scaleF = (float ) rPage.width/ size.width;
	    }
	    g2.translate(format.getImageableX() , format.getImageableY());
	    // no rotate
	}
	g2.scale(scaleF, scaleF); 
	plotPanel.printComponent(g);
	return Printable.PAGE_EXISTS;
    }

}
