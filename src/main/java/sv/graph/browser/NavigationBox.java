/*
 * Editable combo box that keeps a browsing history for back and forward navigation and a drop-down
 * of distinct visited pages. Selecting or typing a URL goes through BrowsingHistoryModel.add,
 * which records it in both lists and resets the cursors to the end. Back and forward replay an
 * earlier history entry through the same add but leave the cursors where they are. After each add,
 * the distinct list is saved to Preferences under the prefix plus " history", and setPreferences
 * reloads it. The Down and Up arrow keys are bound to Back and Forward while focus is inside the
 * box.
 */
package sv.graph.browser;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MutableComboBoxModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.DefaultEditorKit;

import sv.graph.Preferences;

/** Combo box that handles browsing history */
public class NavigationBox extends JComboBox {
    private static final long serialVersionUID = 6542830306403909436L;
    public static final String HISTORY_KEY = "history";
    
    protected BackwardAction backwardAction = new BackwardAction();
    protected ForwardAction forwardAction = new ForwardAction();
    protected Preferences prefs = null;
    protected String prefix = null;
    /**
     * When set, URLs it hooks are kept out of the distinct page list, though they still enter the
     * history.
     */
    protected BrowserHook hook = null;

    protected class NavigationHistoryEditor extends BasicComboBoxEditor {

