package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Press-and-hold "QuickLook" button: while it is held down the selected window fills the
 * desktop, and on release it returns to its former size and place.
 */
public class PButton extends JButton {
    private static final long serialVersionUID = -2230451961718467316L;

    private JFrameManager frameManager;
    private GraphFrame enlarged;

    public PButton(String label) {
        super(label);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // setFrameManager must have been called before the first press.
                GraphFrame gf = frameManager.getSelected();
                // Console frames have no ScopePanel to enlarge.
                if (gf == null || gf.scopePanel == null)
                    return;
                // The frame is kept so the release restores this frame and no other.
                enlarged = gf;
                // The panel is fitted first so fillGraphs lays the graphs out in the enlarged
                // size.
                gf.scopePanel.maximumFit();
                gf.fillGraphs();
                gf.moveToFront();
            }

            public void mouseReleased(MouseEvent e) {
                // Restores the frame that was enlarged, even if another one got selected meanwhile.
                if (enlarged == null)
                    return;
                enlarged.scopePanel.restore();
                enlarged.fillGraphs();
                // Cleared so a release without a matching press does nothing.
                enlarged = null;
            }
        });
    }

    public void setFrameManager(JFrameManager frameManager) {
        this.frameManager = frameManager;
    }
}
