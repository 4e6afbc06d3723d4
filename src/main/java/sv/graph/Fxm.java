package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;

/**
 * A class for animated plots, where the animation is through a sequence of plots 
 * read from adjacent image files, which are read and plotted in the sequence.
 *
 * @see GraphEditor
 */

public class Fxm extends Fxi {
	private static final long serialVersionUID = -7119294599879207381L;
	public boolean monitoring = true;
	Vector<Image> imageV = new Vector<Image>();
	Vector<URL> URLV = new Vector<URL>();
	int imageWidth, imageHeight;
	Image image = null;
	URL imageList;
	Component component;
	private MediaTracker mt;
	private Toolkit toolkit;
	public int fxmStatus = 0;
	/**
	 * Make a new Fxm object which reads a sequence of image files and is used
	 * to display a sequence as an animation.
	 * <p>
	 *
	 * @param imageList  a URL for a text file
	 * @param component  awt component used to track and observe the images
	 * @param index      the element to show first, or -1 for the last one
	 */
	public Fxm(URL imageList, Component component, int index) {
		super(" ");
		this.imageList = imageList;
		this.component = component;
		toolkit = Toolkit.getDefaultToolkit();
		mt = new MediaTracker(this.component);

		showLegend(false);
		currentIndex = Float.MAX_VALUE;
		// The last entry in the list is shown first unless an index is given; on a failed read
		// this gives -1.
		indexElement = getImageURLs(this.imageList) - 1;
		if (index != -1) indexElement = index;
		// Loads the first image only when the list was read.
		if (fxmStatus == 1) getImage(indexElement);
		plotOriginX = 0f;
		plotOriginY = 0f;
		plotWidth = 1f;
		plotHeight = 1f;

	}

	/**
	 * Produces FXM from folder, not text file
	 * @param imgFolderName = path to folder containing images
	 * @param c             = calling component
	 */
	public Fxm(String imgFolderName, Component c) {
		super(imgFolderName);
		System.out.println("new Fxm " + imgFolderName);
		// Images come from every file in the folder of the given path, not only the named file; a
		// path without a slash throws here.
		String folderName = imgFolderName.substring(0, imgFolderName.lastIndexOf('/'));
		File folder = new File(folderName);
		String[] fileList = folder.list();
		MediaTracker mt = new MediaTracker(c);
		Image image = null;
		for (int i=0; i<fileList.length; i++ ){
			System.out.println(folderName + '/' + fileList[i]);
			image = Toolkit.getDefaultToolkit().createImage(folderName + '/' + fileList[i]);
			// Each image gets its own tracker id and is waited for before the next one, so loading
			// is sequential.
			mt.addImage(image, i);
			try {
				mt.waitForID(i);
			}catch(InterruptedException e){
				System.out.println("Fxm:  " + e);
			}
			imageV.addElement(image);
		}
		// Only an empty folder leaves image null.
		if (image == null)
			throw new RuntimeException("Unable to load an image for the Fxm");
		imageHeight = image.getHeight(c);
		imageWidth = image.getWidth(c);
		System.out.println("Fxm:  "+imageHeight+" "+imageWidth);
		showLegend(false);
		currentIndex = Float.MAX_VALUE;
		indexElement = fileList.length - 1;
		maxIndexElement = indexElement;
		this.image = image;
		plotOriginX = 0f;
		plotOriginY = 0f;
		plotWidth = 1f;
		plotHeight = 1f;
	}
	
	public void getImageURLs() {
		getImageURLs(imageList);
	}
	
