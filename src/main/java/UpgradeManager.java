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

/**
 * handles first launch programs, which include requesting memory,
 * setting the location of settings.props, and downloading the programcomponent
 * to a local explorable directory.
 */
public class UpgradeManager {
    public static boolean gofordownload=false;
    private static boolean downloadFailed=false;

    public static DownloadMonitor downloadmonitor=null;

    /**
     * checks whether the running java version is supported
     * @return false if the program will not work with this java
     */
    public static boolean willRun()
    {
        if (System.getProperty("java.version").startsWith("1.5")&&!System.getProperty("os.name").toLowerCase().contains("mac"))
        {
            //java 1.5
            //warn, it'll run, but it might not work well, and a recommendation to upgrade despite.
            JOptionPane.showMessageDialog(null,""+Launcher.programName+" will work with your java ("+System.getProperty("java.version")+"), but it is recommended to run with 1.6 or later.");
            
        }
        else if (System.getProperty("java.version").matches("1\\.[0-4](\\D.*)?")&&!System.getProperty("os.name").toLowerCase().contains("mac"))
        {
            //a version before 1.5: don't let it run
            JOptionPane.showMessageDialog(null,""+Launcher.programName+" will not work with your java ("+System.getProperty("java.version")+").  Please upgrade to 1.6");
            return false;
        }
        return true;
    }

    public static boolean isLatest() throws Exception
    {
        if (System.getProperty("forceRun")!=null&&!System.getProperty("forceRun").equals("")&&System.getProperty("forceRun").equals("true"))
            return true;
        String latestVersion="";

        URL url=new URL("http://updates.example/"+Launcher.programName+"/latest/latestversion.txt"); 
        BufferedReader y=new BufferedReader(new InputStreamReader(url.openStream()));
        String inputLine;

        // the last line containing a '.' is taken as the version
        while ((inputLine = y.readLine()) != null) 
            if (inputLine.contains("."))
                latestVersion=inputLine+"";
        y.close();
        System.out.println(latestVersion);
        if (((latestVersion.indexOf(".")==2)||(latestVersion.indexOf(".")==1))&&((latestVersion.lastIndexOf(".")==5)||(latestVersion.lastIndexOf(".")==4)||(latestVersion.lastIndexOf(".")==3)))
            return Fwr.version.contains(latestVersion);
        else//user's not connected to the internet, or the program's latestversion.txt can't be found:    So allow usage without upgrading!
        {
            JOptionPane.showMessageDialog(null,""+Launcher.programName+" indicates that you are not connected to the internet.\nVersion checking cannot occur.");
            return true;
        }
    }
    
   //once download is allowed, download the specified download_url onto the local machine at the specified local_path.
    public static void download(String download_url, String local_path) 
    {
        
        while (!gofordownload)
        {
            System.out.println("sleeping");
            try{Thread.sleep(1000);}
            catch(Exception e)
            {
                JOptionPane.showMessageDialog(null,"Interrupted!");
            }
        }
        
        downloadFailed=false;
        OutputStream fout=null;
        InputStream in = null;
        try 
        {
            URL url = new URL(download_url);
            new File(local_path).getAbsoluteFile().getParentFile().mkdirs(); // the program's folder may not exist yet
            fout=new BufferedOutputStream(new FileOutputStream(local_path));
            URLConnection conn = url.openConnection();
            in=conn.getInputStream();
            
            byte[] buf=new byte[1024];
            int nbytes=0;
            long total=0;
            while ((nbytes=in.read(buf))!=-1) 
            {
               fout.write(buf, 0, nbytes);
               total+=nbytes;
            }
            System.out.println(local_path+"\t"+total);
        }
        catch (Exception ex) 
        {
            downloadFailed=true;
            ex.printStackTrace();
        }
        finally 
        {
            try 
            {
                if (in!=null) 
                    in.close();
                if (fout!=null)
                    fout.close();
            } 
            catch (IOException ex) 
            {

            }
        }
        gofordownload=false; // the download monitor stops watching the file
    }
    //same as the other download method, but this method simply calculates the local path, by taking only the filename
    public static void download(String download_url) 
    {
        int n=download_url.lastIndexOf('/');
        if (n >= 0 && n < download_url.length()-1)
            download(download_url, download_url.substring(n+1));
        else
            System.err.println("Could not figure out local file name for " + download_url);
    }
    //starts the upgrade through the Launcher, or falls back to the old updater
    public static void newVersion() throws IOException
    {
        if ((System.getProperty("launcherPath")==null)||System.getProperty("launcherPath").equals(""))
        {
            int a=JOptionPane.showOptionDialog(null, "Could not determine your "+Launcher.programName+" Launcher path.\n"+
                    "Please use the Launcher, available at http://updates.example/fwr, to Launch "+Launcher.programName+"\n"+
                    "Press \"Old Updater\" to try to Upgrade without a Launcher (not gauranteed).\n"+
                    "Press \"Continue\" to use your current version of "+Launcher.programName+"","Upgrade "+Launcher.programName,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,new Object[]{"Old Updater","Continue"},null);
            if (a==1)
                return;
            newVersion_old();
        }
        else
        {
            //take launcherpath, run it like:    java -jar <launcherpath> -forceUpgrade
            Runtime.getRuntime().exec(new String[]{"java","-jar",System.getProperty("launcherPath"),"-forceUpgrade"});
            System.out.println("got here");
            System.exit(0);
        }
    }

