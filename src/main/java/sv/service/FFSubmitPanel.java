/*
 * Builds a Swing form that collects data-source, plasma-state and simulation settings, checks
 * them, and passes them to FFManager either to open an rplot session or to submit a batch job.
 * Key-release listeners recheck each text field as it is typed and paint it with errorColor or
 * white. The Browse Run, Check Values and Submit Job buttons each start a new SwingWorker whose
 * background thread calls browseRun, checkTOI or submitJob, and each of these validates before
 * calling FFManager. validateInput is the one check used both for live feedback and by
 * validateAll, which walks requiredInputs before a job is sent.
 */
package sv.service;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.swingworker.SwingWorker;

import sv.graph.MDSPanel;

public class FFSubmitPanel extends JPanel {
    /**
     * Background given to a field that fails validateInput and replaced by white once it passes;
     * it is set in the constructor after initComponents, and being public it can be read or
     * replaced by other code.
     */
    public Color errorColor; 
    
    /**
     * Inputs that validateAll checks, in the order they were added; it mixes an MDSPanel,
     * JTextFields and a ButtonGroup, so validateInput dispatches on the runtime type.
     * stepsTextField is not listed itself and is checked through targetButtonGroup only while
     * Fixed is selected.
     */
    private ArrayList requiredInputs;
    
    /**
     * Fetched once in the constructor and used by browseRun and checkTOI to open rplot and by
     * submitJob to send the job string.
     */
    private FFManager ffManager;
    
    private JLabel browseHelpLabel;
    private JButton browseRunButton;
    private JButton checkTOIButton;
    private JComboBox cpusComboBox;
    private JLabel cpusLabel;
    private JLabel depositionLabel;
    private JTextField depositionTextField;
    private JLabel durationLabel;
    private JTextField durationTextField;
    private JRadioButton fixedRadioButton;
    private JSeparator jSeparator1;
    private JLabel jobWarningLabel;
    private MDSPanel mdsPanel;
    private JPanel optionsPanel;
    private JLabel particlesLabel;
    private JTextField particlesTextField;
    private JRadioButton pshareRadioButton;
    private JRadioButton seriesRadioButton;
    private JLabel simulationTitleLabel;
    private JLabel stateTitleLabel;
    private JLabel stepsLabel;
    private JTextField stepsTextField;
    private JButton submitButton;
    private ButtonGroup targetButtonGroup;
    private JLabel targetLabel;
    private JLabel toiLabel;
    private JTextField toiTextField;
    private JLabel toiTipLabel;
    private JRadioButton tshareRadioButton;
    private JLabel versionLabel;
    private ButtonGroup versionbuttonGroup;
    
    public FFSubmitPanel(){
        // initComponents must run first because it creates every widget that requiredInputs
        // stores; filling the list before it would store nulls.
        initComponents();
        
        ffManager = FFManager.getInstance();

        errorColor = new Color(225, 102, 116);
        requiredInputs = new ArrayList();
        requiredInputs.add(mdsPanel);
        requiredInputs.add(toiTextField);
        requiredInputs.add(durationTextField);
        requiredInputs.add(targetButtonGroup);
        requiredInputs.add(particlesTextField);
        requiredInputs.add(depositionTextField);
    }
    
    
    
