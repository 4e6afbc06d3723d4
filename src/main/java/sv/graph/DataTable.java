package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * DataTable Data Storable, Drawaable
 */
public class DataTable extends Fx {
	/**
	 * Row 0 of the model holds column names; tableData holds only the rows below it, so it has
	 * nRows - 1 rows.
	 */
	private static final long serialVersionUID = 76003270437512737L;
	int nRows;
	int nColumns;
	Vector<JTextField> topText; // text at top of table
	Vector<JTextField> bottomText; // text at bottom of table
	JTable table;
	TableModel tm;
	Object[][] tableData;
	Object[] columnNames;
	boolean[] hasRowLabels; // does column have a row label
	Color[] rowColors; // color of row label background
	Color[] fontColors; // color of row label font
	Font[] fonts;
	Font[] origFonts;
	int[] maxWidths;

	@Override
	public DataTable clone() {
		// createTable must run before headerize, because headerize replaces the table and model
		// built here with one filled from tableData and columnNames.
		DataTable dt = (DataTable) super.clone();
		dt.nRows = tableData.length + 1;
		dt.nColumns = tm.getColumnCount();

		dt.createTable();
		dt.columnNames = columnNames.clone();
		dt.hasRowLabels = hasRowLabels == null ? new boolean[dt.nColumns] : hasRowLabels.clone();
		dt.rowColors = rowColors == null ? new Color[dt.nColumns] : rowColors.clone();
		dt.fontColors = fontColors == null ? new Color[dt.nColumns] : fontColors.clone();
		dt.fonts = fonts == null ? new Font[dt.nColumns] : fonts.clone();
		dt.origFonts = origFonts == null ? new Font[dt.nColumns] : origFonts.clone();
		dt.maxWidths = maxWidths == null ? new int[dt.nColumns] : maxWidths.clone();
		dt.topText = cloneTextFieldList(topText);
		dt.bottomText = cloneTextFieldList(bottomText);
		// Cell objects are shared with the source table, so only the outer arrays belong to the
		// copy.
		dt.tableData = Cloner.shallowClone(tableData);

		// headerize decrements nRows, so the copy ends with the header row no longer counted.
		dt.headerize();

		return dt;
	}
	
	/**
	 * Returns a list of new, non-editable fields carrying the text, colors and font of each
	 * original. A null list stays null.
	 */
	public static Vector<JTextField> cloneTextFieldList(Vector<JTextField> originalList) {
		if(originalList == null) { return null; }
		
		Vector<JTextField> clonedList = new Vector<JTextField>();
		clonedList.ensureCapacity(originalList.size());
		
		for(JTextField field : originalList) {
			JTextField clone = new JTextField(field.getText());
			clone.setEditable(false);
			clone.setForeground(field.getForeground());
			clone.setBackground(field.getBackground());
			clone.setFont(field.getFont());
			clonedList.add(clone);
		}
		
		return clonedList;
	}

	private void createTable() {
		ETableModel tableModel = new ETableModel(); // read-only table model
		tableModel.setSize(nRows, nColumns); // set table size
		table = new JTable(tableModel);
		tm = table.getModel();
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setPreferredScrollableViewportSize(new Dimension(400, 300));
	}

	public DataTable(String name) {
		super(name);
		this.name = name;
		row = 0;
		column = 0;
	}

	public DataTable(int rows, int cols) {
		super("table"); // call parent constructor

		topText = new Vector<JTextField>();
		bottomText = new Vector<JTextField>();

		this.nRows = rows;
		this.nColumns = cols;
		createTable();

		// One row fewer than nRows because row 0 goes to columnNames, not tableData. rows must be
		// at least 1.
		tableData = new Object[this.nRows - 1][this.nColumns];
		columnNames = new String[this.nColumns];
		hasRowLabels = new boolean[this.nColumns];
		// Every per-column array is indexed by column, so all must have length nColumns.
		for (int j = 0; j < this.nColumns; j++) {
			hasRowLabels[j] = false;
		}
		this.rowColors = new Color[this.nColumns];
		this.fontColors = new Color[this.nColumns];
		this.fonts = new Font[this.nColumns];
		this.origFonts = new Font[this.nColumns];
		this.maxWidths = new int[this.nColumns];
	}

