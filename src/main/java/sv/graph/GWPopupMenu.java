/*
 * Builds a right-click popup menu for a graph panel from a flat list of label/command pairs, and
 * turns the chosen entries into calls on that panel and its scope panel, frame and editor. The
 * constructor binds a panel, asks createMenuItemList for entries that suit that panel's graph, and
 * passes them to createMenu, which turns null markers into submenus. show rebinds the panel before
 * displaying, so one menu can serve several panels. actionPerformed dispatches on the action
 * command and then repaints. The static globalpres field records the last presentation code chosen
 * through any instance.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A simple popup menu class for a GraphWindow.
 */
public class GWPopupMenu implements ActionListener {
  /**
   * Replaced by a new JPopupMenu on each createMenu call; stays null if createMenu returns early
   * because no panel is bound.
   */
  public JPopupMenu popup;
  /**
   * Panel that every menu action works on; show reassigns it, so actions go to the panel the menu
   * was last shown on.
   */
  GraphPanel graphPanel;

  /**
   * Creates and populates the popup menu.
   */
  protected void createMenu(List<String[]> itemList) {
    // Without a panel nothing is built, and popup keeps its previous value.
    if (graphPanel == null) return;
    JMenuItem menuItem;
    JMenu menu = null;
    popup = new JPopupMenu("GraphWindow");
    boolean subMenu = false;
    // Entries are read in order as a small grammar. A null with no open submenu makes the next
    // entry a submenu title, and a null while a submenu is open closes it and adds it to the
    // popup. For example null, AutoScale, AutoScale X, AutoScale Y, AutoScale X-Y, null yields one
    // AutoScale submenu holding three items. A submenu must be closed by a null to be added.
    for (String item[] : itemList) {
      if (item == null) {
        if (menu != null) {
          popup.add(menu);
          menu = null;
        } else subMenu = true;
      } else if (subMenu) {
        menu = new JMenu(item[0]);
        subMenu = false;
      } else {
        menuItem = new JMenuItem(item[0]);
        menuItem.addActionListener(this);
        // With no explicit command, Swing uses the item text as the action command, which is why
        // actionPerformed compares against labels such as Max & Fill.
        if (item[1] != null) menuItem.setActionCommand(item[1]);
        if (menu == null) popup.add(menuItem);
        else menu.add(menuItem);
      }
    }
  }
  
  /**
   * Builds one item the same way createMenu does, then disables it when it names the presentation
   * the panel already shows.
   */
  protected JMenuItem createNewMenuItem(String menuString, String actionCommand) {
    JMenuItem menuItem = new JMenuItem(menuString);
    menuItem.addActionListener(this);
    if (actionCommand != null) {
      menuItem.setActionCommand(actionCommand);
    }
    // Disable the entry of the presentation already shown:
    int type = graphPanel.getGraphType();
    // && binds tighter than ||, so each label is tested only against its own graph-type code.
    // Surface stays enabled while hasNoMemory is true, and the Surface cast is reached only when
    // the type is 4.
    if (menuString.equals("Animated")
        && type == 2
        || menuString.equals("f(x,i)")
        && type == 1
        || menuString.equals("Surface")
        && type == 4
        && !((Surface)graphPanel.getGraph()).hasNoMemory()
        || menuString.equals("Contour")
        && type == 5
        || menuString.equals("Color Map")
        && type == 12) 
      menuItem.setEnabled(false);
    return menuItem;
  }
  
