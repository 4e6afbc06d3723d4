/*
 * Builds the menu bar with File, Window and Help menus and registers the one Fwr instance as the
 * listener of every item. Fwr therefore receives every menu action and must tell them apart. A
 * JMenuItem's default action command is its label text, so renaming an item changes what Fwr
 * receives.
 */
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FMenuBar extends JMenuBar {

    Fwr fwr;

    public FMenuBar(Fwr fwr) {
        JMenu fileMenu, windowMenu, helpMenu;
        JMenuItem menuItem;
        this.fwr = fwr;

        //Create the menus.
        fileMenu = new JMenu("File");
        windowMenu = new JMenu("Window");
        helpMenu = new JMenu("Help");
        // Menus appear left to right in the order they are added.
        add(fileMenu);
        add(windowMenu);
        add(helpMenu);

        //File > Save Run, Load Graph, Exit
        menuItem = new JMenuItem("Save Run");
        menuItem.addActionListener(fwr);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Load Graph");
        menuItem.addActionListener(fwr);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Exit");
        menuItem.addActionListener(fwr);
        fileMenu.add(menuItem);

        //Window > Fluctuation, Plasma, Set Up, Transmitter, Run History, Credential
        JMenuItem profMenuItem = new JMenuItem("Plasma");
        profMenuItem.addActionListener(fwr);
        JMenuItem txMenuItem = new JMenuItem("Transmitter");
        txMenuItem.addActionListener(fwr);
        JMenuItem fluctMenuItem = new JMenuItem("Fluctuation");
        fluctMenuItem.addActionListener(fwr);
        JMenuItem setUpMenuItem = new JMenuItem("Set Up");
        setUpMenuItem.addActionListener(fwr);
        JMenuItem historyMenuItem = new JMenuItem("Run History");
        historyMenuItem.addActionListener(fwr);
        JMenuItem credMenuItem = new JMenuItem("Credential");
        credMenuItem.addActionListener(fwr);

        windowMenu.add(fluctMenuItem);
        windowMenu.add(profMenuItem);
        windowMenu.add(setUpMenuItem);
        windowMenu.add(txMenuItem);
        windowMenu.add(historyMenuItem);
        windowMenu.add(credMenuItem);

	//Help > About
        JMenuItem aboutMenuItem = new JMenuItem("About");
        // About is handled by the same Fwr listener as the File and Window items.
        aboutMenuItem.addActionListener(fwr);
        helpMenu.add(aboutMenuItem);


    }

}