    /**
     * Creates the widgets, sets texts and fonts, wires listeners and lays everything out with
     * GroupLayout. Every component added to a GroupLayout must appear in both its horizontal and
     * vertical groups or layout fails with an exception, so a new widget must be added to both
     * groups.
     */
    private void initComponents() {
        
        targetButtonGroup = new ButtonGroup();
        versionbuttonGroup = new ButtonGroup();
        // Supplies the server, tokamak, year and run ID read by submitJob, and the rplot command
        // read by browseRun and checkTOI.
        mdsPanel = new MDSPanel(false);
        optionsPanel = new JPanel();
        stateTitleLabel = new JLabel();
        toiLabel = new JLabel();
        toiTextField = new JTextField();
        checkTOIButton = new JButton();
        toiTipLabel = new JLabel();
        durationLabel = new JLabel();
        durationTextField = new JTextField();
        targetLabel = new JLabel();
        fixedRadioButton = new JRadioButton();
        seriesRadioButton = new JRadioButton();
        stepsLabel = new JLabel();
        stepsTextField = new JTextField();
        jSeparator1 = new JSeparator();
        simulationTitleLabel = new JLabel();
        particlesLabel = new JLabel();
        particlesTextField = new JTextField();
        depositionLabel = new JLabel();
        depositionTextField = new JTextField();
        cpusLabel = new JLabel();
        cpusComboBox = new JComboBox();
        versionLabel = new JLabel();
        pshareRadioButton = new JRadioButton();
        tshareRadioButton = new JRadioButton();
        jobWarningLabel = new JLabel();
        submitButton = new JButton();
        browseRunButton = new JButton();
        browseHelpLabel = new JLabel();

        mdsPanel.setBorder(BorderFactory.createTitledBorder("Data"));

        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

        // Font style 1 is Font.BOLD; the style 0 used for the tip labels below is Font.PLAIN.
        stateTitleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        stateTitleLabel.setText("Plasma State Parameters");

        toiLabel.setText("Time of Interest");

        toiTextField.setColumns(8);
        // Validation runs on key release, so the field is rechecked after every keystroke,
        // deletions included, and its colour follows the current text.
        toiTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                toiTextFieldKeyReleased(evt);
            }
        });

        checkTOIButton.setText("Check Values");
        checkTOIButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkTOIButtonActionPerformed(evt);
            }
        });

        toiTipLabel.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        toiTipLabel.setForeground(new Color(102, 102, 102));
        toiTipLabel.setText("<html>After choosing a time of interest, click check values to open a new window<br />containing slowing-down time profiles and other useful quantities.");

        durationLabel.setText("Duration");

        durationTextField.setColumns(8);
        durationTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                durationTextFieldKeyReleased(evt);
            }
        });

        targetLabel.setText("Target Plasma");

        // The group makes Fixed and Time Series mutually exclusive; Fixed starts selected, so
        // stepsTextField starts enabled and is part of what validateAll checks.
        targetButtonGroup.add(fixedRadioButton);
        fixedRadioButton.setMnemonic('f');
        fixedRadioButton.setSelected(true);
        fixedRadioButton.setText("Fixed");
        fixedRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fixedRadioButtonActionPerformed(evt);
            }
        });

        targetButtonGroup.add(seriesRadioButton);
        seriesRadioButton.setMnemonic('t');
        seriesRadioButton.setText("Time Series");
        seriesRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seriesRadioButtonActionPerformed(evt);
            }
        });

        stepsLabel.setText("Number of Steps");

        stepsTextField.setColumns(4);
        stepsTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                stepsTextFieldKeyReleased(evt);
            }
        });

        simulationTitleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        simulationTitleLabel.setText("Simulation Parameters");

        particlesLabel.setText("Number of Monte Carlo Particles");

        particlesTextField.setColumns(10);
        particlesTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                particlesTextFieldKeyReleased(evt);
            }
        });

        depositionLabel.setText("Number of Deposition Particles");

        depositionTextField.setColumns(10);
        depositionTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                depositionTextFieldKeyReleased(evt);
            }
        });

        cpusLabel.setText("Number of CPUs");

        // The items are strings, and submitJob concatenates the selected item straight into the -c
        // flag, so choosing 4 yields -c4.
        cpusComboBox.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "4", "8", "16", "32" }));

        versionLabel.setText("TRANSP Version");

        versionbuttonGroup.add(pshareRadioButton);
        pshareRadioButton.setSelected(true);
        pshareRadioButton.setText("pshare");

        versionbuttonGroup.add(tshareRadioButton);
        tshareRadioButton.setText("tshare");

        // Horizontal layout of the options box: each state row is a sequential group with 18-pixel
        // gaps, and the simulation rows use two parallel columns, so all four fields line up after
        // the widest label.
        GroupLayout optionsLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsLayout);
        optionsLayout.setHorizontalGroup(
            optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(optionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addComponent(stateTitleLabel)
                    .addGroup(optionsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(toiTipLabel))
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addComponent(toiLabel)
                                .addGap(18, 18, 18)
                                .addComponent(toiTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(checkTOIButton))
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addComponent(durationLabel)
                                .addGap(18, 18, 18)
                                .addComponent(durationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(targetLabel)
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(fixedRadioButton)
                                .addGap(18, 18, 18)
                                .addComponent(seriesRadioButton))
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addComponent(stepsLabel)
                                .addGap(18, 18, 18)
                                .addComponent(stepsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 86, Short.MAX_VALUE))
                    .addComponent(simulationTitleLabel)
                    .addGroup(optionsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(particlesLabel)
                            .addComponent(depositionLabel)
                            .addComponent(cpusLabel)
                            .addComponent(versionLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(optionsLayout.createSequentialGroup()
                                .addComponent(pshareRadioButton)
                                .addGap(18, 18, 18)
                                .addComponent(tshareRadioButton))
                            .addComponent(cpusComboBox, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                            .addComponent(depositionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(particlesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Vertical layout of the options box: each row is a BASELINE group so label text and field
        // text align, and the final container gap takes up any extra height.
        optionsLayout.setVerticalGroup(
            optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(optionsLayout.createSequentialGroup()
                .addComponent(stateTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(toiLabel)
                    .addComponent(toiTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkTOIButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toiTipLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(durationLabel)
                    .addComponent(durationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(targetLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fixedRadioButton)
                    .addComponent(seriesRadioButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(stepsLabel)
                    .addComponent(stepsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(simulationTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(particlesLabel)
                    .addComponent(particlesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(depositionLabel)
                    .addComponent(depositionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cpusLabel)
                    .addComponent(cpusComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(pshareRadioButton)
                    .addComponent(tshareRadioButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jobWarningLabel.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jobWarningLabel.setForeground(new Color(198, 66, 42));
        jobWarningLabel.setText("<html>Note: Every click of Submit Job button sends a job<br />to the batch system. Please only click once.</html>");

        submitButton.setText("Submit Job");
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });

        browseRunButton.setText("Browse Run");
        browseRunButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseRunButtonActionPerformed(evt);
            }
        });

        browseHelpLabel.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        browseHelpLabel.setForeground(new Color(102, 102, 102));
        browseHelpLabel.setText("<html>Click Browse Run to open an interactive rplot session connected to the MDS+<br />data input above. This is useful for finding your desired time of interest.</html>");

        
        // Main layout: Data panel, the browse row, the options box and the submit row, top to
        // bottom; the flexible gap before the submit row pushes it to the bottom when the panel is
        // taller than needed.
        GroupLayout panelLayout = new GroupLayout(this);
        this.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(mdsPanel, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(browseHelpLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, Short.MAX_VALUE)
                                .addComponent(browseRunButton))
                            .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(jobWarningLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 137, Short.MAX_VALUE)
                        .addComponent(submitButton)))
                .addContainerGap())
        );
        // mdsPanel is given minimum, preferred and maximum heights that pin it at 159 pixels,
        // while the options box keeps its preferred height.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mdsPanel, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(browseRunButton)
                    .addComponent(browseHelpLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(submitButton)
                    .addComponent(jobWarningLabel))
                .addContainerGap())
        );
    }
    
    private void seriesRadioButtonActionPerformed(ActionEvent evt) {
        // Time Series disables step entry and writes 0, so submitJob sends -e0; the group check
        // skips stepsTextField in this mode, so this value is not validated.
        stepsTextField.setEnabled(false);
        stepsTextField.setText("0");
    }
    
    private void browseRunButtonActionPerformed(ActionEvent evt) {
        // A SwingWorker can execute only once, so each click builds a new one; execute returns at
        // once and browseRun runs on a worker thread.
        RplotWorker rw = new RplotWorker("browse");
        rw.execute();
    }
    
    private void submitButtonActionPerformed(ActionEvent evt) {
        // Each click starts its own worker and so its own submission, which is what the warning
        // label beside the button tells the user; two clicks send two jobs.
        SubmitWorker sw = new SubmitWorker();
        sw.execute();
    }

    private void checkTOIButtonActionPerformed(ActionEvent evt) {
        RplotWorker rw = new RplotWorker("check");
        rw.execute();
    }

    private void fixedRadioButtonActionPerformed(ActionEvent evt) {
        // Re-enables step entry but keeps the current text, such as the 0 written by Time Series,
        // which as a whole number passes the integer check.
        stepsTextField.setEnabled(true);
    }

    private void toiTextFieldKeyReleased(KeyEvent evt) {
        // Live feedback only: the result is dropped and the visible effect is the field colour.
        validateInput(toiTextField);
    }

    private void durationTextFieldKeyReleased(KeyEvent evt) {
        validateInput(durationTextField);
    }

    private void stepsTextFieldKeyReleased(KeyEvent evt) {
        validateInput(stepsTextField);
    }

    private void particlesTextFieldKeyReleased(KeyEvent evt) {
        validateInput(particlesTextField);
    }

    private void depositionTextFieldKeyReleased(KeyEvent evt) {
        validateInput(depositionTextField);
    }
    
    /**
     * Returns true only when the data panel passes and openRplot reports success; with an invalid
     * panel openRplot is never called. It is invoked from RplotWorker, so it runs off the event
     * dispatch thread.
     */
    public boolean browseRun(){
        if(validateInput(mdsPanel)){
            System.out.println("Browse Run");
            if(ffManager.openRplot(mdsPanel.getRplotCommand(), "")){
                return true;
            }
        } 
        return false;
    }
    
    public boolean checkTOI(){
        // The data panel is checked before the time field; if the panel fails, the time field is
        // neither checked nor recoloured.
        if(validateInput(mdsPanel)){
            if(validateInput(toiTextField)){
                // The trimmed time is appended to the command, so a field holding " 2.5 " (which
                // Float.parseFloat accepts) gives "@plot_ntqt /time=2.5".
                String time = toiTextField.getText().trim();
                System.out.println("Check Values");
                if(ffManager.openRplot(mdsPanel.getRplotCommand(),
                                    "@plot_ntqt /time=" + time)){
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean submitJob(){
        // validateAll checks every required input even after one fails, so all bad fields are
        // coloured at once; only if all pass is the job string built and FFManager.sendJob's
        // result returned.
        if(validateAll()){
            System.out.println("FFSubmitPanel is submitting the job");
            // Flags are joined by colons in a fixed order, e.g. toi 0.5, duration 0.1, 10 steps,
            // 1000 particles and 4 CPUs give "...:-i0.5:-d0.1:-e10:-n1000:-c4". The field text
            // goes in untrimmed, so spaces around a toi or duration value, which the float check
            // accepts, reach the string.
            String jobParameters = 
                    "-s" + mdsPanel.getServer() + ":" +
                    "-t" + mdsPanel.getTokamak() + ":" +
                    "-y" + mdsPanel.getYear() + ":" +
                    "-r" + mdsPanel.getRunID() + ":" +
                    "-i" + toiTextField.getText() + ":" +
                    "-d" + durationTextField.getText() + ":" +
                    "-e" + stepsTextField.getText() + ":" +
                    "-n" + particlesTextField.getText() + ":" +
                    "-c" + cpusComboBox.getSelectedItem();
            if(isFixed()){
                // Only Fixed adds a flag; Time Series is conveyed by its absence.
                jobParameters += ":-f";
            }
            System.out.println("Submit Parameters: " + jobParameters);
            
            if(ffManager.sendJob(jobParameters)){
                return true;
            }
        }
        return false;
    }

    public boolean isFixed(){
        // Reads the radio state at call time, so both submitJob and the steps check follow
        // whatever is selected at that moment.
        return fixedRadioButton.isSelected();
    }
    
  
    
    /**
     * Returns false and colors the field on bad input, and returns true and resets it to white
     * otherwise. An empty text field fails, so a blank required field blocks submission. Objects
     * of any other type pass unless they are targetButtonGroup.
     */
    public boolean validateInput(Object input) {
        if(input instanceof MDSPanel){
            MDSPanel mp = (MDSPanel)input;
            // Delegates to the panel's own check; on failure it returns without changing the
            // panel's background, and on success it falls through to the white reset at the end,
            // since MDSPanel is a JComponent.
            if(!mp.validateInput()){
                return false;
            }
        } 
        else if(input instanceof JTextField){
            JTextField tf = (JTextField) input;

            String inputText = tf.getText();

            // Empty text fails, so a cleared required field shows the error color.
            if (inputText.length() == 0) {
                tf.setBackground(errorColor);
                return false;
            }
            // Always true after the empty check above; the parser is chosen by identity of the
            // field, and a field in neither list passes on any non-empty text.
            if (inputText.length() > 0) {

                if (tf == toiTextField || tf == durationTextField) {

                    try {
                        // Only whether parsing succeeds matters; the value is discarded, and text
                        // such as 2.5, -1 or 1e-3 passes.
                        Float.parseFloat(inputText);
                    } catch (NumberFormatException nfe) {

                        // a lone "." is tolerated while the user is still typing
                        if (inputText.equals(".") == false) {
                            tf.setBackground(errorColor);
                            return false;
                        }
                    }
                }

                // Counts must be whole numbers in int range.
                if (tf == stepsTextField || tf == particlesTextField
                        || tf == depositionTextField) {
                    try {
                        // Integer.parseInt rejects decimals, spaces and values outside the int
                        // range, so "1.5" or "3000000000" turn the field red, while "-5" passes.
                        Integer.parseInt(inputText);
                    } catch (NumberFormatException nfe) {
                        tf.setBackground(errorColor);
                        return false;
                    }
                }
            }
        }
        // A ButtonGroup is neither a JTextField nor a JComponent, so this is its only check: with
        // Fixed selected it stands for stepsTextField, whose own call does the colouring, and with
        // Time Series it always passes.
        if (input == targetButtonGroup) {
            if (isFixed()) {
                if (validateInput(stepsTextField) == false) {
                    return false;
                }
            }
        }
        // Reached only when every check above passed, so a field that was red turns white once
        // corrected; non-components such as the ButtonGroup are left untouched.
        if(input instanceof JComponent){
            JComponent jc = (JComponent)input;
            jc.setBackground(Color.white);
        }
        return true;
    }

    public boolean validateAll(){
        // A flag is used instead of returning on the first failure, so each required input is
        // checked and coloured in one pass, in list order.
        boolean valid = true;
        
        Iterator it = requiredInputs.iterator();
        
        while(it.hasNext()){
            Object current = it.next();
            if(validateInput(current) == false){
                valid = false;
            }
        }
        return valid;
    }
    
    
    /**
     * Runs browseRun or checkTOI on a background thread, chosen by the action string; any other
     * string does nothing and yields an empty result.
     */
    class RplotWorker extends SwingWorker<String, Integer> {

        private String action;
        
        public RplotWorker(String action) {
            this.action = action;
            System.out.println("RplotWorker Constructed");
        }

        /**
         * The boolean from browseRun or checkTOI is dropped and done does not read the result
         * string, so success and failure end the same way; any exception becomes an empty result.
         */
        public String doInBackground() {
            try {
                if(action.equals("browse")){
                    browseRun();
                    return "RplotWorker: rplot action called";
                } else if(action.equals("check")){
                    checkTOI();
                    return "RplotWorker: rplot action called";
                }
                return "";
                
            } catch (Exception e) {
                return "";
            }
        }
        
        /**
         * Runs on the event dispatch thread after doInBackground finishes and only logs.
         */
        public void done() {
            System.out.println("NUBEAM RplotWorker done.");
        }
    }
    
        /**
         * Runs submitJob off the event dispatch thread; as in RplotWorker, the returned boolean is
         * dropped and any exception becomes an empty result.
         */
        class SubmitWorker extends SwingWorker<String, Integer> {

        public SubmitWorker() {
            System.out.println("SubmitWorker Constructed");
        }

        public String doInBackground() {
            try {
                submitJob();
                return "submitJob called";
            } catch (Exception e) {
                return "";
            }
        }
        
        public void done() {
            System.out.println("NUBEAM Submission SwingWorker done.");
        }
    }
        
    

}
