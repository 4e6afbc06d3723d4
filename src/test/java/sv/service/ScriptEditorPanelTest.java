package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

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
}
