package sv.graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * A plot file: columns of numbers separated by white space, one row per line, as gnuplot
 * reads them. Blank lines, lines starting with # and lines that are not all numbers are
 * skipped. A netCDF file is read too: its numeric variables of rank 1, in file order, are the
 * columns. Columns are numbered from 1 and may be given names with setVariableNames.
 */
public class PlotFile {

	/** true when the file existed and was read */
	public boolean found = false;

	/** the rows of the file, each a float[] of its columns */
	private Vector<float[]> rows = new Vector<float[]>();
	/** name, column number, name, column number, ... */
	private Vector<String> variableNames = new Vector<String>();

	public PlotFile() {
	}

	/**
	 * Reads the file fileName of the directory dirPath (which may be empty).
	 */
	public PlotFile(String dirPath, String fileName) {
		// A null or empty dirPath takes fileName as it stands.
		File file = (dirPath == null || dirPath.length() == 0) ? new File(fileName) : new File(dirPath, fileName);
		// A missing file leaves found false and no rows.
		if (!file.isFile())
			return;
		try {
			// netCDF is tried first, so such a file is never parsed as text.
			if (NetcdfFile.canOpen(file.getPath())) {
				readNetCDF(file.getPath());
				found = true;
				return;
			}
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					float[] row = parseRow(line);
					if (row != null)
						rows.add(row);
				}
			} finally {
				in.close();
			}
			found = true;
		} catch (IOException e) {
			// found stays false, but rows read before the error are kept.
			System.err.println("PlotFile: cannot read " + file + ": " + e);
		}
	}

	/**
	 * Reads the numeric variables of rank 1 as columns: row i holds the i-th value of each
	 * column up to the first that has no i-th value.
	 */
	private void readNetCDF(String path) throws IOException {
		NetcdfFile nc = NetcdfFile.open(path);
		try {
			Vector<Array> columns = new Vector<Array>();
			for (Variable v : nc.getVariables())
				if (v.getRank() == 1 && v.getDataType().isNumeric())
					columns.add(v.read());
			// A row takes the leading columns that still have a value i; columns of 5, 3 and 4
			// values give rows 0-2 three values and rows 3-4 one. The loop ends when the first
			// column runs out.
			for (int i = 0;; i++) {
				int n = 0;
				while (n < columns.size() && i < columns.get(n).getSize())
					n++;
				if (n == 0)
					break;
				float[] row = new float[n];
				for (int c = 0; c < n; c++)
					row[c] = columns.get(c).getFloat(i);
				rows.add(row);
			}
		} finally {
			nc.close();
		}
	}

	/**
	 * The numbers of a line, or null for a blank or comment line or one with a word that is
	 * not a number.
	 */
	private static float[] parseRow(String line) {
		StringTokenizer st = new StringTokenizer(line);
		if (!st.hasMoreTokens())
			return null;
		// Rows keep their own length; lines need not have the same number of columns.
		float[] row = new float[st.countTokens()];
		for (int i = 0; i < row.length; i++) {
			String word = st.nextToken();
			// A word starting with # drops the whole line, including a trailing comment after
			// numbers.
			if (word.startsWith("#"))
				return null;
			try {
				row[i] = Float.parseFloat(word);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return row;
	}

	/**
	 * Names the columns: the vector holds pairs of a name and its column number as a string,
	 * e.g. "x", "1", "y", "2".
	 */
	public void setVariableNames(Vector v) {
		variableNames = new Vector<String>();
		for (int i = 0; i < v.size(); i++)
			variableNames.add(v.get(i).toString());
	}

	/**
	 * The column number (from 1) of a name given to setVariableNames, or of a name that is
	 * itself a column number; 0 when there is no such column.
	 */
	private int column(String name) {
		// Names are read in pairs; a last name without a number is ignored, and a given name wins
		// over a numeric one.
		for (int i = 0; i + 1 < variableNames.size(); i += 2) {
			if (variableNames.get(i).equals(name))
				return Integer.parseInt(variableNames.get(i + 1).trim());
		}
		try {
			return Integer.parseInt(name.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The values (Float) of the named column, from the rows that have that column.
	 */
	public Vector getVector(String name) {
		Vector<Float> v = new Vector<Float>();
		int c = column(name);
		if (c < 1)
			return v;
		for (int i = 0; i < rows.size(); i++) {
			float[] row = rows.get(i);
			// Rows too short for the column are skipped, so positions in the result need not match
			// row numbers.
			if (row.length >= c)
				v.add(Float.valueOf(row[c - 1]));
		}
		return v;
	}

	/**
	 * The rows as a dataset named prefix with the index fileNumber: x from the column named
	 * "x" (column 1 unless named otherwise), f(x) from "y" (column 2), for the rows that have
	 * both.
	 */
	public Data1DIndex toDataset(String prefix, int fileNumber) {
		// Column 1 for x and 2 for y unless setVariableNames named them.
		int cx = column("x"), cy = column("y");
		if (cx < 1)
			cx = 1;
		if (cy < 1)
			cy = 2;
		Vector<float[]> used = new Vector<float[]>();
		for (int i = 0; i < rows.size(); i++) {
			float[] row = rows.get(i);
			if (row.length >= cx && row.length >= cy)
				used.add(row);
		}
		float[] x = new float[used.size()];
		float[] fx = new float[used.size()];
		for (int i = 0; i < used.size(); i++) {
			x[i] = used.get(i)[cx - 1];
			fx[i] = used.get(i)[cy - 1];
		}
		return new Data1DIndex(prefix, x.length, x, fx, fileNumber);
	}
}
