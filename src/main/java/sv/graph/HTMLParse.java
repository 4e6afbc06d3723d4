/*
 * Turns an HTML form shown in a Swing document into a plot request. parseElements walks the
 * element tree depth-first and records every descendant in more_fields. It also counts radio and
 * checkbox inputs and takes over the submit button, so a click starts a btnThread that receives
 * this object's state through syncThread. firstbtnAction builds components for the recorded
 * elements, keeps the text fields in save_fields, and calls btnAction. btnAction maps those fields
 * by position onto query parameters, sends the request and hands the resulting file to
 * ElVis.loadEML. The traversal must run before either action, because the actions read only what
 * it collected.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultButtonModel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLParse extends HTMLEditorKit implements Runnable {
	private static final long serialVersionUID = 2341611862760293023L;
	/**
	 * Root of the tree that run() traverses; only the Element constructor sets it, so run() on an
	 * instance built any other way passes null.
	 */
	protected Element elem0=null;
	public Boolean testvec;
	/**
	 * Text fields rebuilt by firstbtnAction; btnAction reads them strictly by index, so their
	 * order decides which parameter each value fills.
	 */
	public Vector <JTextField> save_fields;
	/**
	 * Every descendant of the traversed root in depth-first pre-order, with the root itself left
	 * out; it grows on each traversal and is not cleared here.
	 */
	public Vector <Element>   more_fields;
	public Integer j;
	JToggleButton[] radioCheck;
	/**
	 * Number of radio and checkbox inputs seen with a model; firstbtnAction sizes radioCheck from
	 * it and keeps searching more_fields until it has built that many toggles.
	 */
	public Integer radio_check=0;
	public URL tmpUrl=null;
	public Boolean afteraction;
	/**
	 * Model of the last submit input found; parseElements(Element, boolean) adds a listener to it,
	 * so a traversal must have set it first.
	 */
	DefaultButtonModel btn;
	Element curelem;
	@Override
	public Parser getParser() {
		return super.getParser();
	}

	public void run() {
		parseElements(elem0);
	}
	/**
	 * Both arguments are ignored and the two vectors stay null; only the other constructors create
	 * them.
	 */
	HTMLParse(Object string,Object eml_url){
 super();
}
	HTMLParse(){
		super();
		more_fields=new Vector <Element>();
		save_fields=new Vector <JTextField>();
	}
	public HTMLParse(Element elem0){
		this();
		this.elem0=elem0;
	}

	public void firstbtnAction(){

		save_fields=new Vector <JTextField>();
		radioCheck = new JToggleButton[radio_check];
		int j=0,k=0;
		// collect one toggle component per counted radio/checkbox, skipping fields that are not toggles
		while ( j < radio_check){
		try{

			// An element whose component is not a toggle throws in the cast and is passed over; k
			// advances either way, while j advances only on a non-null toggle.
			radioCheck[j]=((JToggleButton)(new OverrideFormView(more_fields.get(k))).createComponent());
			if (radioCheck[j] != null){
				j++;
			}
		}catch (Exception ec){}
		k++;
		};
		for (j=0; j < more_fields.size(); j++) {


			// Only elements whose attribute dump mentions input are tried; a component of any
			// other class throws ClassCastException in the cast below and is left out.
			if (more_fields.get(j).getAttributes().toString().contains("input")){

				try{

					// A null component casts without error and is added, which is why nulls are
					// swept out afterwards.
					save_fields.add( (JTextField)(new OverrideFormView(more_fields.get(j))).createComponent());

				}catch (ClassCastException exc){
					// lastElement is read only once something has been added.
					if (!save_fields.isEmpty() && save_fields.lastElement()==null)
					save_fields.remove(save_fields.size()-1);;
				}
			}
		};
		// Removing at j shifts the next entry into j, so j steps back to check that entry too.
		for (j=0; j < save_fields.size(); j++) {
			if (save_fields.get(j)==null){
				save_fields.remove(j);
				j--;
			}

		};

    // btnAction reads save_fields by position, so it must run after the null sweep above.
    btnAction();

	 }

	/**
	 * Encodes with UTF-8, which every Java platform supports, so the fallback that returns the raw
	 * value is not expected to run.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch (UnsupportedEncodingException exc){
			return value;
		}
	}

	public void btnAction(){
		String tmpString=null;
		String format;

		// Base request; every parameter below is appended to it as name=value, joined by &.
		format = "http://plotserver.example:2554/?RoutineToCall=plot20fromperl";
		int i,j;
		// fields 0-5 are shots, 6-26 signals, 27-66 pairs of Y range values
		for (i=0,j=1;i<save_fields.size();i++){
			if (!(save_fields.get(i)==null)){
				if (i<6){
					format=format+"&sh"+j+"="+encodeParam(save_fields.get(i).getText().trim());
				}
				else if (i>=6 && i < 27){
					// j is 7 on reaching field 6, so it jumps to 10; fields 6 to 26 then give j
					// values 10 to 30, and 30 is skipped, so sig10 to sig29 come from fields 6 to
					// 25 and field 26 adds nothing.
					if (j<10){
						j=10;
					};
					if (j!=30)
					format=format+"&sig"+j+"="+encodeParam(save_fields.get(i).getText().trim());
				}
				else if (i>=27 && i<67){
					// Restarts numbering at 10 for the first Y pair, because no "&p" parameter has
					// yet appeared in the URL. Each pair consumes two fields via the extra i++, giving
					// p10_Y1/p10_Y2, p11_Y1/p11_Y2, and so on.
					if (!format.contains("&p")){
						j=10;
					}
					for (int k=1;k<3;k++){
					format=format+"&p"+j+"_Y"+k+"="+encodeParam(save_fields.get(i).getText().trim()) ;
					if (k==1){
						i++;
					}
					}
				}
			};
			// j rises once per loop pass, even for a null field, and a Y pair counts as one pass,
			// so pair numbers stay consecutive.
			j++;
		}
		// Fixed plot settings follow the per-field values; %23 is the URL-encoded # in the file
		// name pattern.
		format=format+"&yRange=Specified&xRange=Auto&t1=0.0&t2=0.8&topLabel=mdsplus&xSize=780&ySize=600&XML=on&Output=listing&eFileType=None&psfilename=plot%23%23%23%23%23&emailPsAddress=&SigUnits=Yaxis&nsmooth=&nRows=&nCols=&colors=&ctb=-1&lines=&symbols=&colSpace=.08&rowSpace=0.06&topSpace=0.1&botSpace=.1&rightSpace=.04&leftSpace=.145&null1=CLICK+AND+HOLD+FOR+TDI+examples&npts=&floatFormat=&otherKeywords=&null2=CLICK+AND+HOLD+FOR+Keyword+examples";

		// EXTERNAL FileName for EML Files
		tmpString=ElVis.hostName+"-"+ElVis.myServerPort+(new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")).format(Calendar.getInstance().getTime())+".eml";

        // The name is built from host, port and a timestamp with one-second resolution, so two
        // requests from one host and port in the same second share it.
        format+="&fname="+tmpString;
        // Prints the request length and text to standard output.
        System.out.println(format.length());
        System.out.println(format);
		 	try{
		 		// The cast fails for a URL that is not http, which also ends in the catch below.
		 		URLConnection uc = (HttpURLConnection) (new URL(format)).openConnection();
		 		uc.connect();
		 		// getInputStream sends the request and waits for the reply, and HttpURLConnection
		 		// throws there for an error status; the body is closed unread.
		 		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		 		in.close();
		 	}catch(Exception exc){
		 			JOptionPane.showMessageDialog(ElVis.NSTXframe,"Inputs are invalid, please try again.");
		 			JOptionPane.showMessageDialog(ElVis.NSTXframe,exc.getMessage());
		 			// Returning here skips loading, since no output file can be expected.
		 			return;
		 	}
        try{
        	// the plot server wrote the listing under the name sent as fname
        	tmpUrl = new URL("http://webout.example/fgweb/nstxweb/output/"+tmpString);
        	System.out.println("http://webout.example/fgweb/nstxweb/output/"+tmpString);
        	// Set before loadEML, so it is true even when loading then fails.
        	afteraction=true;
		// The title joins the texts of saved fields 1 and 7, which are the second shot and the
		// second signal in the mapping above; with fewer than eight saved fields, get throws and
		// the catch below reports it.
		ElVis.loadEML(tmpUrl,save_fields.get(1).getText()+" - "+save_fields.get(7).getText(),save_fields.get(7).getText());
        }catch (Exception ee){
    		JOptionPane.showMessageDialog(ElVis.NSTXframe,ee.getMessage());
    		ee.printStackTrace();
        }
}
	/**
	 * Optionally traverses first, then adds a listener that starts a btnThread with
	 * setFirst(false). Listeners already on btn stay, so after a traversal with f true a click
	 * runs both the setFirst(true) and the setFirst(false) listener.
	 */
	public void parseElements(Element elem,boolean f){
		if (f==true){
			parseElements(elem);
		}

		btn.addActionListener( new ActionListener(){
				public void actionPerformed (ActionEvent e){
				ThreadWrapper threadWrapper = new ThreadWrapper(new btnThread(null,null));
				syncThread(threadWrapper);
				(( btnThread)threadWrapper.getRunnable()).setFirst(false);
			// State is copied and setFirst called before start, so the thread sees both from its
			// first step.
			threadWrapper.start();
				}
			});

	}
	public void parseElements(Element elem){
		curelem = elem;
		AttributeSet attr=elem.getAttributes();
		// Form inputs carry their Swing model under ModelAttribute; an input without one fails
		// every check below.
		Object tmpval=attr.getAttribute(StyleConstants.ModelAttribute);
		Object tmptype=attr.getAttribute(HTML.Attribute.TYPE);
		attr.getAttribute(HTML.Attribute.SIZE);
		 if (tmptype!=null){
	 		if (tmptype.equals("text") && tmpval!=null){
			 testvec=true;
		 		}
		 // A checkbox and a radio button each add one.
		 if ((tmptype.equals("radio") || tmptype.equals("checkbox")) && tmpval!=null){
			 radio_check+=1;
		 	}
		 if (tmptype.equals("submit") && tmpval!=null){
				 // A later submit input replaces btn, so only the last one in document order is
				 // kept, although each one found has its listeners replaced.
				 btn=(DefaultButtonModel)tmpval;
				 // replace the form's default submit handling with our own
				 ActionListener listeners[] = btn.getActionListeners();
				 for (int j = 0; j < listeners.length; j++){
					   btn.removeActionListener(listeners[j]);
					 }
				 // Item listeners are cleared too, so no earlier handler reacts to the press.
				 ItemListener itlisteners[] = btn.getItemListeners();
				 for (int j = 0; j < itlisteners.length; j++){
					   btn.removeItemListener(itlisteners[j]);
					 }
				 btn.addActionListener(new ActionListener(){
						public void actionPerformed (ActionEvent ae){
									  ThreadWrapper threadWrapper = new ThreadWrapper(new btnThread(null,null));
									  syncThread(threadWrapper);
									  ((btnThread)(threadWrapper.getRunnable())).setFirst(true);
									   threadWrapper.start();
							}
						});




			}
		 }

		 // Each child is recorded before its own subtree is walked, which gives the pre-order that
		 // firstbtnAction relies on.
		 for (int i=0; i<elem.getElementCount(); i++) {
				 new FormView(elem);
				 more_fields.add(elem.getElement(i));
				 parseElements(elem.getElement(i));
			} // For i-Counter
	}

	/**
	 * Assigns references, so the thread shares the same Vector and array objects with this
	 * instance. The Integer and Boolean values are the ones held at the moment of the click;
	 * reassigning those fields here later does not reach the thread.
	 */
	protected void syncThread( ThreadWrapper<btnThread> threadWrapper){
		threadWrapper.getRunnable().elem0=elem0;
		threadWrapper.getRunnable().testvec=testvec;
		threadWrapper.getRunnable().save_fields=save_fields;
		threadWrapper.getRunnable().more_fields=more_fields;
		threadWrapper.getRunnable().j=j;
		threadWrapper.getRunnable().radioCheck=radioCheck;
		threadWrapper.getRunnable().radio_check=radio_check;
		threadWrapper.getRunnable().tmpUrl=tmpUrl;
		threadWrapper.getRunnable().afteraction=afteraction;
		threadWrapper.getRunnable().btn=btn;
		threadWrapper.getRunnable().curelem=curelem;
	}

}