	private int getImageURLs(URL imageList) {

		int imgCount = 0, fullCount = 0;
		InputStream inputStream = null;
		HttpURLConnection con = null;
		URLV.clear();
		// Status is reset first so that it stays 0 if the list cannot be opened or parsed.
		this.fxmStatus = 0;
		try {
			System.out.println(imageList.getProtocol());
			if (imageList.getProtocol().equals("file")) {
				inputStream = new FileInputStream(new File(imageList.toURI()));
			} else {
				// The list is rebuilt from scratch on every read, which is how monitoring picks up
				// appended entries.
				URLV.clear();
				System.out.println("      Fxm::getImageURLs");
				System.out.println("        " + imageList);
				con = (HttpURLConnection) imageList.openConnection();
				con.connect();
				inputStream = con.getInputStream();
			}
			imgCount = getImageURLs(inputStream);
			fullCount = imgCount;
			this.fxmStatus = 1;
		}catch (IOException e) {
			System.out.println(e + "  Could not read movie list file " + imageList);
		}catch (URISyntaxException e) {
			System.out.println("Invalid url: " + imageList.getPath());
		}
		return fullCount;
	}

	/**
	 * Creates the content of URLV (Vector for imglst)
	 * @param is : InputStream built by getImageURLs(URL)
	 * @return : the number of lines read
	 * @throws MalformedURLException
	 * @throws IOException
	 */

