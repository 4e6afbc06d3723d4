package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ScriptOps;
import stubs.Server;

/** The console frame (GraphFrame around CLPanel) against the servlet stand-in (stubs/src), started here on free ports. */
public class ConsoleStandInTest {

    static String servlet;
    static JFrameManager frameManager;

    @BeforeClass
    public static void startStandIn() throws Exception {
        int[] ports = Server.start(Files.createTempDirectory("standin").toFile(), new File("stubs/users"), 0, 0);
        servlet = "http://localhost:" + ports[0] + Server.SERVLET;
        frameManager = new JFrameManager(new JDesktopPane());
    }

    /** The console's HTML once it holds the text and the frame has its collector (10 s at most). */
    static String waitFor(GraphFrame gf, String html) throws InterruptedException {
        for (int i = 0; i < 100 && !(gf.clPanel.getConsoleText().contains(html) && gf.collector); i++)
            Thread.sleep(100);
        return gf.clPanel.getConsoleText();
    }

    /** rplot's banner (bold in a terminal sequence) and main prompt, then a typed run ID and the program's answer. */
    @Test
    public void rplotShowsItsPromptAndTheEchoOfATypedLine() throws Exception {
        GraphFrame gf = new GraphFrame("rplot", servlet, "localhost", "demo", "el_demo", frameManager);
        CLPanel cl = gf.clPanel;
        String text = waitFor(gf, CLPanel.RPLOT_MAIN_PROMPT);
        assertTrue(text, text.contains(CLPanel.RPLOT_MAIN_PROMPT) && text.matches("(?s).*<b>\\s*RPLOT\\s*</b>.*"));
        cl.enterText("37065A01", true);
        text = waitFor(gf, "*RPLOT*&#160;SIGNALS:");
        int echo = text.indexOf("37065A01"), open = text.indexOf("RUN&#160;37065A01&#160;OPEN");
        assertTrue(text, echo >= 0 && open > echo && text.lastIndexOf("*RPLOT*&#160;SIGNALS:") > open);
        // a command that cannot reach the servlet ends the wait for its reply
        cl.servlet = "http://localhost:1" + Server.SERVLET;
        Thread typed = new Thread(() -> cl.enterText("TE", true));
        typed.start();
        typed.join(10000);
        assertFalse(typed.isAlive());
    }

    /** A reply of the transp console with a netCDFEvent:: line fires one NetCDFEvent with that file's URL. */
    @Test
    public void aNetCDFEventLineFiresOneEventWithItsURL() throws Exception {
        GraphFrame gf = new GraphFrame("transp", servlet, "localhost", "demo", "el_demo", frameManager);
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        gf.addNetCDFEventListener(e -> urls.add(e.getURL()));
        waitFor(gf, "&gt;&gt;&gt;");
        gf.clPanel.enterText("ms.setup(120200); ms.plotFile(\"/p/fgweb/w3_html/transp/tr_demo/setup1D.cdf\")", true);
        for (int i = 0; i < 50 && urls.isEmpty(); i++)
            Thread.sleep(100);
        Thread.sleep(500);
        assertEquals(Collections.singletonList("http://w3.lab.example/fgweb/w3_html/transp/tr_demo/setup1D.cdf"), urls);
    }

    /** Run of a script whose first line is blank, so no prompt, asks whether to run it anyway. */
    @Test(timeout = 30000)
    public void runOfAScriptThatBeginsWithABlankLineAsksFirst() throws Exception {
        File script = ScriptOps.file("/p/fgweb/scripts/rplot/el_demo/blank.rpl");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "\nTE NE".getBytes());
        GraphFrame gf = new GraphFrame("rplot", servlet, "localhost", "demo", "el_demo", frameManager);
        waitFor(gf, CLPanel.RPLOT_MAIN_PROMPT);
        JList<?> list = null;
        JButton run = null;
        for (Component c : sv.service.ScriptEditorPanelTest.components(gf.clPanel.editorPanel)) {
            if (c instanceof JList) list = (JList<?>) c;
            if (c instanceof JButton && ((JButton) c).getText().equals("Run")) run = (JButton) c;
        }
        while (list.getModel().getSize() < 4 || !list.isEnabled())
            Thread.sleep(100);
        final JList<?> scripts = list;
        final JButton runButton = run;
        SwingUtilities.invokeAndWait(() -> {
            scripts.setSelectedIndex(scripts.getModel().getSize() - 1);
            runButton.doClick();
        });
        sv.service.ScriptEditorPanelTest.answer("Invalid Script", null, "OptionPane.noButtonText");
    }
}
