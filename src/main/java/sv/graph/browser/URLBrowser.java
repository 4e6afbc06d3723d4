/*
 * Internal frame that shows pages in a read-only editor pane, with back, forward and reload
 * buttons and a NavigationBox as the address field. Each navigation, whether from setPage, a
 * clicked link or the box itself, goes through the box's model. The resulting selection event
 * calls browse, which either hands a hooked URL to the BrowserHook or loads it into the pane. A
 * static block makes HTML content use ElvisHTMLEditorKit, and propertyChange hands this frame to
 * each new kit, so that parsed ElVis applet pages can redirect the frame through setPage.
 */
package sv.graph.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

import sv.graph.Preferences;

/**
 * This is NOT a full-fledged Web Browser.
 * 
 * The browser is 'HTML-viewer-kit' aware: pages recognized by the BrowserHook
 * are handed over to the hook instead of being displayed.
 *
 */
public class URLBrowser extends JInternalFrame implements HyperlinkListener, ItemListener, PropertyChangeListener {
	private static final long serialVersionUID = -4660479239095479943L;
	public boolean disposeAfterLoading = true;
	public String last_nav;
	private NavigationBox navBox;
	private JButton backButton = new JButton("Back");
	private JButton forwardButton = new JButton("Forward");
	private JButton reloadButton = new JButton("Reload");
	private JLabel label;
	private final JEditorPane jep = new JEditorPane();
	protected Preferences prefs = null;
	protected String prefix = null;
	protected BrowserHook hook = null;
	
	static {
		// The registration is static and applies to JEditorPanes that use the default registry
		// from then on, not only to this frame.
		JEditorPane.registerEditorKitForContentType(new HTMLEditorKit().getContentType(), ElvisHTMLEditorKit.class.getName());
	}
	
	/**
	 * Navigates to the new URL.
	 * 
	 * @param url URL to browse to
	 */
	protected void browse( String url ) {
		try {
			if (hook != null && hook.isHooked(url)) {
				hook.hook(url, this);
			} else {
				((AbstractDocument) jep.getDocument()).setAsynchronousLoadPriority(-1);
				jep.setPage(url);
			}
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, "Failed to connect to "+url, "Failed to connect", JOptionPane.ERROR_MESSAGE);
			// The failed URL was already recorded by the navigation box, so it is taken out of the
			// history and page list again.
			navBox.removeCurrentPage();
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(this, "Unknown host for "+url, "Unknown host", JOptionPane.ERROR_MESSAGE);
			navBox.removeCurrentPage();
		} catch (Exception e) {
			// Other failures are only logged, and the URL stays in the history.
			System.out.println("setPage - url = "+url);
			System.err.println(e);
		}
	}

	public URLBrowser(String url, BrowserHook hook) {
		super("Load URL", true, true, true, true);
		
		this.hook = hook;
		jep.addPropertyChangeListener(this);
		jep.setEditable(false);
	        JScrollPane scrollPane= new JScrollPane( jep );
	        label = new JLabel("<html><b>URL:</b> " + url);
	        
	        navBox = new NavigationBox(7, hook);
	        navBox.addItemListener(this);
	        // The item listener is already attached, so this first selection loads the page
	        // through itemStateChanged.
	        setPage(url);
	        
	        forwardButton.setToolTipText("Go to next page");
	        forwardButton.setAction(navBox.getForwardAction());
	        // Stays disabled until itemStateChanged finds that a step is possible.
	        forwardButton.setEnabled(false);
	        backButton.setToolTipText("Go to previous page");
	        backButton.setAction(navBox.getBackwardAction());
	        backButton.setEnabled(false);
	        reloadButton.setActionCommand("reload");
	        reloadButton.setToolTipText("Reload this page");
	        reloadButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Reloads the newest history entry without touching the model, since browse adds
				// nothing to the history.
				browse( (String)navBox.getSelectedItem() );
			}
	        
	        });
	
	        JToolBar navBar = new JToolBar();
	        navBar.add(backButton);
	        navBar.add(forwardButton);
	        navBar.add(reloadButton);
	        navBar.add(new JLabel("   URL: "));
	        navBar.add(navBox);
	        
	        jep.addHyperlinkListener(this);
	
	        JPanel jPanel = new JPanel();
	        jPanel.setLayout(new BorderLayout());
	        jPanel.setPreferredSize(new Dimension(400, 100));
	        jPanel.add(navBar,"North");
	        jPanel.add(scrollPane,"Center");
	        jPanel.add(label, "South");
	        this.getContentPane().add(jPanel);
	}

	public String getURL() {
		return (String)navBox.getSelectedItem();
	}
	
	public void setPage( String anURL ) {
		navBox.setSelectedItem(anURL);
	}
	
	public void setPreferences(Preferences prefs, String prefix) {
		this.prefs = prefs;
		this.prefix = prefix;
		navBox.setPreferences(prefs, prefix);
	}

	/**
	 * Called when an URL is selected
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			browse((String)e.getItem());
			
			// Button states are refreshed only here, after each selection.
			forwardButton.setEnabled( navBox.canMoveForward() );
			backButton.setEnabled( navBox.canMoveBackward() );
		}
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e){
		if (e == null) { return ; }
		if (e.getURL() != null) {
			String url = e.getURL().toString();
			// Every event with a URL, including merely entering a link, updates the label; only
			// activation navigates.
			label.setText("<html><b>URL:</b> " + url);
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Links to the archive.example host are rewritten to mirror.example before
				// navigating.
				if( url.startsWith("http://archive.example") ) url = url.replace("http://archive.example", "http://mirror.example");
				setPage(url);
			}
		}
	}
	
	public void propertyChange( PropertyChangeEvent evt ) {
		if (evt.getPropertyName().equals("editorKit")) {
			EditorKit newKit = (EditorKit)evt.getNewValue();
			// Documents the kit creates from then on carry this frame, which lets
			// ElvisHTMLDocument redirect to a monitor URL.
			if (newKit instanceof ElvisHTMLEditorKit) {
				((ElvisHTMLEditorKit)newKit).setBrowser(this);
			}
		}
	}
}
