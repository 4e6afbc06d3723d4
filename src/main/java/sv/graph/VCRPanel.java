/*
 * Lays out a two-row transport control: seven buttons across the top and a horizontal slider
 * below. Every button sends clicks to the given ActionListener and key presses to the given
 * KeyListener, and the slider sends changes to the given ChangeListener. vcrButtonAction turns a
 * button's command string into display state. After any recognised command exactly one of the
 * three StateButtons is lit, and single steps are disabled while either play button is lit.
 */
package sv.graph;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;

// Draw the controls for the VCR
public class VCRPanel extends JPanel
{
   private static final long serialVersionUID = -5919666034093384092L;
   JButton startB;
   JButton stepBackB;
   JButton stepForwardB;
   JButton endB;
   /**
    * Together with playBackB and playForwardB, this forms the mode group that vcrButtonAction
    * switches between, while the four JButtons are one-shot commands.
    */
   StateButton playBackB;
   StateButton stopB;
   StateButton playForwardB;
	JSlider slider;

   public VCRPanel(ActionListener parent, KeyListener keyParent, ChangeListener sliderParent)
   {
      // Two rows of equal height, so the button strip and the slider each get half the panel.
      this.setLayout(new GridLayout(2,1,0,0));

      JPanel buttonPanel = new JPanel();
      // Seven equal cells with a 6 pixel horizontal gap; the add order further down fixes the
      // left-to-right sequence.
      buttonPanel.setLayout(new GridLayout(1,7,6,0));
      buttonPanel.setBackground(new Color(0.5f, 0.5f, 0.5f));
      Color cg = new Color(0.0f, 1.0f, 0.0f);
      Color cr = new Color(1.0f, 0.0f, 0.0f);
      Color cw = new Color(1.0f, 1.0f, 1.0f);

      startB = new JButton(" |< ");
      startB.setBorder(new BevelBorder(BevelBorder.RAISED));
      startB.addActionListener(parent);
      startB.addKeyListener(keyParent);
      startB.setActionCommand("startB");
      startB.setToolTipText("Jump to Beginning");

      // The last argument is the same string vcrButtonAction compares against, as setActionCommand
      // provides for the plain buttons.
      playBackB = new StateButton("<<", cg, cw, "playBackB");
      playBackB.addActionListener(parent);
      playBackB.addKeyListener(keyParent);
      playBackB.setToolTipText("Play Back");

      stepBackB = new JButton(" < ");
      stepBackB.setBorder(new BevelBorder(BevelBorder.RAISED));
      stepBackB.setActionCommand("stepBackB");
      stepBackB.addActionListener(parent);
      stepBackB.addKeyListener(keyParent);
      stepBackB.setToolTipText("Step Back");

      // Stop is built with red where both play buttons use green.
      stopB = new StateButton(" || ", cr, cw, "stopB");
      // The panel starts in the same stopped mode that start, stop and end restore.
      stopB.on();
      stopB.addActionListener(parent);
      stopB.addKeyListener(keyParent);
      stopB.setToolTipText("Stop");

      stepForwardB = new JButton(">");
      stepForwardB.setBorder(new BevelBorder(BevelBorder.RAISED));
      stepForwardB.setActionCommand("stepForwardB");
      stepForwardB.addActionListener(parent);
      stepForwardB.addKeyListener(keyParent);
      stepForwardB.setToolTipText("Step Forward");

      playForwardB = new StateButton(" >> ", cg, cw, "playForwardB");
      playForwardB.addActionListener(parent);
      playForwardB.addKeyListener(keyParent);
      playForwardB.setToolTipText("Play");

      endB = new JButton(" >| ");
      endB.setBorder(new BevelBorder(BevelBorder.RAISED));
      endB.setActionCommand("endB");
      endB.addActionListener(parent);
      endB.addKeyListener(keyParent);
      endB.setToolTipText("Jump to End");

      buttonPanel.add(startB);
      buttonPanel.add(playBackB);
      buttonPanel.add(stepBackB);
      buttonPanel.add(stopB);
      buttonPanel.add(stepForwardB);
      buttonPanel.add(playForwardB);
      buttonPanel.add(endB);

      this.add(buttonPanel);
      
		// No range is set, so the ChangeListener sees the default JSlider scale of 0 to 100,
		// starting at 50.
		slider = new JSlider(JSlider.HORIZONTAL);
		slider.addChangeListener(sliderParent);
		this.add(slider);

      this.validate();
   }

   /**
    * An unrecognised command changes nothing. Start, stop and end light stop and re-enable both
    * step buttons. The play commands light their own button and turn stepping off. The step
    * commands only light stop, since they can fire only while stepping is enabled.
    */
   public void vcrButtonAction(ActionEvent ae)
   {
      if(ae.getActionCommand().equals("startB"))
      {
         stopB.on();
         playBackB.off();
         playForwardB.off();
         stepBackB.setEnabled(true);
         stepForwardB.setEnabled(true);
      }
      else if(ae.getActionCommand().equals("playBackB"))
      {
         playBackB.on();
         // Stepping stays off while either play button is lit; only start, stop and end enable it
         // again.
         stepBackB.setEnabled(false);
         stepForwardB.setEnabled(false);
         stopB.off();
         playForwardB.off();
      }
      else if(ae.getActionCommand().equals("stepBackB"))
      {
         stopB.on();
         playBackB.off();
         playForwardB.off();
      }
      else if(ae.getActionCommand().equals("stopB"))
      {
         stopB.on();
         playBackB.off();
         playForwardB.off();
         stepBackB.setEnabled(true);
         stepForwardB.setEnabled(true);
      }
      else if(ae.getActionCommand().equals("stepForwardB"))
      {
         stopB.on();
         playBackB.off();
         playForwardB.off();
      }
      else if(ae.getActionCommand().equals("playForwardB"))
      {
         playForwardB.on();
         stepBackB.setEnabled(false);
         stepForwardB.setEnabled(false);
         stopB.off();
         playBackB.off();
      }
      else if(ae.getActionCommand().equals("endB"))
      {
         stopB.on();
         playBackB.off();
         playForwardB.off();
         stepBackB.setEnabled(true);
         stepForwardB.setEnabled(true);
      }
   }
}
