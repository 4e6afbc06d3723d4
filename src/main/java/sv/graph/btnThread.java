/*
 * Runs one of two inherited actions on a thread: firstbtnAction when first is set, btnAction
 * otherwise.
 */
package sv.graph;

import javax.swing.text.Element;

//-----------------------------------
//   Button Thread Class
//-----------------------------------
class btnThread extends HTMLParse implements Runnable
{
	protected boolean first = false;
	
   public btnThread(Object arg, Object gta)
   {
       super(arg, gta);
	   System.out.println("initialized");
   }  

   public btnThread(Element elem)
   {
   }
	
   public btnThread()
   {
      this(null, null);
   }

   /**
    * run reads this flag once when it starts, so it must be set before then.
    */
   public void setFirst(boolean first)
   {
	if(first)
		this.first = true;
	else this.first = false;
   }
	
   public void run()
   {
	if(first)
		firstbtnAction();
	else btnAction();
   }

}
