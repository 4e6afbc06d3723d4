package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Prints a component of a graph window (a ScopePanel or a GraphPanel) as a one-page PDF file:
 * the component is drawn at twice its size on the colour backgroundColor and the page holds
 * that picture, as large as the component is in points.
 */
public class PrintPDF {

	/** the colour of the page behind the graphs (set by the GraphEditor) */
	public static Color backgroundColor = Color.white;

	/** pixels of the picture per point of the page */
	static final int RESOLUTION = 2;

	/**
	 * Prints the component to the PDF file fileName.
	 */
	public PrintPDF(String fileName, Component panel) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			write(out, image(panel));
		} finally {
			out.close();
		}
	}

	/**
	 * The component drawn on backgroundColor, RESOLUTION times its size.
	 */
	static BufferedImage image(Component panel) {
		Dimension size = panel.getSize();
		// A zero-size component still yields a 1×1 image, because BufferedImage rejects a width or
		// height of 0. For example, a 300×200 component gives a 600×400 image.
		BufferedImage image = new BufferedImage(Math.max(1, size.width * RESOLUTION),
				Math.max(1, size.height * RESOLUTION), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(backgroundColor);
		// The fill runs before the scale, so it covers every pixel of the image in pixel units.
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.scale(RESOLUTION, RESOLUTION);
		// The clip is in component units because the scale is already set. It keeps the print
		// inside the component's own bounds.
		g2.setClip(0, 0, size.width, size.height);
		panel.print(g2);
		g2.dispose();
		return image;
	}

	/**
	 * Writes a PDF document of one page showing image at 1/RESOLUTION point per pixel.
	 */
	static void write(OutputStream out, BufferedImage image) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				// DeflaterOutputStream.write(int) keeps only the low 8 bits, so these three shifts
				// give red, green and blue, and alpha is dropped. Rows go top to bottom, the order
				// PDF image samples use.
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8);
				deflater.write(rgb);
			}
		deflater.close();
		// The page is sized in points. A 600×400 image gives a 300.0×200.0 pt page, and the cm
		// below stretches the image's unit square over it.
		float pw = (float) w / RESOLUTION, ph = (float) h / RESOLUTION;
		byte[] content = ("q " + pw + " 0 0 " + ph + " 0 0 cm /Im1 Do Q\n").getBytes("US-ASCII");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		ascii(pdf, "%PDF-1.4\n");
		// Each offset is taken just before its "n 0 obj", and the list order must stay objects 1
		// to 5 for the xref table.
		offsets.add(pdf.size());
		ascii(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		offsets.add(pdf.size());
		ascii(pdf, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
		offsets.add(pdf.size());
		ascii(pdf, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph + "]"
				+ " /Resources << /XObject << /Im1 4 0 R >> >> /Contents 5 0 R >>\nendobj\n");
		offsets.add(pdf.size());
		ascii(pdf, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
				+ pixels.size() + " >>\nstream\n");
		pixels.writeTo(pdf);
		ascii(pdf, "\nendstream\nendobj\n");
		offsets.add(pdf.size());
		ascii(pdf, "5 0 obj\n<< /Length " + content.length + " >>\nstream\n");
		pdf.write(content);
		ascii(pdf, "endstream\nendobj\n");
		int xref = pdf.size();
		// "0 6" means object 0 (free) plus the five objects. Every entry is exactly 20 bytes,
		// including the trailing space and newline.
		ascii(pdf, "xref\n0 6\n0000000000 65535 f \n");
		for (int offset : offsets)
			ascii(pdf, String.format("%010d 00000 n \n", offset));
		// startxref gives the byte offset of the "xref" keyword.
		ascii(pdf, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.writeTo(out);
	}

	private static void ascii(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("US-ASCII"));
	}
}
