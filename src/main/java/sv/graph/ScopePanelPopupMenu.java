/*
 * Extends the shared graph popup menu with layout, selection and filmstrip commands for a scope
 * panel. createMenuItemList splices extra label entries into the base list. actionPerformed lets
 * the base menu handle the event first, then matches the command string against those labels and
 * calls into the panel's ScopePanel or its GraphFrame.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/** <p>overridden popup menu for ScopePanel
 * <p> adds a couple of menu items to the base GWPopupMenu
 */
public class ScopePanelPopupMenu
extends GWPopupMenu {

	public ScopePanelPopupMenu(final GraphPanel graphPanel){
		super(graphPanel);
	}
	
	/**
	 * Returns the base list with fourteen extra entries, including two null entries, spliced in
	 * near the "Presentation" entry, or appended at the end when no such entry exists.
	 */
	protected List<String[]> createMenuItemList(){
		String[][] items = new String[][]{
				{"Fit Graph",		null},
				{"Fill Graphs",		null},
				{"Reset Graphs",	null},
				{"Select All",		null},
				{"Unselect All",	null},
				{"1 Column",		null},
				{"1 Row",			null},
				null,
				{"Filmstrip Layout",	null},
				{"Top",					null},
				{"Bottom",				null},
				{"Left",				null},
				{"Right",				null},
				null
		};
		List<String[]> listMenuItems = super.createMenuItemList();
		ListIterator<String[]> i = listMenuItems.listIterator();
		String[] current;
		while(i.hasNext()){
			current = i.next();
			// Null entries in the base list are skipped, since they carry no label to compare.
			if(current != null){
				if(current[0].equals("Presentation")){
					// The insertion index is one below Presentation's, so the block lands just
					// above the entry that precedes Presentation; returning at once keeps the
					// iterator from being used on the modified list.
					listMenuItems.addAll(i.previousIndex()-1,Arrays.asList(items));
					return(listMenuItems);
				}
			}
		}
		/*
		 * no "Presentation" found
		 */
		listMenuItems.addAll(Arrays.asList(items));
		return listMenuItems;
	}
	
	public void actionPerformed(ActionEvent event) {
		// The chain below reacts only to the labels added in this class, and any other command
		// falls through with no further effect.
		super.actionPerformed(event);
		String command = event.getActionCommand();
		ScopePanel scopePanel = graphPanel.scopePanel;
		GraphFrame graphFrame = scopePanel.graphFrame;
		if(command.equals("Fit Graph")){
			scopePanel.fitGraphs();
		}
		else if(command.equals("Fill Graphs")){
			scopePanel.fillGraphs();
		}
		else if(command.equals("Reset Graphs")){
			scopePanel.resetCellSize();
		}
		else if(command.equals("Select All")){
			// The editor may be absent; the panel's own selection is updated either way.
			if(graphPanel.graphEditor != null)
				graphPanel.graphEditor.selectAll();
			scopePanel.selectAll();
		}
		else if(command.equals("Unselect All")){
			if(graphPanel.graphEditor != null)
				graphPanel.graphEditor.clearAll();
			scopePanel.unselectAll();
		}
		else if(command.equals("1 Column")){
			// The table is restructured to one column before refitting so fitGraphs sizes cells
			// for the new layout.
			scopePanel.restructureTableRows(1);
			scopePanel.fitGraphs();
			scopePanel.repaint();
		}
		else if(command.equals("1 Row")){
			scopePanel.restructureTableColumns(1);
			scopePanel.fitGraphs();	
			scopePanel.repaint();
		}
		else if(command.equals("Top")){
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.TOP);
		}
		else if(command.equals("Bottom")){
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.BOTTOM);
		}
		else if(command.equals("Left")){
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.LEFT);
		}
		else if(command.equals("Right")){
			graphFrame.toFilmstripLayout(FilmstripPanel.Orientation.RIGHT);
		}
	}

}
