package sv.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Message bar shown over a GraphFrame while a long job (saving, plotting a netCDF variable)
 * runs: a line of text above a busy bar, without a title bar. It may be driven from worker
 * threads; the Swing work is then queued on the event thread in call order.
 */
public class ProgressFrame extends JInternalFrame {
    private static final long serialVersionUID = -6917436264380213925L;

    private GraphFrame owner;
    private JLabel message = new JLabel(" ");

    public ProgressFrame(GraphFrame owner) {
        this.owner = owner;
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        getContentPane().setLayout(new BorderLayout(4, 4));
        getContentPane().add(message, BorderLayout.NORTH);
        getContentPane().add(bar, BorderLayout.CENTER);
        ((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        // Dropping the north pane removes the title bar. Other look and feels keep theirs.
        if (getUI() instanceof BasicInternalFrameUI)
            ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        setSize(new Dimension(320, 64));
    }

    /**
     * This is queued like setVisible, so text and showing keep the order of the calls.
     */
    public void setText(final String text) {
        run(new Runnable() {
            public void run() {
                message.setText(text);
            }
        });
    }

    /**
     * Showing puts the bar on the owner's desktop, centred over the owner; an owner that is not on
     * a desktop shows nothing.
     */
    public void setVisible(final boolean b) {
        run(new Runnable() {
            public void run() {
                if (b) {
                    JDesktopPane desktop = owner.getDesktopPane();
                    if (desktop == null)
                        return;
                    // The bar is added only when it is not already on this desktop, so repeated
                    // shows do not re-add it.
                    if (getParent() != desktop)
                        desktop.add(ProgressFrame.this, JLayeredPane.POPUP_LAYER);
                    // This centres the bar over the owner. For example, an owner 800 px wide gives
                    // a 320 px bar an offset of 240.
                    setLocation(owner.getX() + (owner.getWidth() - getWidth()) / 2,
                            owner.getY() + (owner.getHeight() - getHeight()) / 2);
                    ProgressFrame.super.setVisible(true);
                    moveToFront();
                }
                else {
                    // showing selected the bar; a hidden bar left selected would be deselected on the
                    // next frame activation, and that cancels any popup menu then open
                    try { setSelected(false); } catch (java.beans.PropertyVetoException e) { }
                    ProgressFrame.super.setVisible(false);
                    if (getParent() != null) {
                        // The bar's area is repainted before removal so the desktop clears where
                        // it was.
                        getParent().repaint(getX(), getY(), getWidth(), getHeight());
                        getParent().remove(ProgressFrame.this);
                    }
                }
            }
        });
    }

    /**
     * On the event thread this runs at once. Elsewhere it is queued without waiting, which keeps
     * the order of calls from one thread.
     */
    private static void run(Runnable r) {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
