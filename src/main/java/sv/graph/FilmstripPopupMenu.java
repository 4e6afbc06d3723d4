/*
 * Extends the graph popup menu with entries for switching between grid and filmstrip layouts and
 * for inserting a blank graph, and sends those commands to the owning graph frame. Entries are
 * String arrays whose first element is the label. The labels added here are the same strings
 * actionPerformed compares with the action command.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class FilmstripPopupMenu extends GWPopupMenu {
	
	public FilmstripPopupMenu(GraphPanel graphPanel) {
		super(graphPanel);
	}
    
    @SuppressWarnings("unchecked")
	protected List<String[]> createMenuItemList() {
    	List<String[]> list = super.createMenuItemList();
    	
    	String[][] a = {
    			{"Grid Layout", null},
    			null,
    			{"Filmstrip Layout", null},
    			{"Top", null},
    			{"Bottom", null},
    			{"Left", null},
    			{"Right", null},
    			null,
    			null,
    			{"Insert new graph", null},
    			{"Before", null},
    			{"After", null},
    			null
    	};
    	
    	// Insert just before the item preceding "Presentation"
    	// In the case we can't find "Presentation", simply append to the list

    	ListIterator<String[]> iterator = list.listIterator();
		while (iterator.hasNext()) {
			String[] item = iterator.next();
			// Null entries are skipped before item[0] is read.
			if (item != null && item[0].equals("Presentation")) {
				// previousIndex() is the index of "Presentation" itself, so with it at 5 the block
				// goes in at 4, before the preceding entry.
				list.addAll(iterator.previousIndex() - 1, Arrays.asList(a));
				return list;
			}
		}
    	list.addAll(Arrays.asList(a));
    	return list;
    }
    
	public void actionPerformed(ActionEvent ev) {
		// The base menu handles its own commands first; any command not matched below is ignored
		// here.
		super.actionPerformed(ev);
	
		// The following implements the menu actions specific to switching from grid to filmstrip:
		String action = ev.getActionCommand();
		
		GraphFrame graphFrame = graphPanel.scopePanel.graphFrame;
	
		if (action.equals("Grid Layout")) {
			graphFrame.toGridLayout();
		} else if (action.equals("Top")) {
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.TOP);
		} else if (action.equals("Bottom")) {
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.BOTTOM);
		} else if (action.equals("Left")) {
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.LEFT);
		} else if (action.equals("Right")) {
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.RIGHT);
		} else if (action.equals("Before")) {
			// Uses getFilmstrip() without a null check, so these entries need the frame to be in
			// filmstrip layout.
			graphFrame.getFilmstrip().insertBefore(graphPanel);
		} else if (action.equals("After")) {
			graphFrame.getFilmstrip().insertAfter(graphPanel);
		}
	}
}
