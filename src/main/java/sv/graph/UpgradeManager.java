/*
 * Checks whether the running Java and the installed release are fit to use, and fetches and starts
 * a newer release when they are not. willRun inspects system properties, and isLatest compares a
 * version line read from a remote text file with the program's own version string. newVersion
 * hands the upgrade to a launcher jar when the launcherPath property names one; otherwise it
 * offers newVersion_old, which shows a progress window, downloads the jar into a folder under the
 * user's home, then runs it in a new JVM and exits. download blocks until other code sets the
 * shared gofordownload flag, and reports failure through downloadFailed.
 */
package sv.graph;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sv.service.Launcher;

public class UpgradeManager
{
        /** Returns true if machine capable of running */
        public static boolean willRun()
        {
                // On a 1.5 runtime, under any OS whose name lacks "mac", the user is only warned
                // and true is still returned.
                if (System.getProperty("java.version").startsWith("1.5") && !System.getProperty("os.name").toLowerCase().contains("mac"))
                {
                        JOptionPane.showMessageDialog(null, "ElVis will work with your java (" + System.getProperty("java.version") + "), but it is recommended to run with 1.6 or later.");
                }
                else if (System.getProperty("java.version").matches("1\\.[0-4](\\D.*)?") && !System.getProperty("os.name").toLowerCase().contains("mac"))
                {
                        // Reached for versions 1.0 to 1.4, optionally followed by a non-digit and
                        // anything: "1.4.2_19" matches, but "1.40" does not.
                        JOptionPane.showMessageDialog(null, "ElVis will not work with your java (" + System.getProperty("java.version") + ").  Please upgrade to 1.6");
                        return false;
                }
                // Every other version passes, as does every version on an OS whose name contains
                // "mac".
                return true;
        }

        public static boolean isLatest() throws Exception
        {
                // Running with the forceRun property set to exactly "true" skips the network check
                // entirely.
                if (System.getProperty("forceRun") != null && !System.getProperty("forceRun").equals("") && System.getProperty("forceRun").equals("true"))
                {
                        return true;
                }
                URL url;
                BufferedReader in;
                // If the host cannot be reached, openStream throws and the exception goes to the
                // caller; only a reply of the wrong shape is treated as being offline.
                url = new URL("http://updates.example/elvis/latest/latestversion.txt");
                in = new BufferedReader(new InputStreamReader(url.openStream()));
                String version = "";
                String inputLine;
                // keeps the last line that contains a period
                while ((inputLine = in.readLine()) != null)
                {
                        if (inputLine.contains("."))
                        {
                                version = inputLine + "";
                        }
                }
                in.close();
                System.out.println(version);
                // a version string not shaped like a release number means the check could not be done
                if (!((version.indexOf(".") == 2 || version.indexOf(".") == 1) && (version.lastIndexOf(".") == 5 || version.lastIndexOf(".") == 4 || version.lastIndexOf(".") == 3)))
                {
                        // The accepted shape puts the first period at index 1 or 2 and the last at
                        // 3, 4 or 5: "1.10.3" (1 and 4) passes, while "12.3" (last at 2) or an
                        // empty reply (-1) lands here, and the check counts as passed.
                        JOptionPane.showMessageDialog(null, "ElVis indicates that you are not connected to the internet.\nVersion checking cannot occur.");
                        return true;
                }
                // A substring test, not equality: a remote "1.2.3" also counts as latest when the
                // local string is "1.2.34".
                return ElVis.version.contains(version);
        }