        @Override
        protected JTextField createEditorComponent() {
            JTextField editor = super.createEditorComponent();
            editor.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed( MouseEvent e ) {
                    // BUTTON3 is usually the right button; a new menu is built on each press.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem cut = new JMenuItem(new DefaultEditorKit.CutAction());
                        cut.setText("Cut");
                        popup.add(cut);
                        JMenuItem copy = new JMenuItem(new DefaultEditorKit.CopyAction());
                        copy.setText("Copy");
                        popup.add(copy);
                        JMenuItem paste = new JMenuItem(new DefaultEditorKit.PasteAction());
                        paste.setText("Paste");
                        popup.add(paste);
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }

            });
            return editor;
        }
    }

    /** Model for browsing history */
    protected class BrowsingHistoryModel extends AbstractListModel implements
            MutableComboBoxModel {
        private static final long serialVersionUID = 2618263526874786400L;

        /** List of distinct pages, with recently viewed ones at the end */
        protected List<String> pages = new ArrayList<String>();

        /** List of all browsed pages */
        protected List<String> history = new ArrayList<String>();

        /**
         * "Top" in the target list of browsed pages, i.e. the position it would
         * get if no backwards move has been made
         */
        protected int topCursor = 0;

        /** "Bottom" in the target list of browsed pages */
        protected int bottomCursor = 0;

        /**
         * Adds an item to the model
         * 
         * @param anItem
         *            New item
         * @param newPagesCursor
         *            If true, sets the cursor in the history to the new entry
         */
        protected void add( String anItem, boolean newPagesCursor ) {
            // Make sure the string does not match the last one to avoid
            // infinite loops
            if (!pages.isEmpty()
                    && pages.get(pages.size() - 1).equalsIgnoreCase(anItem)) {
                // A URL that matches the newest distinct page, ignoring case, is dropped entirely,
                // leaving the history and cursors unchanged.
                return;
            }

            // Only "regular" HTTP pages are added to the "distinct" pages
            if( hook == null || !hook.isHooked(anItem) ) {
                // Removing and then appending moves a revisited page to the end, so pages never
                // holds duplicates.
                pages.remove( anItem );
                pages.add( anItem );
            }
            
            // A fresh navigation drops the history entries past the current position
            if (newPagesCursor) {
                // Trims the history to bottomCursor + 1 entries; for example, after visiting A and
                // B and going back, the history is A, B, A with bottomCursor 0, so a new page C
                // leaves A, C.
                while (history.size() > bottomCursor + 1) {
                    history.remove(history.size() - 1);
                }
            }

            // Add page to history
            history.add(anItem);
            
            // Update preferences and set cursors
            if (prefs != null) prefs.setPropertyList( getKeyString(HISTORY_KEY), pages);
            // Back and forward pass false, so the cursors keep pointing into the older part of the
            // history while the replayed entry is appended at its end.
            if (newPagesCursor) {
                topCursor = bottomCursor = history.size() - 1;
            }

            // JComboBox compares the model's selected item with the previous one on this event
            // and, if it differs, fires the item events that lead URLBrowser to load the page.
            this.fireContentsChanged(this, 0, 0);
        }

        public BrowsingHistoryModel() {
        }

        public void addElement( Object anObject ) {
            // Adding and selecting both count as a fresh navigation.
            add((String) anObject, true);
        }

        public void insertElementAt( Object anObject, int index ) {
            // Entries enter only through add, so positional insertion and removal are rejected.
            throw new UnsupportedOperationException();
        }

        public void removeElement( Object anObject ) {
            throw new UnsupportedOperationException();
        }

        public void removeElementAt( int index ) {
            throw new UnsupportedOperationException();
        }

        public Object getSelectedItem() {
            // The selection is the newest history entry, which is the replayed page after back or
            // forward, or null before anything is added.
            return history.isEmpty() ? null : history.get(history.size() - 1);
        }

        public void setSelectedItem( Object anItem ) {
            add((String) anItem, true);
        }

        public Object getElementAt( int index ) {
            // Index 0 maps to the last element of pages, so the drop-down shows the newest page
            // first; for example, pages A, B, C are listed as C, B, A.
            return pages.get(pages.size() - index - 1);
        }

        public int getSize() {
            return pages.size();
        }

        public boolean canMoveForward() {
            // Possible only after going back, because a fresh navigation sets both cursors equal.
            return bottomCursor < topCursor;
        }

        public boolean canMoveBackward() {
            return bottomCursor > 0;
        }

        public void moveForward() {
            if (canMoveForward()) {
                // The pre-increment moves the cursor before reading, so the entry one step ahead
                // is the one replayed.
                add(history.get(++bottomCursor), false);
            }
        }

        public void moveBackward() {
            if (canMoveBackward()) {
                // The cursor moves down first, so the entry one step behind is replayed and
                // appended to the history.
                add(history.get(--bottomCursor), false);
            }
        }

        /** Removes last page */
        public void removeCurrentPage() {
            // Removes the last entry in history and moves both cursors down by one.
            if (!history.isEmpty()) {
                final String lastPage = history.get(history.size() - 1);
                
                // Remove last pages
                history.remove(history.size() - 1);
                // Preferences are written only by add, so the saved list keeps this page until the
                // next add.
                pages.remove(lastPage);
                
                // Update cursors
                --topCursor;
                --bottomCursor;
                
                this.fireContentsChanged(this, 0, 0);
            }
        }

        /** Load history from preferences */
        protected void loadHistory() {
            if (prefs != null) {
                java.util.List<String> oldHistory = prefs.getPropertyList(getKeyString(HISTORY_KEY));
                // An empty saved list leaves the current lists and cursors as they are.
                if( oldHistory.size() == 0 ) return;
                
                // Copy history list from preferences
                pages = new ArrayList<String>(oldHistory);

                history.clear();
                // The history restarts with only the newest saved page at cursor 0, so neither
                // back nor forward is possible after loading.
                history.add(pages.get(pages.size() - 1));
                topCursor = bottomCursor = 0;
                
                this.fireContentsChanged(this, 0, 0);
            }
        }
    };

    private void bindKeyStroke( Action a, KeyStroke k, int focusType ) {
        ActionMap actions = getActionMap();
        InputMap inputs = getInputMap(focusType);

        // The action's name, such as "Back", serves as its key in the action map and links the key
        // stroke to the action.
        String acceleratorKey = (String)a.getValue(Action.NAME);
        actions.put(acceleratorKey, a);
        inputs.put(k, acceleratorKey);
    }

    protected BrowsingHistoryModel getBrowsingModel() {
        // The cast holds as long as the model installed by the constructor is not replaced.
        return (BrowsingHistoryModel)getModel();
    }
    
    public NavigationBox(int maxHistorySize, BrowserHook hook) {
        super();
        
        this.hook = hook;
        setModel(new BrowsingHistoryModel());
        setEditor(new NavigationHistoryEditor());
        
        // Limits only the visible rows of the drop-down; the model's lists have no cap.
        setMaximumRowCount(maxHistorySize);
        setEditable(true);

        // Back and forward actions
        bindKeyStroke(backwardAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Down steps back and Up steps forward whenever the box or a component inside it has
        // focus.
        bindKeyStroke(forwardAction, KeyStroke
                .getKeyStroke(KeyEvent.VK_UP, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public boolean canMoveForward() {
        return getBrowsingModel().canMoveForward();
    }

    public boolean canMoveBackward() {
        return getBrowsingModel().canMoveBackward();
    }

    public void moveForward() {
        getBrowsingModel().moveForward();
    }

    public void moveBackward() {
        getBrowsingModel().moveBackward();
    }

    public void removeCurrentPage() {
        getBrowsingModel().removeCurrentPage();
    }
    
    public Action getBackwardAction() {
        return backwardAction;
    }

    public Action getForwardAction() {
        return forwardAction;
    }
    
    protected class BackwardAction extends AbstractAction {
        private static final long serialVersionUID = 3723970397838762326L;

        public BackwardAction() {
            super("Back");
        }

        public void actionPerformed( ActionEvent e ) {
            if (canMoveBackward()) {
                moveBackward();
            }
        }
    }

    protected class ForwardAction extends AbstractAction {
        private static final long serialVersionUID = 400389668977918290L;

        public ForwardAction() {
            super("Forward");
        }

        public void actionPerformed( ActionEvent e ) {
            if (canMoveForward()) {
                moveForward();
            }
        }
    }
    
    public void setPreferences(Preferences prefs, String prefix) {
        this.prefs = prefs;
        this.prefix = prefix;
        // A non-empty saved list replaces any pages added before this call.
        getBrowsingModel().loadHistory();
    }
    
    public String getKeyString(String key) {
        // For example, the prefix "web" gives "web history"; a null prefix gives "null history".
        return prefix + " " + key;
    }
}
