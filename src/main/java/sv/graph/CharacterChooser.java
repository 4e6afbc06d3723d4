/*
 * A Swing panel for picking one character from a chosen Unicode block. A combo box selects the
 * block, a rows-by-columns grid of buttons shows one page of the characters in that block that the
 * current font can display, previous and next buttons page through the block, and a single row
 * keeps the most recently picked characters. Choosing a block, paging and changing the font all go
 * through setChars, which rewrites the grid button texts in place and hides any unused buttons.
 * Clicking a character button records it as the selection, highlights it and notifies the
 * registered ChangeListeners.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.lang.Character.UnicodeBlock;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

class CharacterChooser extends JComponent 
{
    private static final long serialVersionUID = -8309506714604580864L;
    
    private static final int DEFAULT_ROWS = 5;
    private static int DEFAULT_COLUMNS = 10;
    private static final UnicodeBlock[] DEFAULT_UNICODEBLOCKS = 
    {
                UnicodeBlock.BASIC_LATIN, 
                UnicodeBlock.GREEK,
                UnicodeBlock.MATHEMATICAL_OPERATORS,
                UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS
    };
    /**
     * This is an instance field, so each chooser gets its own 20-point plain serif font, and every
     * constructor passes it to createCharacterChooser.
     */
    private final Font DEFAULT_FONT = new Font("Serif", Font.PLAIN, 20);
    
    private JButton[] btnChr;
    private JButton[] btnRecentChar;
    private JComboBox cmbBlock;
    /**
     * Font for all character buttons; setChars also uses it to test whether a character can be
     * displayed, and applyFont replaces it.
     */
    private Font font;
    /**
     * Text of the last clicked character button; it stays null until the first click.
     */
    private String character;
    private EventListenerList eventListeners;
    /**
     * Set only at the end of createCharacterChooser; applyFont ignores any call made before then,
     * when the button arrays and combo box do not exist yet.
     */
    private boolean hasInitialized = false;
    
    public CharacterChooser()
    {
        createCharacterChooser(DEFAULT_UNICODEBLOCKS, DEFAULT_ROWS, DEFAULT_COLUMNS, DEFAULT_FONT);
    }
    public CharacterChooser(int rows, int columns)
    {
        createCharacterChooser(DEFAULT_UNICODEBLOCKS, rows, columns, DEFAULT_FONT);
    }
    public CharacterChooser(UnicodeBlock[] unicodeBlocks)
    {
        createCharacterChooser(unicodeBlocks, DEFAULT_ROWS, DEFAULT_COLUMNS, DEFAULT_FONT);
    }
    public CharacterChooser(UnicodeBlock[] unicodeBlocks, int rows, int columns)
    {
        createCharacterChooser(unicodeBlocks, rows, columns, DEFAULT_FONT);
    }
    
    /**
     * The listeners defined here refer to btnChr, btnRecentChar and cmbBlock, which are assigned
     * later in this method but before any event can reach the listeners.
     */
    private void createCharacterChooser(UnicodeBlock[] unicodeBlocks, int rows, int columns, Font font)
    {    
        
        this.font = font;
        eventListeners = new EventListenerList();
        
        
        final ActionListener blockListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Scans the newly selected block from code point 0 forward without retry, so the
                // grid shows the first displayable characters of the block.
                setChars((UnicodeBlock)cmbBlock.getSelectedItem(), (char)0, true, false);
            }
        };
        
        final ActionListener buttonListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JButton btn = (JButton)e.getSource();
                // Grid buttons never set an action command, so theirs defaults to their
                // one-character text and can never equal "Recent"; only the recent row sends that
                // command.
                character = btn.getText();
                
                // Default border
                for (int i = 0; i < btnChr.length; i++)
                    btnChr[i].setBorder(BorderFactory.createLineBorder(Color.black, 1));
                for (int i = 0; i < btnRecentChar.length; i++)
                    btnRecentChar[i].setBorder(BorderFactory.createLineBorder(Color.black, 1));
                
                // Selected border
                btn.setBorder(BorderFactory.createLineBorder(new Color(0,0,255), 2));
                
                // Do not update the recent char list when a recent char is selected
                if (!e.getActionCommand().equals("Recent"))
                {
                    // Shift recently used characters one position to the right
                    for (int i = btnRecentChar.length - 1; i > 0; i--)
                    {
                        // Walks from the last slot down so each text is copied before it is
                        // overwritten: with 10 columns, slot 9 takes slot 8, and so on down to
                        // slot 1 taking slot 0, and the old entry in slot 9 drops off.
                        btnRecentChar[i].setText(btnRecentChar[i-1].getText());
                        btnRecentChar[i].setToolTipText(btnRecentChar[i-1].getToolTipText());
                        
                        // A slot is enabled only when its predecessor was, and slot 0 is enabled
                        // on every add, so the enabled slots always form a prefix of the row.
                        if (btnRecentChar[i-1].isEnabled())
                            btnRecentChar[i].setEnabled(true);
                    }
                    
                    // Add selected char to recent char list
                    btnRecentChar[0].setText(btn.getText());
                    btnRecentChar[0].setToolTipText(btn.getToolTipText());
                    btnRecentChar[0].setEnabled(true);
                }
                
                // Inform listeners
                fireChangeEvent();
            }
        };
        
        ActionListener navigationListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An invisible first button means the page shows no characters, so there is
                // nothing to page from.
                if (!btnChr[0].isVisible())
                {
                    return;
                }
                else
                {
                    // Get first Char
                    char firstChar = btnChr[0].getText().charAt(0);
                    
                    // Find last visible char
                    char lastChar = 0;
                    int lastCharIndex;
                    // Scans from the end because setChars hides the trailing unused buttons on a
                    // short page.
                    for (lastCharIndex = btnChr.length - 1; lastCharIndex >= 0; lastCharIndex--)
                    {
                        if (btnChr[lastCharIndex].isVisible())
                        {
                            lastChar = btnChr[lastCharIndex].getText().charAt(0);
                            break;
                        }
                    }
                    
                    // Page backward or forward through the selected Unicode block
                    if (e.getActionCommand().equals("Previous"))
                        setChars((UnicodeBlock)cmbBlock.getSelectedItem(), (char)(firstChar - 1), false, true);
                    // Previous scans backward from just before the first character. Next scans
                    // forward from just after the last visible character with retry on, so if the
                    // block has no further displayable characters, setChars redraws the current
                    // page instead of leaving the grid empty.
                    if (e.getActionCommand().equals("Next"))
                        setChars((UnicodeBlock)cmbBlock.getSelectedItem(), (char)(lastChar + 1), true, true);
                }
            }
        };
        
        // Label unicode block; drop down list of selectable blocks
        JPanel blockPanel = new JPanel();
        blockPanel.add(new JLabel("Unicode Block: "));
        // The combo box holds the UnicodeBlock objects themselves, so getSelectedItem can be cast
        // to UnicodeBlock and compared with UnicodeBlock.of.
        cmbBlock = new JComboBox(unicodeBlocks);
        cmbBlock.addActionListener(blockListener);
        blockPanel.add(cmbBlock);
        
        // Create characters
        btnChr = new JButton[rows * columns];
        JPanel charPanel = new JPanel();
        // The grid has 1-pixel gaps; with the defaults it is 5 by 10, so a page holds 50
        // characters.
        charPanel.setLayout(new GridLayout(rows, columns, 1, 1));
        for (int i = 0; i < btnChr.length; i++)
        {
            btnChr[i] = new JButton(" ");
            btnChr[i].setFont(font);
            btnChr[i].setBorder(BorderFactory.createLineBorder(Color.black, 1));
            btnChr[i].setOpaque(true);
            btnChr[i].setBackground(Color.white);
            btnChr[i].setHorizontalTextPosition(SwingConstants.CENTER);
            btnChr[i].addActionListener(buttonListener);
            charPanel.add(btnChr[i]);
        }
        
        // Recently used characters
        btnRecentChar = new JButton[columns];
        JPanel recentCharPanel = new JPanel();
        // The recent row has one button per grid column.
        recentCharPanel.setLayout(new GridLayout(1, columns, 1, 1));
        for (int i = 0; i < btnRecentChar.length; i++)
        {
            btnRecentChar[i] = new JButton(" ");
            // buttonListener uses this command to tell a recent-row click from a grid click.
            btnRecentChar[i].setActionCommand("Recent");
            // Stays disabled until a character is shifted into this slot.
            btnRecentChar[i].setEnabled(false);
            btnRecentChar[i].setFont(font);
            btnRecentChar[i].setBorder(BorderFactory.createLineBorder(Color.black, 1));
            btnRecentChar[i].setOpaque(true);
            btnRecentChar[i].setBackground(Color.white);
            btnRecentChar[i].setHorizontalTextPosition(SwingConstants.CENTER);
            btnRecentChar[i].addActionListener(buttonListener);
            recentCharPanel.add(btnRecentChar[i]);
        }
        
        // Create navigation buttons
        JButton btnPrev = new JButton(" < ");
        btnPrev.setActionCommand("Previous");
        btnPrev.addActionListener(navigationListener);
        JButton btnNext = new JButton(" > ");
        btnNext.setActionCommand("Next");
        btnNext.addActionListener(navigationListener);
        
        // Stacks the block selector, grid, navigation buttons and recent row vertically, with
        // 5-pixel spacers between them.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        blockPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 
        add(blockPanel);
        add(Box.createRigidArea(new Dimension(1, 5)));
        charPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 
        add(charPanel);
        JPanel panelNaviBtn = new JPanel();
        panelNaviBtn.setLayout(new BoxLayout(panelNaviBtn, BoxLayout.X_AXIS));
        panelNaviBtn.add(Box.createHorizontalGlue());
        panelNaviBtn.add(btnPrev);
        panelNaviBtn.add(Box.createRigidArea(new Dimension(2, 1)));
        panelNaviBtn.add(btnNext);
        panelNaviBtn.add(Box.createHorizontalGlue());
        add(Box.createRigidArea(new Dimension(1, 5)));
        add(panelNaviBtn);
        add(Box.createRigidArea(new Dimension(1, 5)));
        recentCharPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 
        add(recentCharPanel);

        // Initialize
        cmbBlock.setSelectedIndex(0);
        // The setSelectedIndex call just before this fires the combo box action event, so
        // blockListener has already filled the grid from the first block; the first grid button
        // then gets the blue selection border.
        btnChr[0].setBorder(BorderFactory.createLineBorder(new Color(0,0,255), 2));
        hasInitialized = true;
    }
    
    /**
     * Fills the grid starting at firstChar, stepping forward or backward through code points and
     * keeping only those that belong to the combo box's selected block and that the font can
     * display. The unicodeBlock argument is only passed on to recursive calls; the block test
     * reads cmbBlock directly. A forward scan fills from index 0 up, and a backward scan fills
     * from the last index down.
     */
    private void setChars(UnicodeBlock unicodeBlock, char firstChar, boolean forward, boolean retry)
    {
        
        // Saved before any button is overwritten, so a forward page that finds nothing can restore
        // the previous page.
        char oldFirstChar = btnChr[0].getText().charAt(0);
        
        // Starts one step outside the array, so the first match lands on index 0 when going
        // forward or on the last index when going backward.
        int curButtonCh = (forward) ? -1 : btnChr.length;
        // Walking backward past 0 wraps to 0xFFFF, which ends the loop
        for (char ch = firstChar; ch < 0xFFFF; ch = (char)(forward ? (ch + 1) : (ch - 1)))
        {
            if (cmbBlock.getSelectedItem().equals(UnicodeBlock.of(ch)) && font.canDisplay(ch))
            {
                if (forward)
                    curButtonCh++;
                else
                    curButtonCh--;
                
                // A slot past either end means the page is full and one more match exists, so the
                // scan stops. Example: with 50 buttons and only 20 matches before firstChar, a
                // backward fill ends at index 30, and the code below refills forward from the
                // character in button 30.
                if (curButtonCh == btnChr.length || curButtonCh == -1)
                    break;
                btnChr[curButtonCh].setText(Character.toString(ch));
                // The tooltip shows the decimal code point; for example, 'A' shows 65.
                btnChr[curButtonCh].setToolTipText(Integer.toString(ch));
                btnChr[curButtonCh].setVisible(true);
            }
        }

        // If curButtonCh is still -1 after a forward scan, nothing matched from firstChar onward.
        // A backward scan that finds nothing leaves curButtonCh at btnChr.length, and the grid
        // stays unchanged.
        if ((curButtonCh == -1) && forward && retry)
        {
            // Retry is off in this call, so an empty result cannot recurse again.
            setChars(unicodeBlock, oldFirstChar, forward, false);
            return;
        }
        
        // Mark last buttons as not visible
        if (forward)
            while (curButtonCh < btnChr.length - 1)
                btnChr[++curButtonCh].setVisible(false);
        // A short backward page is refilled forward from its earliest character
        else if (curButtonCh > 0 && curButtonCh < btnChr.length)
            setChars(unicodeBlock, btnChr[curButtonCh].getText().charAt(0), true, false);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        eventListeners.add(ChangeListener.class, l);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        eventListeners.remove(ChangeListener.class, l);
    }
    
    protected void fireChangeEvent()
    {
        // A new event is created on each call with this chooser as its source; listeners read the
        // choice through getSelectedCharacter or getSelectedString.
        ChangeEvent e = new ChangeEvent(this);
        Object[] listeners = eventListeners.getListeners(ChangeListener.class);
        
        for (int i = 0; i < listeners.length; i++)
            ((ChangeListener)listeners[i]).stateChanged(e);
    }
    
    @Override
    public void setFont(Font font)
    {
        // Does not call the superclass, so the font reaches only the character buttons and the
        // component's own font property stays as it is.
        applyFont(font);
    }
    
    public void setFontFace(String fontName)
    {
        // Keeps the current style and size and changes only the face.
        applyFont(new Font(fontName, font.getStyle(), font.getSize()));
    }
    
    private void applyFont(Font font)
    {
        if (!hasInitialized)
            return;
        
        // Every button gets the size of the font's largest glyph bounds, so all cells are equal
        // and can fit any character the font draws.
        Rectangle2D bounds = font.getMaxCharBounds(new FontRenderContext(null, true, true)); 
        this.font = font;
        
        for (int i = 0; i < btnChr.length; i++)
        {
            btnChr[i].setFont(this.font);
            btnChr[i].setPreferredSize(new Dimension((int)bounds.getWidth(), (int)bounds.getHeight()));
        }
        for (int i = 0; i < btnRecentChar.length; i++)
        {
            btnRecentChar[i].setFont(this.font);
            btnRecentChar[i].setPreferredSize(new Dimension((int)bounds.getWidth(), (int)bounds.getHeight()));
        }
        // Redraws from the current first character, so the grid reflects which characters the new
        // font can display.
        setChars((UnicodeBlock)cmbBlock.getSelectedItem(), btnChr[0].getText().charAt(0), true, false);
    }
    
    public char getSelectedCharacter()
    {
        // character is set only by a button click; this returns its first char.
        return character.charAt(0);
    }
    
    public String getSelectedString()
    {
        return character;
    }
}
