package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Menu bar button that resizes every graph of the selected window. The farther right of the
 * centre the button is clicked, the more the graphs grow; left of the centre they shrink.
 */
public class NButton extends JButton {
    private static final long serialVersionUID = 3411290871535519312L;

    private JFrameManager frameManager;

    public NButton(String label) {
        super(label);
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // A release outside the button is ignored, so dragging off the button cancels the
                // resize.
                if (contains(e.getX(), e.getY()))
                    resize(e.getX());
            }
        });
    }

    public void setFrameManager(JFrameManager frameManager) {
        this.frameManager = frameManager;
    }

    /**
     * Maps the click position to v in [-1,1] (-1 at the left edge, 0 in the middle, 1 at the right
     * edge) and hands it to ScopePanel.sizeGraphs, which turns it into a factor from 0.5 to 2.
     */
    private void resize(int x) {
        double half = getWidth() / 2.0;
        // For a button 200 pixels wide, half is 100, so a release at x 150 gives v 0.5 and one at
        // x 0 gives -1.
        double v = (x - half) / half;
        GraphFrame gf = frameManager.getSelected();
        // Console frames have no graphs to size.
        if (gf == null || gf.scopePanel == null)
            return;
        // v is clamped to [-1,1] whatever the width and position gave.
        gf.scopePanel.sizeGraphs(Math.max(-1.0, Math.min(1.0, v)));
    }
}
