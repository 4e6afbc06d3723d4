/*
 * Extends the Swing HTML document so that parsing a page watches for an applet whose code
 * attribute names the ElVis class and collects its netCDFMonitor parameter. Each reader returned
 * by getReader first copies the loaded URL into the document base. It then registers one
 * AppletTagAction for both APPLET and PARAM tags. When a matching applet tag closes and a monitor
 * value was found, the action tells the attached URLBrowser to navigate to that value. For that to
 * happen, setBrowser must be called before parsing.
 */
package sv.graph.browser;

import java.net.URL;

import javax.swing.text.AbstractDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * This class reads the HTML document read by the hypertext viewer, so it identifies
 * ELVis pages that are linked to a netCDF data set (and the applet)
 *
 */
public class ElvisHTMLDocument extends HTMLDocument {
    private static final long serialVersionUID = 7086335249884459485L;
    /**
     * Receives the monitor URL; while it is null, ElVis pages are parsed without any navigation.
     */
    protected URLBrowser browserInstance = null;

    /**
     * Parser class that reads and identifies ELVis applet pages.
     *
     */
    public class ElvisHTMLReader extends HTMLReader {
        /**
         * Tag action that monitors ELVis applet tags
         *
         */
        public class AppletTagAction extends HTMLReader.TagAction {
            public static final String ELVIS_APPLET_CODE = "sv/graph/ElVis.class";
            public static final String NETCDFMONITOR = "netCDFMonitor";
            /**
             * Value of the netCDFMonitor param seen inside the current ElVis applet, or null if
             * none has been seen yet.
             */
            protected String netCDFMonitor = null;
            /**
             * True between the opening and closing tag of an applet whose code matches
             * ELVIS_APPLET_CODE.
             */
            protected boolean inElvisApplet = false;

            /**
             * only public constructor for this class
             */
            public AppletTagAction() {
                super();
            }

            @Override
            public void start( HTML.Tag tag, MutableAttributeSet attrSet ) {
                // Only an exact, case-sensitive code match sets the flag, so params of other
                // applets are ignored.
                if (tag.equals(HTML.Tag.APPLET )) {
                    if (attrSet.isDefined(HTML.Attribute.CODE)) {
                        if (((String)attrSet.getAttribute(HTML.Attribute.CODE)).equals(ELVIS_APPLET_CODE)) {
                            inElvisApplet = true;
                        }
                    }
                } else if (inElvisApplet && tag.equals(HTML.Tag.PARAM)) {
                    // If several params carry this name, the last one that has a value wins.
                    if (attrSet.isDefined(HTML.Attribute.NAME) && ((String)attrSet.getAttribute(HTML.Attribute.NAME)).equals(NETCDFMONITOR)) {
                        if (attrSet.isDefined(HTML.Attribute.VALUE)) {
                            netCDFMonitor = (String)attrSet.getAttribute(HTML.Attribute.VALUE);
                        }
                    }
                }
            }

            @Override
            public void end( HTML.Tag tag ) {
                if (tag.equals(HTML.Tag.APPLET)) {
                    // All three conditions must hold; for example, an ElVis applet with no monitor
                    // param causes no navigation.
                    if (inElvisApplet && netCDFMonitor != null && browserInstance != null) {
                        browserInstance.setPage(netCDFMonitor);
                    }
                    // State is cleared on every closing APPLET tag, so a value never carries over
                    // into the next applet.
                    inElvisApplet=false;
                    netCDFMonitor=null;
                }
            }
        };

        /**
         * Initialize the tag actions defined by this parser
         */
        protected void init() {
            AppletTagAction tagAction = new AppletTagAction();
            // One shared instance handles both tags, so the flag set at the applet tag is visible
            // when its params arrive.
            registerTag(HTML.Tag.APPLET, tagAction);
            registerTag(HTML.Tag.PARAM, tagAction);
        }

        /**
         * Constructor for low-level HTML reader
         */
        public ElvisHTMLReader( int pos ) {
            super( pos );
            init();
        }

        /**
         * Constructor for low-level HTML reader
         */
        public ElvisHTMLReader( int offsetDepth, int blockDepth, int translatedTagDepth, HTML.Tag defaultNonTranslatedTag ) {
            super( offsetDepth, blockDepth, translatedTagDepth, defaultNonTranslatedTag );
            init();
        }
    };

    /**
     * Default constructor
     */
    public ElvisHTMLDocument() {
        super();
    }

    /**
     * Constructor for asynchronous HTML handler
     */
    public ElvisHTMLDocument( AbstractDocument.Content doc, StyleSheet styles ) {
        super( doc, styles );
    }

    /**
     * Constructor for asynchronous HTML handler
     */
    public ElvisHTMLDocument( StyleSheet styles ) {
        super( styles );
    }

    public HTMLEditorKit.ParserCallback getReader( int pos ) {
        // The base is set before the reader is built, so relative links resolve against the URL
        // that was loaded.
        setBase();
        return new ElvisHTMLReader( pos );
    }

    public HTMLEditorKit.ParserCallback getReader( int offsetDepth, int blockDepth, int translatedTagDepth, HTML.Tag defaultTranslatedTag ) {
        setBase();
        return new ElvisHTMLReader(offsetDepth, blockDepth, translatedTagDepth, defaultTranslatedTag);
    }

    private void setBase() {
        // StreamDescriptionProperty holds the URL of the loaded page; any other value leaves the
        // base unchanged.
        Object base = getProperty(StreamDescriptionProperty);
        if (base instanceof URL) {
            setBase((URL)base);
        }
    }

    public void setBrowser( URLBrowser browserInstance ) {
        this.browserInstance = browserInstance;
    }
}
