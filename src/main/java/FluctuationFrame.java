/*
 * Edits the analytical fluctuation parameters of a shared Fwr model in a small internal frame.
 * Each text field starts with the model's value and uses this frame as its key listener, so every
 * key release parses that field through processCommand and writes the value straight into the
 * model. Each width ΔK and its wavelength λ are kept reciprocal, λ = 2/ΔK, so editing one rewrites
 * the other field. The setters fill a field and then run the same parse path that typed input
 * uses.
 */
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class FluctuationFrame
    extends JInternalFrame
    implements KeyListener
{
    /**
     * Static, so the most recently constructed frame's model replaces the one used by every
     * instance; all parsing and setters read and write through it.
     */
    static Fwr fwr;

	JTextField deltaKxTF; // Delta Kx and ky
	JTextField deltaKyTF;
	JTextField lambdaXTF; // lambda x and y
	JTextField lambdaYTF;
	JTextField KxTF; // Fluctuation wave vector
	JTextField KyTF;
	JTextField fluctuationLevelTF; // Fluctuation level
	JButton plotB;

	/**
	 * Only the iconifiable flag of the JInternalFrame constructor is true, so the frame cannot be
	 * resized, closed or maximized. The model must be assigned before the fields are built,
	 * because each field's initial text is read from it.
	 */
	public FluctuationFrame(Fwr PFwr)
    {
		super("Fluctuation", false, false, false, true);

        fwr = PFwr;
        setSize(400, 240);

		JLabel label, label1, label2,label3, label4,label5, label6, label7;

        // ----------------------------------------------------------------------
        // Width of Fluctuation in Kx and Ky and lambda
		deltaKxTF = new JTextField("   ", 8); // deltaKx and ky
		deltaKxTF.setText(String.valueOf(fwr.deltaKx));
		deltaKxTF.addKeyListener(this);
		label = new JLabel("\u0394 Kx");

		deltaKyTF = new JTextField("   ", 8);
		deltaKyTF.setText(String.valueOf(fwr.deltaKy));
		deltaKyTF.addKeyListener(this);
		label1 = new JLabel("\u0394 Ky");

		lambdaXTF = new JTextField("   ", 8); // lambdaX and y
		lambdaXTF.setText(String.valueOf(fwr.lambdaX));
		lambdaXTF.addKeyListener(this);
        label2 = new JLabel("        \u03BB x");

        lambdaYTF = new JTextField("   ", 8);
		lambdaYTF.setText(String.valueOf(fwr.lambdaY));
		lambdaYTF.addKeyListener(this);
        label3 = new JLabel("        \u03BB y");

        // Fluctuation wave numbers
		KxTF = new JTextField("   ", 8); // fluctuation wave vector
		KxTF.setText(String.valueOf(fwr.Kx));
		KxTF.addKeyListener(this);
        label4 = new JLabel("Kx  ");

		KyTF = new JTextField("   ", 8);
		KyTF.setText(String.valueOf(fwr.Ky));
		KyTF.addKeyListener(this);
        label5 = new JLabel("        Ky");

        // Fluctuation level
		fluctuationLevelTF = new JTextField("   ", 8);
		fluctuationLevelTF.setText(String.valueOf(fwr.fluctuationLevel));
		fluctuationLevelTF.addKeyListener(this);
		label6 = new JLabel("Fluctuation Level");

		label7 = new JLabel("             "); // for alignment

		plotB = new JButton("Plot");
		plotB.setEnabled(false);

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 5, 5);
		JPanel firstLP = new JPanel( fl );
		firstLP.add(label);
		firstLP.add(deltaKxTF);
		firstLP.add(label2);
		firstLP.add(lambdaXTF);

		JPanel secondLP = new JPanel(fl);

		secondLP.add(label1);
		secondLP.add(deltaKyTF);
		secondLP.add(label3);
		secondLP.add(lambdaYTF);

		JPanel thirdLP = new JPanel(fl);
		thirdLP.add(label4);
		thirdLP.add(KxTF);
		thirdLP.add(label5);
		thirdLP.add(KyTF);

		JPanel fourthLP = new JPanel(fl);
		fourthLP.add(label6);
		fourthLP.add(fluctuationLevelTF);
		fourthLP.add(label7);

		JPanel fifthLP = new JPanel();
		fifthLP.setBorder(new TitledBorder("Analytical"));
		fifthLP.setLayout(new BoxLayout(fifthLP, BoxLayout.Y_AXIS));
		fifthLP.add(firstLP);
		fifthLP.add(secondLP);
		fifthLP.add(thirdLP);
		fifthLP.add(fourthLP);

		JPanel leftPP = new JPanel();
		leftPP.setLayout(new BoxLayout(leftPP, BoxLayout.Y_AXIS));
		leftPP.add(fifthLP);

		getContentPane().add(leftPP);
    }

	// ---------------------------------------------------------------------------------------
	public void setDelta(double dx, double dy)
    {
// Set delta Kx and Ky
		deltaKxTF.setText(String.valueOf(dx));		processCommand(deltaKxTF);
		// Filling the field and then running processCommand sends ΔKy through the same path as
		// typed input, so fwr.deltaKy and the λy field are both updated; text from String.valueOf
		// parses back to the same double.
		deltaKyTF.setText(String.valueOf(dy));		processCommand(deltaKyTF);
    }

	// ---------------------------------------------------------------------------------------
	public void setKxKy(double kx, double ky)
    {
		KxTF.setText(String.valueOf(kx));		processCommand(KxTF);
		KyTF.setText(String.valueOf(ky));		processCommand(KyTF);
    }