  /**
   * Assembles the entries that createMenu reads, adding optional groups according to the panel's
   * graph and helpers. On a RuntimeException the stack trace is printed and whatever was built so
   * far is returned, which is null if the failure came before the list existed.
   */
  protected List<String[]> createMenuItemList() {
    List<String[]> itemList = null;
    try {
      String items2d[][] = {
          {"Max & Fill", null},
          {"Restore", null},
          null,
          {"AutoScale", null},
          {"AutoScale X", null},
          {"AutoScale Y", null},
          {"AutoScale X-Y", null},
          null,
          null,
          {"Axis Scale", null},
          {"Linear X - Linear Y", "axisLinXLinY"},
          {"Linear X - Log Y", "axisLinXLogY"},
          {"Log X - Linear Y", "axisLogXLinY"},
          {"Log X - Log Y", "axisLogXLogY"},
          null,
          {"Apply Scale All", null},
          {"Print", null},
          {"Save", null},
          {"Create", null},
          {"Copy", null},
          {"Paste", null},
          {"toCDL", null}
      };
      // Copied into an ArrayList because Arrays.asList is fixed-size and the optional groups below
      // are appended to it.
      itemList = new ArrayList<>(Arrays.asList(items2d));
      if (graphPanel.getGraph() instanceof Fxi)
        itemList.add(new String[]{"Save Image", null});

      // Monitor items are top-level and appear only when the panel has an indexed monitor, since
      // their handlers call it without a null check.
      if (graphPanel.graphIndexedMonitor != null) {
        String monitor[][] = {
            {"Start Monitor", null},
            {"Stop Monitor", null}
        };
        itemList.addAll(Arrays.asList(monitor));
      }
      // 2D graphs get five presentation choices whose commands map to setGraphType codes, while a
      // panel with only a 3D graph gets Contour and Color Map through graph3d.to. The leading null
      // opens the Presentation submenu and the trailing null closes it.
      if (graphPanel.graph2d != null) {
        String presentation2d[][] = {
            null,
            {"Presentation", null},
            {"Animated", "presAnimated"},
            {"f(x,i)", "presFx"},
            {"Surface", "presSurface"},
            {"Contour", "presContour"},
            {"Color Map", "presColorMap"},
            null
        };
        itemList.addAll(Arrays.asList(presentation2d));
      } else if (graphPanel.graph3d != null) {
        String presentation3d[][] = {
            null,
            {"Presentation", null},
            {"Contour", "animatedContour"},
            {"Color Map", "animatedColorMap"},
            null
        };
        itemList.addAll(Arrays.asList(presentation3d));
      }
    } catch (RuntimeException re) {
      re.printStackTrace();
    } return itemList;
  }
  
  /**
   * graphPanel must be set before the list is built, because both createMenuItemList and
   * createMenu read it.
   */
  public GWPopupMenu(GraphPanel gp) {
    graphPanel = gp;
    createMenu(createMenuItemList());
  }
  
  /**
   * Rebuilds the menu from the panel's current graph; the items are not refreshed any other way.
   */
  public void createMenu() {
    createMenu(createMenuItemList());
  }
  
  /**
   * Only rebinds the panel; the items still reflect the panel the menu was built for until
   * createMenu() runs again.
   */
  public void show(GraphPanel gp, int x, int y) {
    graphPanel = gp;
    popup.show(gp, x, y);
  }
  