	public void addTopText(String s) {
		JTextField tf = new JTextField(s);
		tf.setEditable(false);
		topText.add(tf);
	}

	public void addTopText(JTextField tf) {
		topText.add(tf);
	}

	public void addBottomText(String s) {
		JTextField tf = new JTextField(s);
		tf.setEditable(false);
		bottomText.add(tf);
	}

	public void addBottomText(JTextField tf) {
		bottomText.add(tf);
	}

	/**
	 * set row label behavior for table
	 *
	 * @param col
	 *            column number
	 * @param hasLabel
	 *            is there a label in the column?
	 * @param rowColor
	 *            color of label background, null for default
	 * @param fontColor
	 *            color of label font, null for default
	 * @param font desired font for the column
	 */
	public void setRowLabels(int col, boolean hasLabel,
							 Color rowColor, Color fontColor, Font font) {

		hasRowLabels[col] = hasLabel;

		//
		//set background colors
		//

		//set label background colors
		if (rowColor != null) {
			rowColors[col] = rowColor;
		} else if (hasLabel) {
			// With no background given, label columns get light gray and plain columns get white.
			rowColors[col] = new Color(230, 230, 230); //default label background
		} else {
			rowColors[col] = Color.WHITE; //row background
		}

		//set label font
		if (fontColor !=null) {
			fontColors[col] = fontColor;
		} else {
			// A background with all three channels below 120 counts as dark and gets white text.
			// For example, (100, 100, 100) gives white and (100, 130, 100) gives black.
			if (rowColors[col].getRed() < 120 && rowColors[col].getGreen() < 120 && rowColors[col].getBlue() < 120) {
				fontColors[col] = Color.WHITE;
			} else {
				fontColors[col] = Color.BLACK;
			}
		}

		//font for column
		fonts[col] = font;
		// origFonts keeps the font as first set, so fonts[col] can change later without losing it.
		origFonts[col] = font;
	}

	public boolean getRowLabel(int column) {
		return hasRowLabels[column];
	}

	/**
	 * Returns the channels scaled to 0..1, separated by spaces; for example 230 becomes 0.9019608.
	 * An unset color gives the text "null".
	 */
	public String getRowColor(int column) {
		if (rowColors[column] == null) {
			return "null";
		}

		float r = rowColors[column].getRed() / 255.0f;
		float g = rowColors[column].getGreen() / 255.0f;
		float b = rowColors[column].getBlue() / 255.0f;

		return r + " " + g + " " + b;
	}

	public String getFontColorRGB(int column) {
		if (fontColors[column] == null) {
			return "null";
		}
		float r = fontColors[column].getRed() / 255.0f;
		float g = fontColors[column].getGreen() / 255.0f;
		float b = fontColors[column].getBlue() / 255.0f;

		return r + " " + g + " " + b;
	}

	/**
	 * A column with no font set falls back to a 12-point plain font; the stored array is not
	 * changed.
	 */
	public Font getColumnFont(int column) {
		if (fonts[column] == null) {
			return (new Font("Lucida Grande", Font.PLAIN, 12));
		} else {
			return fonts[column];
		}
	}

	public Color getFontColor(int column) {
		return fontColors[column];
	}

	public Color getColumnColor(int column) {
		return rowColors[column];
	}

	/** set table cell value to String */
	public void setValue(int row, int col, String value) {
		// Row 0 updates the model and columnNames; any other row also goes to tableData at row -
		// 1.
		tm.setValueAt(value, row, col);
		if (row == 0) // column names row
		{
			columnNames[col] = value;
		} else {
			tableData[row - 1][col] = value;
		}
	}

