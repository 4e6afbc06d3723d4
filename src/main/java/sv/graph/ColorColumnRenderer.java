/*
 * Renders table cells with one fixed font, background and foreground colour set at construction,
 * whatever the cell's selection or focus state. It is an ordinary DefaultTableCellRenderer whose
 * returned component is recoloured after the superclass has prepared it.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ColorColumnRenderer extends DefaultTableCellRenderer {
	static final long serialVersionUID = 4848646848648944L;
    private Color bgColor;
    private Color fgColor;
    private Font font;


    /**
     *  contructor
     *
     */
    public ColorColumnRenderer(Color bgColor, Color fgcolor, Font font)
    {
    super();
    this.bgColor = bgColor;
    this.fgColor = fgcolor;
    this.font = font;
       }

   public Component getTableCellRendererComponent
                        (JTable table, Object value, boolean isSelected,
                         boolean hasFocus, int row, int column) {
       Component cell = super.getTableCellRendererComponent
                                       (table, value, isSelected, hasFocus, row, column);
    // Applied after the superclass call, so these values replace the selection and focus colours
    // the superclass has just set, and selected cells look like unselected ones.
    cell.setFont(font);
    {
        cell.setBackground(bgColor);
        cell.setForeground(fgColor);
    }
  return cell;
   }
    public Color getBgColor() {
		return bgColor;
	}

}