    public static void newVersion_old() throws IOException
    {
        JOptionPane.showMessageDialog(null,"Your download will commence when you press Start on the next window.");
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run() 
            {
                downloadmonitor = new DownloadMonitor();
                downloadmonitor.progbardem.createAndShowGUI();
            }
        });

        //start download process
        download("http://updates.example/"+Launcher.programName+"/latest/"+Launcher.programName+".jar",System.getProperty("user.home")+System.getProperty("file.separator")+""+Launcher.programName+""+System.getProperty("file.separator")+""+Launcher.programName+".jar");
        if (downloadFailed)
        {
            JOptionPane.showMessageDialog(null,"The "+Launcher.programName+" download could not be completed.\nYour current version of "+Launcher.programName+" will be used.");
            downloadmonitor.progbardem.done();
            return;
        }
        JOptionPane.showMessageDialog(null, "Your new "+Launcher.programName+" installation is located in your "+Launcher.programName+" directory");
        downloadmonitor.progbardem.done();
        //ask for memory, and put that memory on the command line program..  then launch again

        boolean memFailed=true;
        while (memFailed)
        {
            memFailed=false;
            String memory=JOptionPane.showInputDialog(""+Launcher.programName+" requires at least 256m of memory to run,\nPlease specify the maximum amount of memory "+Launcher.programName+" can use:","512");

            try
            {Integer.parseInt(memory);}
            catch (Exception e)
            {
                memFailed=true;
                JOptionPane.showMessageDialog(null,"Invalid Memory Amount!");
            }
            String loc=System.getProperty("user.home")+System.getProperty("file.separator")+""+Launcher.programName+""+System.getProperty("file.separator")+""+Launcher.programName+".jar";
            String cmd="java -Xms128m -Xmx"+memory+"m -jar ";

            if (loc.trim().contains(" "))//contains spaces
                loc="\""+System.getProperty("user.home")+System.getProperty("file.separator")+""+Launcher.programName+""+System.getProperty("file.separator")+""+Launcher.programName+".jar\"";

            System.out.println(cmd+loc);
            Process p =Runtime.getRuntime().exec(cmd+loc);
            InputStream is = p.getInputStream();
            InputStreamReader ir=new InputStreamReader(is);
            BufferedReader br=new BufferedReader(ir);

            String output="", currentline;
            String erroroutput="";
            //echo the launched program's output until it reports settings.props
            while((null!=(currentline=br.readLine()))&&!currentline.contains("settings.props"))
            {
                System.out.println(currentline);
                output+=currentline+"\n";
            }
            output+=currentline+"\n";

            if (!output.contains("settings"))
                memFailed=true;

            try
            {
                p.waitFor();
            }
            catch (Exception e)
            {memFailed=true;}

            //if bad memory exit, ask if to try again
            if (memFailed)
            {
                int a=JOptionPane.showConfirmDialog(null,""+Launcher.programName+" has terminated unexpectedly!  \nThis could be due to an impossible memory value,\nor you killed/ended the program forcibly.\nWould you like to try launching it again?");
                if (0!=a)
                    memFailed=false;
            }        
        }
        System.out.println(""+Launcher.programName+" halt");
        System.exit(0);
    }

    //generic text saving: writes content to the file at location
    public static void saveGENERIC(String content, String location)
    {
            File toSaveFile = new File(location);

            try { toSaveFile.createNewFile(); } 
            catch (IOException e) {};

            String result = "";
            try
            {
                FileOutputStream fos = new FileOutputStream(toSaveFile);
                PrintStream ps = new PrintStream(fos);
                ps.println(content);
                ps.close();
            }
            catch (Exception e)
            {
                System.err.println("Error writing to file");
            }
    }
}
