/*
 * Fetches a driver file's text from a servlet as a DataExchange, then walks its lines and copies
 * each section's values into the shared Fwr model and its frames. The constructor drives
 * everything. readLine hands out the lines one at a time, and on the first line it decides whether
 * the file carries section headings and reads the scale settings from that heading line. With
 * headings, a "%" line is matched and the line after it holds the data; without them, the count
 * field says which section the current line belongs to. Sections must arrive in order, because
 * later sections use values set by earlier ones, such as leftSide and the plasma region bounds.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import sv.graph.DataExchange;

public class FwrLoad {

   BufferedReader in = null;
   /**
    * Replaced by the servlet's reply; if the request throws, the object built in the constructor
    * is kept.
    */
   DataExchange dataExchange;
   Fwr fwr;
   /**
    * Index into dataExchange.textV of the next line readLine will return.
    */
   int nLines;
   /**
    * Stays true unless the first line read lacks the user interface heading; every branch test in
    * the constructor depends on it.
    */
   private boolean uiFile;
   /**
    * Number of the next expected section, from 1 for the run index range up to 12 for the receive
    * antenna geometry; only files without headings are parsed by it.
    */
   private int count;
   /**
    * Set by setSolutionFile for each frequency row, so it holds the name built from the last row
    * read.
    */
   public String solutionFile;
   
   public FwrLoad(Fwr fwr) {
      nLines = 0;
      dataExchange = new DataExchange();
      uiFile = true;
      count = 1;
      
      // The second element receives the plasma region's right edge below; the first is read as the
      // paraxial region's left bound when the vacuum is not on the left side.
      fwr.rrMinMax = new double[2];
      this.fwr = fwr;
      
      // The query names the driver file twice, as directory and as file with the .fwr suffix, and
      // adds the user name.
      String urlString = Fwr.fwrServlet+"?load-fwr="+ Fwr.driverFile+"/"+ Fwr.driverFile+".fwr&username="+ Fwr.username+"&lines=0";
      URL aURL;
      URLConnection urlConnection;
      DataInputStream dataInput;
      try {
         aURL = new URL(urlString);
         urlConnection = aURL.openConnection();
         System.out.println("urlConnection = "+urlConnection);
         dataInput = new DataInputStream(urlConnection.getInputStream());
         // readSerial returns the exchange whose textV holds the file's lines.
         dataExchange = dataExchange.readSerial(dataInput);
      }
      catch (Exception e) {
         System.err.println("Could not communicate with servlet");
         System.err.println(e);
      }
      
      String inputLine;
      boolean leftSide = true;

      // Files not written by the user interface have no section headers,
      // so sections are recognised by their position (count) instead.
      while (true) {
         // The first call also sets uiFile, so every test below already sees the right mode.
         inputLine = readLine();

         if (inputLine == null) break;

         // In a file without headings the first data line is the run index pair; a user interface
         // file has it on the line after the heading. Tokens "3 7" set runIndex to 3 and runIndex2
         // to 7.
         if (inputLine.endsWith("% Run index range") || (count==1 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String runIndexStr = st.nextToken();
            Fwr.runIndex = new Integer(runIndexStr);
            runIndexStr = st.nextToken();
            Fwr.runIndex2 = new Integer(runIndexStr);
            Fwr.setUpFrame.load(fwr);
            count++;
            continue;
         }

         if (inputLine.equals("% Equilibrium cdf file") || (count==2 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            // Two kinds of server path are rewritten as web addresses before resetModel: one fixed
            // file maps to a fixed address, and any other path has its first matching prefix
            // replaced.
            fwr.plasmaFile = inputLine.trim();
            String modelUrl;
            if (fwr.plasmaFile.equals("/u/fwruser/w3_html/fwrpub/data/init.cdf")) {
               modelUrl = "http://w3.lab.example/fwr/data/init.cdf";
            }
            else {
              modelUrl = fwr.plasmaFile.replaceFirst("/p/fgweb/fwr","http://w3.lab.example/fgweb/fwr");
            }
            fwr.resetModel(modelUrl);
            count++;
            continue;
         }

         if (inputLine.equals("% units: <LFS,HFS>") || (count==3 && !uiFile)) {
            // The units line is read and thrown away.
            if (uiFile) readLine();
            count++;
            continue;
         }

         // Four values, each divided by 100: left edge, bottom, right edge and top. For "100 -40
         // 250 40" this gives full.llx 1.0, bottom -0.4, rrMinMax[1] 2.5 and height 0.8.
         if (inputLine.equals("% Plasma region") || (count==4 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String llxStr = st.nextToken();
            Double llxD = new Double(llxStr);
            fwr.full.llx = llxD.doubleValue()/100.0;
            String yStr = st.nextToken();
            double yD = new Double(yStr).doubleValue()/100.0;
            fwr.transmitterBottom = yD;
            String urxStr = st.nextToken();
            Double urxD = new Double(urxStr);
            fwr.rrMinMax[1] = urxD.doubleValue()/100.0;
            String yMaxStr = st.nextToken();
            double yMaxD = new Double(yMaxStr).doubleValue()/100.0;
            fwr.transmitterHeight = yMaxD - fwr.transmitterBottom;
            count++;
            continue;
         }

         if (inputLine.equals("% Vacuum region") || (count==5 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String rStr = st.nextToken();
            Double rD = new Double(rStr);
            fwr.transmitterR = rD.doubleValue()/100.0;
            fwr.antenna.r = fwr.transmitterR;
            // setVacuum reports whether the vacuum lies on the left; the transmitter radius then
            // becomes the full region's right edge, or its left edge otherwise.
            leftSide = Fwr.transmitterFrame.setVacuum();
            if (leftSide) fwr.full.urx = fwr.transmitterR;
            else fwr.full.llx = fwr.transmitterR;
            fwr.transmitterWidth = fwr.full.getWidth();
            count++;
            continue;
         }

         // Each data line holds frequency, polarization, the fullwave left and right edges
         // (divided by 100) and a point count. The list ends at a line "-1", and "%" lines inside
         // it are skipped without taking a row.
         if (inputLine.equals("% Frequencies") || (count==6 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            int i = 0;
            while (!inputLine.equals("-1")) {
               if (!inputLine.startsWith("%")) {
                  StringTokenizer st = new StringTokenizer(inputLine);
                  fwr.fullwave[i].frequency = fwr.paraxial[i].frequency = st.nextToken();
                  System.out.println("read freq " + fwr.fullwave[i].frequency);
                  setSolutionFile(fwr.fullwave[i].frequency);
                  fwr.fullwave[i].polarization = fwr.paraxial[i].polarization = st.nextToken();
                  String llxStr = st.nextToken();
                  Double llx = new Double(llxStr);
                  String urxStr = st.nextToken();
                  Double urx = new Double(urxStr);
                  fwr.fullwave[i].llx = llx.doubleValue()/100.0;
                  fwr.fullwave[i].urx = urx.doubleValue()/100.0;
                  // The paraxial region spans from the fullwave region's edge to the plasma
                  // boundary: with the vacuum on the left, from fullwave urx to rrMinMax[1];
                  // otherwise from rrMinMax[0] to fullwave llx.
                  if (leftSide) {
                     fwr.paraxial[i].llx = fwr.fullwave[i].urx;
                     fwr.paraxial[i].urx = fwr.rrMinMax[1];
                  } else {
                     fwr.paraxial[i].llx = fwr.rrMinMax[0];
                     fwr.paraxial[i].urx = fwr.fullwave[i].llx;
                  }
                  fwr.fullwave[i].xPoints = fwr.paraxial[i].xPoints = st.nextToken();
                  Fwr.transmitterFrame.setRegions(fwr.fullwave[i], fwr.paraxial[i], i);
                  i++;
               }
               inputLine = readLine().trim();
            }
            // Rows not filled from the file get empty frequencies in both arrays and blank cells
            // in table columns 0 and 1.
            for (; i < fwr.fullwave.length; i++) {
               fwr.fullwave[i].frequency = fwr.paraxial[i].frequency = "";
               Fwr.transmitterFrame.tableModel.setValueAt(null, i, 0);
               Fwr.transmitterFrame.tableModel.setValueAt(null, i, 1);
            }
            // The vertical extents come from the plasma region section, so that section must come
            // before this one.
            fwr.vacuumChanged(leftSide);
            fwr.full.lly = fwr.transmitterBottom;
            fwr.full.ury = fwr.transmitterBottom + fwr.transmitterHeight;
            fwr.vacuum.lly = fwr.transmitterBottom;
            fwr.vacuum.ury = fwr.transmitterBottom + fwr.transmitterHeight;
            fwr.setCRBottom(fwr.transmitterBottom);
            fwr.setCRHeight(fwr.transmitterHeight);
            count++;
            continue;
         }

         if (inputLine.equals("% Antenna geometry") || (count==7 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String zStr = st.nextToken();
            Double z = new Double(zStr);
            fwr.antenna.z = z.doubleValue()/100.0;
            String directionStr = st.nextToken();
            Double direction = new Double(directionStr);
            // The direction is stored negated: a written 5 becomes -5 in both antenna.direction
            // and transmitterDirection.
            fwr.antenna.direction = -direction.doubleValue();
            fwr.transmitterDirection = -direction.doubleValue();
            String sizeStr = st.nextToken();
            Double size = new Double(sizeStr);
            fwr.antenna.size = size.doubleValue()/100.0;
            fwr.transmitterSize = size.doubleValue()/100.0;
            String focalStr = st.nextToken();
            Double focal = new Double(focalStr);
            fwr.antenna.focalLength = focal.doubleValue()/100.0;
            fwr.transmitterFocal = focal.doubleValue()/100.0;
            Fwr.transmitterFrame.setAntenna(fwr.antenna.z, fwr.transmitterDirection, fwr.transmitterSize, fwr.transmitterFocal);
            count++;
            continue;
         }

         if (inputLine.equals("% Fluctuation delta Kx and delta Ky") || (count==8 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String dKxStr = st.nextToken();
            fwr.deltaKx = new Double(dKxStr);
            String dKyStr = st.nextToken();
            fwr.deltaKy = new Double(dKyStr);
            Fwr.fluctuationFrame.setDelta(fwr.deltaKx, fwr.deltaKy);
            count++;
            continue;
         }

         if (inputLine.equals("% Fluctuation Kx and Ky") || (count==9 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String KxStr = st.nextToken();
            fwr.Kx = new Double(KxStr);
            String KyStr = st.nextToken();
            fwr.Ky = new Double(KyStr);
            Fwr.fluctuationFrame.setKxKy(fwr.Kx, fwr.Ky);
            // Files without headings have three more lines after this pair, which are read and
            // dropped.
            if (!uiFile) {
               readLine();
               readLine();
               readLine();
            }
            count++;
            continue;
         }

         if (inputLine.equals("% Fluctuation level") || (count==10 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String levelStr = st.nextToken();
            Fwr.fluctuationLevel = new Double(levelStr);
            Fwr.fluctuationFrame.setLevel(Fwr.fluctuationLevel);
            count++;
            continue;
         }

         if (inputLine.equals("% Time steps") || (count==11 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            StringTokenizer st = new StringTokenizer(inputLine);
            String stepsStr = st.nextToken();
            fwr.transmitterSteps = new Integer(stepsStr);
            Fwr.transmitterFrame.setSteps(fwr.transmitterSteps);
            count++;
            // Two lines follow the step count in files without headings; they are read and
            // dropped.
            if (!uiFile) {
               readLine();
               readLine();
            }
            continue;
         }

         // The list ends at "-1", and every line read, "%" lines included, moves i on to the next
         // receiver slot.
         if (inputLine.startsWith("% Receive antenna geometry") || (count==12 && !uiFile)) {
            if (uiFile) inputLine = readLine();
            int i = 0;
            while (!inputLine.equals("-1")) {
               if (!inputLine.startsWith("%")) {
                  StringTokenizer st = new StringTokenizer(inputLine);
                  String zStr = st.nextToken();
                  Double zD = new Double(zStr);
                  // The z, size and focal length are divided by 100, but the direction is passed on as written.
                  Double z = new Double(zD.doubleValue()/100.0);
                  String directionStr = st.nextToken();
                  Double direction = new Double(directionStr);
                  String sizeStr = st.nextToken();
                  Double size = new Double(new Double(sizeStr).doubleValue()/100.0);
                  String focalStr = st.nextToken();
                  Double focalD = new Double(focalStr);
                  Double focal = new Double(focalD.doubleValue()/100.0);
                  Fwr.transmitterFrame.setReceiver(z.toString(), directionStr, size.toString(), focal.toString(), i);
                  ((Antenna)fwr.receiverV.elementAt(i)).setReceiver(z.doubleValue(), direction, size.doubleValue(), focal.doubleValue());
               }
               inputLine = readLine().trim();
               i++;
            }
            // Receivers after the last line read get blank table cells and are marked undefined.
            for (; i < fwr.receiverV.size(); i++) {
               Fwr.transmitterFrame.setReceiver(null, null, null, null, i);
               ((Antenna)fwr.receiverV.elementAt(i)).defined = false;
            }
            count++;
            continue;
         }

         // This heading has no count branch, so files without headings never reach it; the scales
         // line is only printed.
         if (inputLine.startsWith("% Scales")) {
            String scales = readLine();
            System.out.println("Found scales:  " + scales);
         }

      }
   }

   /**
    * Zero-pads the frequency text to three characters: "5" gives out_005.00_equ.cdf, "75" gives
    * out_075.00_equ.cdf, and "140" gives out_140.00_equ.cdf.
    */
   private void setSolutionFile(String frequency) {
      if (frequency.length() == 1)
         solutionFile = new String("out_00" + frequency + ".00_equ.cdf");
      else if (frequency.length() == 2)
         solutionFile = new String("out_0" + frequency + ".00_equ.cdf");
      else
         solutionFile = new String("out_" + frequency + ".00_equ.cdf");
   }
   
   /**
    * Returns the next line, or null once textV is used up. User interface lines are trimmed. Lines
    * from other files come back untrimmed, with every "%" line skipped, so headings are never seen
    * in that mode.
    */
   String readLine() {
      String aLine = null;
      if (nLines < dataExchange.textV.size()) {
         aLine = dataExchange.textV.elementAt(nLines++);
         if (aLine != null) {
            if (nLines == 1) {
               // Only the first line decides the mode, and only a user interface heading is parsed
               // for scales.
               if (!aLine.startsWith("% FWR2D-driver written by user interface")) uiFile = false;
               else {
                 setScale(aLine);
               }
            }
            if (uiFile) aLine = aLine.trim();
            else {
               // skip comment lines in files not written by the user interface
               while (aLine.startsWith("%")) {
                  // A closing run of "%" lines ends the file just as running out of lines does.
                  if (nLines >= dataExchange.textV.size()) return null;
                  aLine = dataExchange.textV.elementAt(nLines++);
               }
            }
         }
      }
      return aLine;
   }
   
   /**
    * Copies the text after "neScale" and after "teScale", each up to the next space, and
    * everything after "bScale" to the end into the plasma frame's fields. For example, "neScale1.5
    * teScale2 bScale0.9" gives "1.5", "2" and "0.9". Nothing is set unless "neScale" appears.
    */
   void setScale(String aLine) {
     String scale;
     if (aLine.indexOf("neScale") > -1) {
       scale = aLine.substring(aLine.indexOf("neScale")+7);
       scale = scale.substring(0,scale.indexOf(" "));
       fwr.plasmaFrame.neScaleTF.setText(scale);

       scale = aLine.substring(aLine.indexOf("teScale")+7);
       scale = scale.substring(0,scale.indexOf(" "));
       fwr.plasmaFrame.teScaleTF.setText(scale);

       scale = aLine.substring(aLine.indexOf("bScale")+6);
       fwr.plasmaFrame.bScaleTF.setText(scale);

     }
   }
}