  /**
   * Dispatches on the command string, which is the item label for entries created without an
   * explicit command. Repaints the bound panel afterwards whichever branch ran, including when
   * none matched.
   */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("Max & Fill")) {
      graphPanel.scopePanel.maximumFit();
      graphPanel.scopePanel.fillGraphs();
    } else if (actionCommand.equals("Restore")) {
      graphPanel.scopePanel.restore();
      graphPanel.scopePanel.fillGraphs();
    } else if (actionCommand.equals("Reset Graphs")) {
      graphPanel.scopePanel.resetCellSize();
    } else if (actionCommand.equals("Select All")) {
      if (graphPanel.graphEditor != null) graphPanel.graphEditor.selectAll();
      graphPanel.scopePanel.selectAll();
    } else if (actionCommand.equals("Unselect All")) {
      if (graphPanel.graphEditor != null) graphPanel.graphEditor.clearAll();
      graphPanel.scopePanel.unselectAll();
    } else if (actionCommand.equals("AutoScale X")) {
      graphPanel.autoscale(true, false);
    } else if (actionCommand.equals("AutoScale Y")) {
      graphPanel.autoscale(false, true);
    } else if (actionCommand.equals("AutoScale X-Y")) {
      graphPanel.autoscale(true, true);
    } else if (actionCommand.equals("Apply Scale All")) {
      graphPanel.scopePanel.graphFrame.getGraphContainer().applyScaleAll();
    } else if (actionCommand.equals("Save")) {
      graphPanel.scopePanel.graphFrame.writeFile();
    } else if (actionCommand.equals("Create")) {
      graphPanel.scopePanel.graphFrame.createFile();
    } else if (actionCommand.equals("Create NetCDF")) {
      graphPanel.scopePanel.graphFrame.saveFile();
    } else if (actionCommand.equals("toCDL")) {
      GraphFrame gf = graphPanel.scopePanel.graphFrame;
      // The CDL text is both saved through the frame and echoed to standard output.
      String cdl = gf.graphWindow.toCDL();
      gf.saveFile(cdl);
      System.out.println(cdl);
    } else if (actionCommand.equals("Print")) {
      // Passes the last print directory in and stores the returned one both in ElVis and under the
      // last_print preference. The flag is true only when the border is selected and the graph is
      // a DataTable.
      ElVis.printDirectory = graphPanel.scopePanel.graphFrame.printDialog(
          ElVis.printDirectory, graphPanel.getBorderSelected() &&
          graphPanel.getGraph() instanceof DataTable);
      ElVis.preferences.setProperty("last_print", ElVis.printDirectory.toString());
    } else if (actionCommand.equals("Copy")) {
      // Like the Select All branches, tests graphEditor for null.
      if (graphPanel.graphEditor != null) graphPanel.graphEditor.copyGraph(graphPanel);
    } else if (actionCommand.equals("Paste")) {
      // Pastes the editor's clipboard panel into this panel; nothing happens without an editor.
      if (graphPanel.graphEditor != null) graphPanel.paste(graphPanel.graphEditor.clipboardGP);
    } else if (actionCommand.equals("Start Monitor")) {
      graphPanel.graphIndexedMonitor.startMonitor();
    } else if (actionCommand.equals("Stop Monitor")) {
      graphPanel.graphIndexedMonitor.stopMonitor();
    } else if (actionCommand.equals("presAnimated")) {
      System.out.println("presAnimated");
      if (graphPanel.graph2d != null) {
        System.out.println("presAnimated2");
        // Unlike the other presentation branches, this one uses the two-argument setGraphType with
        // false.
        graphPanel.graph2d.setGraphType(2, false);
        // Each presentation branch records the same code it applied, matching the codes
        // createNewMenuItem checks, and does so only when graph2d exists.
        globalpres = 2;
      }
    } else if (actionCommand.equals("presFx")) {
      if (graphPanel.graph2d != null) {
        graphPanel.graph2d.setGraphType(1);
        globalpres = 1;
      }
    } else if (actionCommand.equals("presSurface")) {
      if (graphPanel.graph2d != null) {
        graphPanel.graph2d.setGraphType(4);
        globalpres = 4;
      }
    } else if (actionCommand.equals("presContour")) {
      if (graphPanel.graph2d != null) {
        graphPanel.graph2d.setGraphType(5);
        globalpres = 5;
      }
    } else if (actionCommand.equals("presColorMap")) {
      if (graphPanel.graph2d != null) {
        graphPanel.graph2d.setGraphType(12);
        globalpres = 12;
      }
    } else if (actionCommand.equals("animatedContour")) {
      if (graphPanel.graph3d != null) {
        try {
          // A failed conversion only prints its stack trace; globalpres is still set to 5 below.
          graphPanel.graph3d.to(Contour.class);
        } catch (Exception ue) {
          ue.printStackTrace();
        }
        globalpres = 5;
      }
    } else if (actionCommand.equals("animatedColorMap")) {
      if (graphPanel.graph3d != null) {
        try {
          graphPanel.graph3d.to(ColorMap.class);
        } catch (Exception ue) {
          ue.printStackTrace();
        }
        globalpres = 12;
      }
    } else if (actionCommand.equals("axisLinXLinY")) {
      if (graphPanel.getGraph() != null) {
        // Each of the four axis commands sets both the X and Y styles from the Fx constants.
        graphPanel.getGraph().setXScaleStyle(Fx.LINEAR);
        graphPanel.getGraph().setYScaleStyle(Fx.LINEAR);
      }
    } else if (actionCommand.equals("axisLinXLogY")) {
      if (graphPanel.getGraph() != null) {
        graphPanel.getGraph().setXScaleStyle(Fx.LINEAR);
        graphPanel.getGraph().setYScaleStyle(Fx.LOG);
      }
    } else if (actionCommand.equals("axisLogXLinY")) {
      if (graphPanel.getGraph() != null) {
        graphPanel.getGraph().setXScaleStyle(Fx.LOG);
        graphPanel.getGraph().setYScaleStyle(Fx.LINEAR);
      }
    } else if (actionCommand.equals("axisLogXLogY")) {
      if (graphPanel.getGraph() != null) {
        graphPanel.getGraph().setXScaleStyle(Fx.LOG);
        graphPanel.getGraph().setYScaleStyle(Fx.LOG);
      }
    } else if (actionCommand.equals("Save Image")) {
      ((Fxi)graphPanel.getGraph()).saveAsImage();
    }
    graphPanel.repaint();
  }
  
  /**
   * Shared by all instances; -1 until a presentation item is chosen, then the last applied code
   * (1, 2, 4, 5 or 12).
   */
  public static int globalpres = -1;
}
