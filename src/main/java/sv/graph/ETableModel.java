/*
 * Read-only Swing table model backed by an Object grid and a column-name array, both sized by
 * setSize; JTable reads counts, cells and names through these getters.
 */
package sv.graph;

import javax.swing.table.AbstractTableModel;

class ETableModel extends AbstractTableModel{
	private static final long serialVersionUID = 1448265469393691363L;

	int returnRows, returnColumns;
	/**
	 * returnRows and returnColumns are still zero when this runs, so the grid starts empty.
	 */
	private Object[][] data = new Object[returnRows][returnColumns];
	private Object[] columnNames;

	ETableModel() {
		super();
	}

	public int getColumnCount() {
		return returnColumns;
	}

	public int getRowCount() {
		return returnRows;
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	public void setValueAt( Object val, int row, int col ) {
		data[row][col] = val;
	}

	public String getColumnName( int col ) {
		return (String)columnNames[col];
	} 

	/**
	 * Requires an earlier setSize, since columnNames is allocated only there; copies just the
	 * first returnColumns names.
	 */
	public void setColumnNames( Object[] names ) {
		for( int i = 0; i < returnColumns; i++ )
			columnNames[i] = names[i];
	}

	public boolean isCellEditable( int r, int c ) {
		return false; 
	}

        /**
         * Replaces both arrays, dropping every earlier cell value and column name.
         */
        public void setSize( int row, int col ) {
		returnRows = row;
		returnColumns = col;
		data = new Object[returnRows][returnColumns];
		columnNames = new Object[returnColumns];
	}

}