	/** set table cell value to Integer */
	public void setValue(int row, int col, int value) {
		Integer iValue = new Integer(value); // convert value to
													// Integer
		tm.setValueAt(iValue, row, col);
		if (row == 0) // column names row
		{
			columnNames[col] = iValue.toString();
		} else {
			tableData[row - 1][col] = iValue;
		}
	}

	/** set table cell value to Float */
	public void setValue(int row, int col, float value) {
		Float fValue = new Float(value); // convert value to Float
		tm.setValueAt(fValue, row, col);
		if (row == 0) // column names row
		{
			columnNames[col] = fValue.toString();
		} else {
			tableData[row - 1][col] = fValue;
		}
	}

	/** set table cell value to Double */
	public void setValue(int row, int col, double value) {
		Double dValue = new Double(value); // convert value to
													// Double
		tm.setValueAt(dValue, row, col);
		if (row == 0) // column names row
		{
			columnNames[col] = dValue.toString();
		} else {
			tableData[row - 1][col] = dValue;
		}
	}

	/** write DataTable object to data file */
	@Override
	protected void writeSequential(DataOutputStream d) {
		try {
			// The type tag comes first and is not read back by read(), which starts at the name length.
			d.writeInt(GraphWindow.DATATABLE);
			d.writeInt(name.length());
			// writeBytes writes one byte per char, so the char count written before it equals the
			// byte count.
			d.writeBytes(name); // must write 'length' bytes
			d.writeInt(row);
			d.writeInt(column);
			// 1 while the model still holds the header row, 0 once it holds only body rows
			int headerRows = tm.getRowCount() - tableData.length;
			d.writeInt(tableData.length + 1); // size of table
			d.writeInt(nColumns); // size of table
			// Writes the header row and every body row, nColumns cells each, as length-prefixed
			// strings; a null cell becomes an empty string of length 0.
			for (int i = 0; i <= tableData.length; i++) {
				for (int j = 0; j < nColumns; j++) {
					Object tmValue = (i == 0 && headerRows == 0) ? columnNames[j]
							: tm.getValueAt(i - 1 + headerRows, j);
					String tmString = "";
					if (tmValue != null) {
						tmString = tmValue.toString();
					}
					d.writeInt(tmString.length());
					d.writeBytes(tmString);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not write table to stream.", e);
		}
	}

	/** read table values, overriding Fx read method */
	@Override
	protected Exception read(DataInputStream d) {
		try {
			int length = d.readInt();
			byte[] name_buf = readBytes(d, length); // read 'length' bytes
			this.name = new String(name_buf);
			// Each length-prefixed string adds its byte count plus 4 for the int length.
			bytesRead += length + 4;
			this.row = d.readInt();
			this.column = d.readInt();
			bytesRead += 8;
			this.nRows = d.readInt();
			this.nColumns = d.readInt();
			bytesRead += 8;
			// At least the header row is required. A zero column count is accepted and yields
			// empty rows.
			if (nRows < 1 || nColumns < 0) {
				throw new IOException("Invalid table size " + nRows + " x " + nColumns);
			}
			Vector<String> names = new Vector<String>();
			// The first nColumns strings are the header row; the remaining nRows - 1 rows become
			// tableData.
			for (int j = 0; j < nColumns; j++) {
				int tm_length = d.readInt();
				byte[] tm_name = readBytes(d, tm_length); // read 'length'
															// bytes
				bytesRead += tm_length + 4;
				names.add(new String(tm_name));
			}
			columnNames = names.toArray(new String[0]);
			Vector<Object[]> rows = new Vector<Object[]>();
			for (int i = 1; i < nRows; i++) {
				Object[] rowData = new Object[nColumns];
				for (int j = 0; j < nColumns; j++) {
					int tm_length = d.readInt();
					byte[] tm_name = readBytes(d, tm_length); // read 'length'
																// bytes
					bytesRead += tm_length + 4;
					rowData[j] = new String(tm_name);
				}
				rows.add(rowData);
			}
			tableData = rows.toArray(new Object[0][]);
			hasRowLabels = new boolean[nColumns];
			rowColors = new Color[nColumns];
			fontColors = new Color[nColumns];
			fonts = new Font[nColumns];
			origFonts = new Font[nColumns];
			maxWidths = new int[nColumns];
			topText = new Vector<JTextField>();
			bottomText = new Vector<JTextField>();

			table = new JTable(tableData, columnNames);
			// From here on nRows counts body rows only, matching tableData.length.
			nRows--;
			ETableModel tableModel = new ETableModel(); // read-only table
														// model
			tableModel.setSize(nRows, nColumns); // set table size
			tableModel.setColumnNames(columnNames);
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nColumns; j++) {
					tableModel.setValueAt(tableData[i][j], i, j);
				}
			}
			table.setModel(tableModel);
			tm = table.getModel();
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionAllowed(false);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setPreferredScrollableViewportSize(new Dimension(400, 300));
		} catch (Exception e) {
			System.out.println("DataTable::read - exception = " + e);
			return e; // error
		}

		return null; // no errors
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared length allocates only as data
	 * actually arrives. A short stream ends in the EOFException from readFully, and a negative
	 * length is rejected.
	 */
	private static byte[] readBytes(DataInputStream d, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid string length " + length);
		}
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			d.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Rebuilds the table with column names as header and tableData as body, then attaches
	 * per-column renderers and widths. It decrements nRows, so it expects nRows to still count the
	 * header row.
	 */
	protected void headerize() {
		table = new JTable(tableData, columnNames);
		nRows--;
		ETableModel tableModel = new ETableModel(); // read-only table model
		tableModel.setSize(nRows, nColumns); // set table size
		tableModel.setColumnNames(columnNames);
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nColumns; j++) {
				tableModel.setValueAt(tableData[i][j], i, j);
			}
		}