        public static void download(String address, String localFileName)
        {
                // Busy-waits in one-second steps until the flag is true; an interrupt only shows a
                // dialog and the loop carries on.
                while (!gofordownload)
                {
                        System.out.println("sleeping");
                        try
                        {
                                Thread.sleep(1000);
                        }
                        catch (Exception e)
                        {
                                JOptionPane.showMessageDialog(null, "Interrupted!");
                        }
                }

                // Reset first so that a failure from an earlier call cannot make this download
                // look failed.
                downloadFailed = false;
                OutputStream out = null;
                URLConnection conn = null;
                InputStream in = null;
                try
                {
                        URL url = new URL(address);
                        new File(localFileName).getAbsoluteFile().getParentFile().mkdirs(); // the check runs before the settings folder is made
                        out = new BufferedOutputStream(new FileOutputStream(localFileName));
                        conn = url.openConnection();
                        in = conn.getInputStream();
                        // Copies in 1024-byte chunks; numWritten serves only the log line.
                        byte[] buffer = new byte[1024];
                        int numRead;
                        long numWritten = 0;
                        while ((numRead = in.read(buffer)) != -1)
                        {
                                out.write(buffer, 0, numRead);
                                numWritten += numRead;
                        }
                        System.out.println(localFileName + "\t" + numWritten);
                }
                catch (Exception exception)
                {
                        // The exception is not rethrown, and a partly written file may stay on
                        // disk; callers must read downloadFailed instead.
                        downloadFailed = true;
                        exception.printStackTrace();
                }
                finally
                {
                        try
                        {
                                if (in != null)
                                {
                                        in.close();
                                }
                                if (out != null)
                                {
                                        out.close();
                                }
                        }
                        catch (IOException ioe)
                        {
                        }
                }
                // Cleared on success and on failure alike, so any later call blocks again until
                // the flag is set.
                gofordownload = false; // the download monitor stops watching the file
        }

        public static void download(String address)
        {
                // The local name is the text after the last slash, resolved against the working
                // directory: an address ending in "/elvis.jar" saves to "elvis.jar". An address
                // without a slash, or one ending in a slash, is rejected with a message.
                int lastSlashIndex = address.lastIndexOf('/');
                if (lastSlashIndex >= 0 &&
                        lastSlashIndex < address.length() - 1)
                {
                        download(address, address.substring(lastSlashIndex + 1));
                }
                else
                {
                        System.err.println("Could not figure out local file name for " + address);
                }
        }
        /**
         * Handshake flag: download waits for it to become true and sets it back to false when it
         * finishes.
         */
        public static boolean gofordownload = false;
        /**
         * Written only by download and read by newVersion_old once download has returned.
         */
        private static boolean downloadFailed = false;

        public static void newVersion() throws IOException
        {
                if (System.getProperty("launcherPath") != null && !System.getProperty("launcherPath").equals(""))
                {
                        // The launcher jar is started with -forceUpgrade, and this JVM exits
                        // without waiting for it.
                        Runtime.getRuntime().exec(new String[] { "java", "-jar", System.getProperty("launcherPath"), "-forceUpgrade" });
                        System.out.println("got here");
                        System.exit(0);
                }
                else
                {
                        int choice = JOptionPane.showOptionDialog(null,
                                "Could not determine your " + Launcher.programName + " Launcher path.\n" +
                                "Please use the Launcher, available at http://updates.example/elvis, to Launch " + Launcher.programName + "\n" +
                                "Press \"Old Updater\" to try to Upgrade without a Launcher (not gauranteed).\n" +
                                "Press \"Continue\" to use your current version of ElVis",
                                "Upgrade " + Launcher.programName,
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                new Object[]
                                {
                                        "Old Updater", "Continue"
                                },
                                null);
                        // Index 0 is "Old Updater" and 1 is "Continue"; closing the dialog returns
                        // -1, which also takes the old updater path.
                        if (choice == 1)
                        {
                                return;
                        }
                        else
                        {
                                newVersion_old();
                        }
                }
        }
        public static DownloadMonitor downloadmonitor = null;

