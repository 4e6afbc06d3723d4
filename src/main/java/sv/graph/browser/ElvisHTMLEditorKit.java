/*
 * Supplies ElvisHTMLDocument as the default document, so pages get the applet-detecting reader and
 * a link back to the browser.
 */
package sv.graph.browser;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Alter HTML Editor kit to load an ELVis HTML document (with its custom HTMLReader)
 *
 */
public class ElvisHTMLEditorKit extends HTMLEditorKit {
    private static final long serialVersionUID = 4920868180867276292L;
    protected URLBrowser browserInstance=null;

    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        // A new sheet that includes the kit's sheet, so rules added to one document do not alter
        // the kit's own.
        StyleSheet ss = new StyleSheet();

        ss.addStyleSheet(styles);

        ElvisHTMLDocument doc = new ElvisHTMLDocument(ss);
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        // Copies the browser set at this moment; a later setBrowser does not reach documents that
        // already exist.
        doc.setBrowser(browserInstance);
        return doc;
    }

    public void setBrowser( URLBrowser browserInstance ) {
        this.browserInstance = browserInstance;
    }
}