// Set fluctuation level
	public void setLevel(double dl)
    {
		// The level takes the same fill-then-parse route as typed input, which stores it in
		// fwr.fluctuationLevel.
		fluctuationLevelTF.setText(String.valueOf(dl));		processCommand(fluctuationLevelTF);
    }

	// ---------------------------------------------------------------------------------------
	public void processCommand(JTextField theTF)
    {
		// Dispatch is by identity on the field reference, so only the branch for that field runs,
		// and a field not in this frame changes nothing. In every branch, text that does not parse
		// as a double, such as an empty field or a lone minus sign during typing, throws, and the
		// empty catch leaves the model at its previous value.
		if (theTF == fluctuationLevelTF)
        {
			try
            {
				String theFluctuationLevelS = fluctuationLevelTF.getText();
				Double theFluctuationLevelD = new Double(theFluctuationLevelS);
				fwr.fluctuationLevel = theFluctuationLevelD.doubleValue();
			}
			catch(Exception e)
            {
            }
		}

		// -----------------------------------------------------------------------------------
		// delta Kx and delta Ky
        else if (theTF == deltaKxTF)
        {
			try
            {
				String thedeltaKxS = deltaKxTF.getText();
				Double thedeltaKxD = new Double(thedeltaKxS);
			    fwr.deltaKx = thedeltaKxD.doubleValue();

				// Width and wavelength are reciprocal with factor 2: ΔKx = 0.5 gives λx = 2/0.5 =
				// 4.0. A ΔKx of 0 gives Infinity rather than an exception, because this is double
				// division. setText on the partner field fires no key event, so this method is not
				// re-entered.
				fwr.lambdaX = 2./fwr.deltaKx;
				lambdaXTF.setText(String.valueOf(fwr.lambdaX)); // new wavelength
			}
			catch(Exception e)
            {
            }
		}
        else if (theTF == deltaKyTF)
        {
			try
            {
				String thedeltaKyS = deltaKyTF.getText();
				Double thedeltaKyD = new Double(thedeltaKyS);
				fwr.deltaKy = thedeltaKyD.doubleValue();

				fwr.lambdaY = 2./fwr.deltaKy;
				lambdaYTF.setText(String.valueOf(fwr.lambdaY));
			}
			catch(Exception e)
            {
            }
		}

		// ---------------------------------------------------------------------------------------
		// local fluctuation wavelength
        else if (theTF == lambdaXTF)
        {
			try
            {
				String thelambdaXS = lambdaXTF.getText();
				Double thelambdaXD = new Double(thelambdaXS);
				fwr.lambdaX = thelambdaXD.doubleValue();

				// Inverse of the ΔKx branch: λx = 4.0 gives ΔKx = 2/4.0 = 0.5, which is shown back
				// in the ΔKx field.
				fwr.deltaKx = 2./fwr.lambdaX;
				deltaKxTF.setText(String.valueOf(fwr.deltaKx));
			}
			catch(Exception e)
            {
            }
		}
        else if (theTF == lambdaYTF)
        {
			try
            {
				String thelambdaYS = lambdaYTF.getText();
				Double thelambdaYD = new Double(thelambdaYS);
				fwr.lambdaY = thelambdaYD.doubleValue();

				fwr.deltaKy = 2./fwr.lambdaY;
				deltaKyTF.setText(String.valueOf(fwr.deltaKy));
			}
			catch(Exception e)
            {
            }
		}

		// -----------------------------------------------------------------------------------
		// Fluctuation Kx and Ky
        else if (theTF == KxTF)
        {
			try
            {
				// Kx and Ky are stored on their own, with no derived partner field.
				String theKxS = KxTF.getText();
				Double theKxD = new Double(theKxS);
				fwr.Kx = theKxD.doubleValue();
			}
			catch(Exception e)
            {
            }
		}
        else if (theTF == KyTF)
        {
			try
            {
				String theKyS = KyTF.getText();
				Double theKyD = new Double(theKyS);
				fwr.Ky = theKyD.doubleValue();
			}
			catch(Exception e)
            {
            }
		}
    }

	// ---------------------------------------------------------------------------------------
	// These methods handle keys typed, pressed and released on any textField
	// ---------------------------------------------------------------------------------------
	public void keyTyped(KeyEvent e)
    {

    }

	// ---------------------------------------------------------------------------------------
	public void keyPressed(KeyEvent e)
    {

    }
	// ---------------------------------------------------------------------------------------
	public void keyReleased(KeyEvent e)
    {
		// The cast holds because this listener is added only to the seven text fields in the
		// constructor. The update runs on release, when the typed character is already in the
		// field's text.
		processCommand((JTextField)e.getComponent());
    }

}