        public static void newVersion_old() throws IOException
        {
                JOptionPane.showMessageDialog(null, "Your download will commence when you press Start on the next window.");
                // The progress window is built on the event thread, while the download below runs
                // on the calling thread.
                SwingUtilities.invokeLater(new Runnable()
                {

                        public void run()
                        {
                                downloadmonitor = new DownloadMonitor();
                                downloadmonitor.progbardem.createAndShowGUI();
                        }
                });
                // The jar is saved to Elvis/elvis.jar under the user's home; the same path is
                // built again below for the launch.
                download("http://updates.example/elvis/latest/elvis.jar",
                        System.getProperty("user.home") + System.getProperty("file.separator") + "Elvis" + System.getProperty("file.separator") + "elvis.jar");
                if (downloadFailed)
                {
                        JOptionPane.showMessageDialog(null, "The ElVis download could not be completed.\nYour current version of ElVis will be used.");
                        downloadmonitor.progbardem.done();
                        return;
                }


                JOptionPane.showMessageDialog(null, "Your new ElVis installation is located in your Elvis directory");
                downloadmonitor.progbardem.done();
                //launch jar and kill this jar
                boolean tryagain = true;
                // Relaunches until the started process prints the expected settings line and exits
                // normally, or until the user declines to retry.
                while (tryagain)
                {
                        tryagain = false;
                        String inputValue = JOptionPane.showInputDialog("Elvis requires at least 256m of memory to run,\n"
                                + "Please specify the maximum amount of memory ElVis can use:", "512");
                        try
                        {
                                // Parsed only to validate the answer; the number itself is not
                                // kept.
                                Integer.parseInt(inputValue);
                        }
                        catch (Exception e)
                        {
                                tryagain = true;
                                JOptionPane.showMessageDialog(null, "Invalid Memory Amount!");
                        }

                        String execString;
                        String jarfile = System.getProperty("user.home") + System.getProperty("file.separator") + "Elvis" + System.getProperty("file.separator") + "elvis.jar";

                        String javaVM = "java -Xms128m -Xmx" + inputValue + "m -jar ";
                        // The jar path is wrapped in quotes when it contains a space.
                        if (jarfile.trim().contains(" "))
                                jarfile = "\"" + System.getProperty("user.home") + System.getProperty("file.separator") + "Elvis" + System.getProperty("file.separator") + "elvis.jar" + "\"";

                        execString = javaVM + jarfile;
                        System.out.println(execString);

                        Process proc = Runtime.getRuntime().exec(execString);
                        InputStream processOutputStream = proc.getInputStream();
                        InputStreamReader processOutputStreamReader = new InputStreamReader(processOutputStream);
                        BufferedReader buffer = new BufferedReader(processOutputStreamReader);
                        String memstring = "";
                        String line = "";
                        String filler = "";
                        // Echoes the child's standard output until a line containing
                        // "settings.props" appears or the stream ends.
                        while (((filler = buffer.readLine()) != null) && !filler.contains("settings.props"))
                        {
                                System.out.println(filler);
                                memstring += filler + "\n";
                        }
                        // If no line mentioning "settings" was seen, the launch counts as failed.
                        if (!(memstring + filler + "\n").contains("settings"))
                                tryagain = true;
                        try
                        {
                                // Blocks until the child exits; its exit code is ignored.
                                int value = proc.waitFor();
                        }
                        catch (Exception e)
                        {
                                tryagain = true;
                        }

                        if (tryagain)
                        {
                                // A return of 0 means Yes; any other answer, including closing the
                                // dialog, ends the loop.
                                if (0 != JOptionPane.showConfirmDialog(null, "ElVis has terminated unexpectedly!  \nThis could be due to an impossible memory value,\nor you killed/ended the program forcibly."
                                        + "\nWould you like to try launching it again?"))
                                        tryagain = false;
                        }
                }
                System.out.println("ElVis halt");
                // Reached once the child has finished or the user gave up, so this JVM ends after
                // the new one.
                System.exit(0);
        }

        /**
         * Writes the string followed by a line separator to the given path; errors are only
         * printed, never thrown.
         */
        public static void saveGENERIC(String s, String fullpath)
        {
                File file = new File(fullpath);
                try
                {
                        // The result is ignored, since opening the stream below creates or
                        // truncates the file anyway.
                        file.createNewFile();
                }
                catch (IOException e)
                {
                }

                FileOutputStream fos = null;
                try
                {

                        fos = new FileOutputStream(file);
                        PrintStream ps = new PrintStream(fos);
                        ps.println(s);

                        ps.close();
                }
                catch (Exception e)
                {
                        System.err.println("Error writing to file");
                }
        }
}