		table.setModel(tableModel);
		tm = table.getModel();
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setPreferredScrollableViewportSize(new Dimension(400, 300));

		//Add column renderers to set background/font colors to table cells.
		for (int j = 0; j < nColumns; j++){
			table.getColumnModel().getColumn(j).setCellRenderer(new ColorColumnRenderer(rowColors[j], fontColors[j], fonts[j]));
		}
		initColumnSizes();
	}

	/**
	 * Sizes each column to its widest string in the column font. Row height follows the largest
	 * column font plus 5 pixels.
	 */
	protected void initColumnSizes() {

		Object[] longValues = null;
		Object[] columnValues = null;
		TableColumn column;
		Component comp;
		int headerWidth = 0;
		int cellWidth = 0;
		int myRowHeight = 0; //for maximum font size
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		String strLong = "";

		//figure out columnWidth by stringBounds
		for (int j = 0; j < nColumns; j++) {
			strLong = new String(columnNames[j].toString() );

			Font myFont = getColumnFont(j);
			//Calculate max font size for row height
			if (myFont.getSize() > myRowHeight){
				myRowHeight = myFont.getSize();
			}

			//determine if we have something wider than column header
			Rectangle2D stringBounds = myFont.getStringBounds(strLong.toCharArray(),0,strLong.length(),
					new FontRenderContext(null, true, true));

			for (int i = 0; i < nRows; i++) {
				String s = tableData[i][j] == null ? "" : new String(tableData[i][j].toString() );

				Rectangle2D tmpBounds = myFont.getStringBounds(s.toCharArray(),0,s.length(),
						new FontRenderContext(null, true, true));

				// Keeps the string with the largest rendered width, not the longest character
				// count.
				if (tmpBounds.getWidth() > stringBounds.getWidth()) {
					strLong = s;
					stringBounds = myFont.getStringBounds(strLong.toCharArray(),0,strLong.length(),
							new FontRenderContext(null, true, true));
				}
			}

			//now make columnWidth
			column = table.getColumnModel().getColumn(j);
			comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(),
					false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			//render the longest value with the column's default renderer
			Object value = strLong;
			boolean isSelected = false;
			boolean hasFocus = false;
			int row = 0;
			int col = j;
			TableCellRenderer tmpRenderer = table.getDefaultRenderer(tm.getColumnClass(j));
			comp = tmpRenderer.getTableCellRendererComponent(table, strLong, isSelected,
					hasFocus, row, col);

			//set the height of table
			table.setRowHeight(myRowHeight+5);

			// Example: a widest string of 62.4 px gives a cellWidth of 67. The preferred width
			// becomes max(header, 67) + 8.
			cellWidth = (int)stringBounds.getWidth() + 5;  //padding that will keep consistent
			//Update table columnWidth
			if (cellWidth > maxWidths[j]){
				//extra padding of 8 needed to get the right cell width
				column.setPreferredWidth(Math.max(headerWidth, cellWidth)+8);
				maxWidths[j] = cellWidth;
			}
		}

	}

	/** draw a table */
	protected void drawTable(Graphics g, Graphics2D g2d, int pageWidth, int pageHeight) {

		// Vertical space for table rows: 390 in portrait and 200 when the page is wider than tall.
		int bottomTableY = 390;
		if (pageWidth > pageHeight){
			bottomTableY = 200;
		}
		int x=0;
		int y=15;
		g2d.setFont(new Font("Times", Font.BOLD | Font.ITALIC, 24));
		g2d.drawString(titleLabel.text, x, y);

		//Draw top labels
		y = 20;
		g2d.translate(x, y);
		for (int t = 0; t < topText.size(); t++) {
			String text = topText.get(t).getText();
			//Set font
			g2d.setFont(topText.get(t).getFont());
			//Set position
			g2d.drawString(text, x, y);
			// y becomes the step for the next translate, not an absolute position, since each
			// label is drawn after moving the origin down.
			y = topText.get(t).getHeight() + 10;
			//Move down for next label
			g2d.translate(x, y);
		}
		// The header is given the table's width before printing so that it spans every column.
		table.getTableHeader().setSize(table.getWidth(), table.getTableHeader().getHeight());
		table.getTableHeader().print(g2d);
		table.getTableHeader().setSize(table.getTableHeader().getWidth(), table.getTableHeader().getHeight());

		//move down
		g2d.translate(x, table.getTableHeader().getHeight());
		//print out rows
		int saveRowHeight = table.getRowHeight();
		Font saveFont = table.getFont();
		if (table.getHeight() > bottomTableY){ //too large, shrink it
			// Squeezes all rows into the space. For example, 390 / 30 rows gives a row height of
			// 13 and a font of 11.
			int rowHeight = bottomTableY / (nRows);
			table.setRowHeight(rowHeight);
			table.setFont(new Font("Times", Font.PLAIN, table.getRowHeight()-2));
		}

		//draw lines in table
		int yy = 0;
		Color lightBlue = new Color(230, 245, 255);
		// Each pass clips to one row band and prints the whole table, so the background color set
		// just before applies only to that row. Odd rows are light blue.
		for (int i = 0; i <= nRows; i++) {
			g2d.setClip(x, yy, table.getWidth(), table.getRowHeight());
			//print line
			if (i%2 != 0) {
				table.setBackground(lightBlue);
			}
			table.print(g2d);
			table.setBackground(Color.WHITE);
			yy +=table.getRowHeight();
		}

		//position below the last row
		yy = (table.getRowHeight()*(nRows+1)) + 20;

		//Reset table rows and font
		table.setRowHeight(saveRowHeight);
		table.setFont(saveFont);

		g2d.setClip(x, yy, pageWidth, bottomTableY);

		for (int b = 0; b < bottomText.size(); b++) {
			g2d.setFont(bottomText.get(b).getFont());
			g2d.drawString(bottomText.get(b).getText(), x, yy);
			// As with the top labels, yy is reused as the translate step after each bottom label.
			yy = bottomText.get(b).getHeight() + 10;
			g2d.translate(0, yy);
		}

	}
}
