package sv.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The "Points" tab of the GraphEditor: the points of one data set of the graph being edited, in
 * a table whose cells can be changed; each change is put into the data set and the graph is
 * drawn again.
 */
class PointsEditor extends JPanel implements ActionListener {

	private static final long serialVersionUID = -6571290327716405478L;

	private GraphEditor editor;
	private JComboBox<String> datasetChooser = new JComboBox<String>();
	private PointsModel model = new PointsModel();
	JTable table = new JTable(model);
	private boolean refreshing = false;

	PointsEditor(GraphEditor editor) {
		super(new BorderLayout());
		this.editor = editor;
		JPanel top = new JPanel();
		top.add(new JLabel("Dataset"));
		top.add(datasetChooser);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		datasetChooser.addActionListener(this);
	}

	/**
	 * The data set shown in the table, or null.
	 */
	Data1D getDataset() {
		Fx graph = editor.getGraph();
		if (graph == null || datasetChooser.getSelectedIndex() < 0)
			return null;
		return graph.getDataset(datasetChooser.getSelectedIndex());
	}

	/**
	 * Lists the data sets of the graph being edited; with select, the one the editor has
	 * selected is chosen, otherwise the choice is kept where it can be.
	 */
	public void refreshDatasetChooser(boolean select) {
		// The old choice is read first because removeAllItems clears the selection.
		int chosen = select ? editor.selectedDataset : datasetChooser.getSelectedIndex();
		// While refreshing, the combo box's events from removing, adding and selecting items are
		// ignored; the table is refreshed once at the end.
		refreshing = true;
		datasetChooser.removeAllItems();
		Fx graph = editor.getGraph();
		if (graph != null) {
			for (int i = 0; i < graph.dataset.size(); i++) {
				String name = graph.dataset.get(i).name;
				// Items are numbered from 1; a dataset without a name shows only its number.
				datasetChooser.addItem((i + 1) + ": " + (name == null ? "" : name));
			}
		}
		if (chosen >= 0 && chosen < datasetChooser.getItemCount())
			datasetChooser.setSelectedIndex(chosen);
		refreshing = false;
		model.fireTableDataChanged();
	}

	/**
	 * Shows the points of the graph the editor has just been given.
	 */
	public void refreshGraph() {
		refreshDatasetChooser(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (!refreshing)
			model.fireTableDataChanged();
	}

	/**
	 * Puts a changed point into the data set and draws the graph again.
	 */
	void pointChanged(Data1D d, int index, float x, float fx) {
		d.setPoint(index, x, fx);
		// Needs a graph in the editor, which the table has whenever it shows rows.
		Fx graph = editor.getGraph();
		// Minima and maxima are recomputed so the axes take in the changed point.
		graph.globalMinMax();
		if (graph.getGraphPanel() != null)
			graph.getGraphPanel().repaint();
	}

	/**
	 * The table: one row per point, columns x and f(x).
	 */
	class PointsModel extends AbstractTableModel {

		private static final long serialVersionUID = 2514706183658442105L;

		public int getRowCount() {
			Data1D d = getDataset();
			return d == null ? 0 : d.nPoints;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "x" : "f(x)";
		}

		public Class<?> getColumnClass(int column) {
			return Float.class;
		}

		public Object getValueAt(int row, int column) {
			Data1D d = getDataset();
			// No null check is needed: with no dataset getRowCount is 0 and no cell is asked for.
			return column == 0 ? d.x[row] : d.fx[row];
		}

		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public void setValueAt(Object value, int row, int column) {
			Data1D d = getDataset();
			if (d == null || value == null)
				return;
			// The column class is Float, so the table's editor delivers a Number.
			float v = ((Number) value).floatValue();
			if (column == 0)
				pointChanged(d, row, v, d.fx[row]);
			else
				pointChanged(d, row, d.x[row], v);
			fireTableCellUpdated(row, column);
		}
	}
}