	private int getImageURLs(InputStream is) throws MalformedURLException, IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String s = null;
		URL url;
		int iCount = 0;
		// Each line must be a complete URL; one bad line throws and stops the whole read.
		while((s = in.readLine()) != null) {
			System.out.println("         "+s);
			url = new URL(s);
			URLV.add(url);
			iCount++;
		}
		in.close();
		// Highest valid index; -1 when the list is empty.
		this.maxIndexElement = URLV.size()-1;
		this.fxmStatus = 1;
		return iCount;
	}

	synchronized private void getImage(int index){
		// Images from a folder are kept in memory; otherwise only one image, at tracker id 0, is
		// kept and is replaced on each call.
		if(imageV.size()>0){
			image = imageV.elementAt(index);
		}else{
			if(image != null ) {
				mt.removeImage(image, 0);
				image = null;
			}
			try {
				URL url = URLV.elementAt(index);
				image = toolkit.createImage(url);
				mt.addImage(image,0);
				mt.waitForID(0);
				imageHeight = image.getHeight(component);
				imageWidth = image.getWidth(component);
			} catch(Exception e) {
				System.out.println(e + "  getImage");
			}
		}
	}
	/**
	 *
	 * Sets the current index.
	 * @param index  the new position
	 */
	protected void setIndex(int index){
		currentIndex = index;
	}

	/**
	 *
	 * Selects and loads the frame at the given position.
	 * Controlled by an index from 0. to 1.
	 * @param percent  the new position
	 */

	protected void setIndexPercent(float percent){
		// Maps percent 0..1 to a frame index, truncating: with 9 as the highest index, 0.5 gives
		// frame 4.
		indexElement = (int)((float)maxIndexElement * percent);
		long startTime = System.currentTimeMillis();
		getImage(indexElement);
		long endTime = System.currentTimeMillis();
		if(getGraphPanel() != null && getGraphPanel().graphEditor != null){
			// The +1 avoids division by zero when the load took under a millisecond.
			getGraphPanel().graphEditor.updateFrameRate(1000/((int)(endTime - startTime)+1));
		}
		// Reaching the end of the slider rereads the list so newly added frames appear.
		if(monitoring == true && percent == 1.f && imageList != null) {
			getImageURLs(imageList);
		}
	}

	/**
	 *
	 * Returns the percent for a frame index.
	 * @param element  frame number (0 to n)
	 */

	protected int getIndexPercent(int element){
		System.out.println("getIndexPercent "+element);
		// The last element returns 100.
		if(element  == maxIndexElement ){
			return 100;
		}
		// Rounds to the nearest whole percent: element 1 of 4 frames gives 33.
		return (int)(((float)element/ (float)(maxIndexElement)) * 100. + .5);
	}

	/**
	 *
	 * Draws no axes; an Fxm shows only an image.
	 *
	 * @param g	a graphics object obtained from  the getGraph method
	 * @param g2d    a graphics2d object obtained from  the getGraph method
	 * @param size the dimension of the plot - passed from paintComponent
	 */
	protected void drawAxes(Graphics g, Graphics2D g2d, Dimension size){
	}


	/**
	 * Draw the plot. The Fxm version of drawPlot is simpler than others since it
	 * only draws an image.
	 *
	 * @param g	graphics context obtained from getGraph.
	 * @param g2d	Graphics2D context obtained from getGraph.
	 * @param  size the dimension of the plot - passed from paintComponent
	 * @param xmin the lower x value.
	 * @param xmax the upper x value.
	 * @param ymin the lower y value.
	 * @param ymax the upper y value.
	 */
	synchronized protected void drawPlot(Graphics g, Graphics2D g2d, Dimension size,
			float xmin, float xmax, float ymin, float ymax, float xstep, float ystep){
		if(imageV.size()>0){
			Point2D.Float ul = dataToPanel(-1.f, -1.f, false);	   
			Point2D.Float br = dataToPanel(1.f, 1.f, false);
			g.drawImage(image,  (int)ul.getX(), (int)br.getY(), (int)br.getX() - (int)ul.getX(), (int)ul.getY() -(int)br.getY(), component);
			return;
		}
		boolean drawn = false;
		int timeTimeOut;
		// Waits up to 10 tries of 100 ms, about one second, for the image to finish loading.
		for (timeTimeOut = 10; !drawn && (timeTimeOut > 0); timeTimeOut--) {
			if(mt.statusID(0,false) != MediaTracker.COMPLETE) {
				toolkit.sync();
				try {
					SleepThread.sleep(100);
				} catch (Exception e) { }
				continue;
			} else {

				Point2D.Float ul = dataToPanel(-1.f, -1.f, false);	   
				Point2D.Float br = dataToPanel(1.f, 1.f, false);
				drawn = g.drawImage(image,  (int)ul.getX(), (int)br.getY(), (int)br.getX() - (int)ul.getX(), (int)ul.getY() -(int)br.getY(), component);
				break;
			}
		}
		if (!drawn) {
			System.out.println("Time out - skipping image "+indexElement);
			// After a timeout the list is reread and the index points at the new frame count, not
			// the last frame.
			indexElement = getImageURLs(imageList);
			fxmStatus = 1;
		}
		return;
	}

	/**
	 * Draw zoom: produces a translucent white Rectangle2D in the mouse zoom area.
	 * Overrides the base class method.
	 *
	 * @param g	graphics context obtained from getGraph.
	 * @param g2d	Graphics2D context obtained from getGraph.
	 */

	protected void drawZoom(Graphics g, Graphics2D g2d){
		Rectangle clip = g2d.getClipBounds();

		g2d.clipRect((int)plotArea.getX(), (int)plotArea.getY(), (int)plotArea.getWidth(),
				(int)plotArea.getHeight());

		if(mouseUse == 5){
			setZoomArea();
			g2d.setColor(new Color(255,255,255,150));
			g2d.fill(zoomArea);
			g2d.setColor(Color.black);
			g2d.draw(zoomArea);
		}
		// Restores the clip saved before the plot-area clip.
		g2d.setClip(clip);
	}

	/**
	 * Set all the values of  the graphical attributes of the objects
	 * contained in the GraphEditor.
	 */
	protected  void setGraphValues(GraphEditor gvalues){
		super.setGraphValues(gvalues);
	}

	/**
	 * Define a reconstruction of the data source for the Fxi, without image
	 * or graphical data and proclivities. This is a base class method.
	 * 
	 * @return  the definition object for the Fxi
	 */

	protected Fxi definitionFxi(){
		// Only the name, position and index are kept; image data and URLs are left out.
		Fxi fxi = new Fxi("");
		fxi.name = name;
		fxi.row = row;
		fxi.column = column;
		fxi.currentIndex = currentIndex;
		fxi.indexElement = indexElement;
		return fxi;
	}

}
