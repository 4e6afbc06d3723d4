package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import stubs.Server;

/** The script editor of a console program against the servlet stand-in (stubs/src), started here on free ports. */
public class ScriptEditorPanelTest {

    @Test(timeout = 30000)
    public void loadAndDeleteWithNoScriptSelectedDoNothing() throws Exception {
        int[] ports = Server.start(Files.createTempDirectory("scripts").toFile(), new File("stubs/users"), 0, 0);
        final ScriptEditorPanel panel = PestFrameTest.onEdt(
                () -> new ScriptEditorPanel("rplot", "http://localhost:" + ports[0] + Server.SERVLET, "demo", "el_demo"));
        while (panel.scriptListModel.size() < 2 || !panel.scriptList.isEnabled())
            Thread.sleep(100);
        int scripts = panel.scriptListModel.size();
        SwingUtilities.invokeAndWait(() -> {
            panel.loadBtn.doClick();
            panel.deleteBtn.doClick();
        });
        assertEquals(scripts, panel.scriptListModel.size());
        assertFalse(panel.editor.isEnabled());
    }

    /** Save As of a read-only script under the name of a writable one asks first and adds no second entry. */
    @Test(timeout = 30000)
    public void saveAsOfAReadOnlyScriptOverAWritableOneAsksFirst() throws Exception {
        File root = Files.createTempDirectory("scripts").toFile();
        File mine = new File(root, "fgweb/scripts/rplot/el_demo/mine.rpl");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "TE NE".getBytes());
        int[] ports = Server.start(root, new File("stubs/users"), 0, 0);
        final ScriptEditorPanel panel = PestFrameTest.onEdt(
                () -> new ScriptEditorPanel("rplot", "http://localhost:" + ports[0] + Server.SERVLET, "demo", "el_demo"));
        while (panel.scriptListModel.size() < 3 || !panel.scriptList.isEnabled())
            Thread.sleep(100);
        int scripts = panel.scriptListModel.size();
        saveFirstScriptAs(panel, "mine");
        answer("Overwrite?", null, "OptionPane.yesButtonText");
        while (!new String(Files.readAllBytes(mine.toPath())).equals(panel.editor.getText()))
            Thread.sleep(100);
        assertEquals(scripts, panel.scriptListModel.size());
        // a script that Save As has just written is asked about in the same way
        saveFirstScriptAs(panel, "fresh");
        saveFirstScriptAs(panel, "fresh");
        answer("Overwrite?", null, "OptionPane.noButtonText");
        assertEquals(scripts + 1, panel.scriptListModel.size());
    }

    /** Loads the first script (a read-only one) and saves it as that name through the Save As dialog. */
    private static void saveFirstScriptAs(ScriptEditorPanel panel, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            panel.scriptList.setSelectedIndex(0);
            panel.loadBtn.doClick();
        });
        SwingUtilities.invokeLater(panel.saveAsBtn::doClick);
        answer("Input", name, "OptionPane.okButtonText");
    }

    /** Once the dialog with that title shows, types the text (if any) into its field and presses the button. */
    public static void answer(String title, String text, String buttonKey) throws Exception {
        JDialog dialog = null;
        while (dialog == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                    dialog = (JDialog) w;
        }
        final JDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : components(d)) {
                if (text != null && c instanceof JTextField)
                    ((JTextField) c).setText(text);
            }
            for (Component c : components(d)) {
                if (c instanceof JButton && ((JButton) c).getText().equals(UIManager.getString(buttonKey)))
                    ((JButton) c).doClick();
            }
        });
    }

    /** c and everything inside it */
    public static List<Component> components(Container c) {
        List<Component> all = new ArrayList<Component>();
        all.add(c);
        for (Component k : c.getComponents())
            all.addAll(k instanceof Container ? components((Container) k) : Arrays.asList(k));
        return all;
    }
}
