/*
 * Shows a modal settings dialog with two checkboxes that force the injection frequency to 2000 or
 * to 1000, backed by values stored through DatabaseManager2. The constructor first writes defaults
 * for ten test settings that are missing or empty. It then builds the layout, loads both checkbox
 * states from the stored values and binds Esc to closing. Clicking a checkbox changes only what is
 * on screen. Apply writes both values as "1" or "0" and closes, while Cancel, Esc and the window
 * close button close without writing anything.
 */
package ui.main;

import app.DatabaseManager2;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for the buttons, the checkboxes and the window events, so
 * actionPerformed tells the sources apart by comparing them with the fields below.
 */
public class FrTestSettings1 extends JDialog implements ActionListener, WindowListener{
    private JButton cancelButton;
    private JCheckBox freq1000Box;
    private JCheckBox freq2000Box;
    private Box.Filler spacer;
    private JPanel bottomPanel;
    private JPanel innerPanel;
    private JButton applyButton;
    private JPanel paramsPanel;

    public FrTestSettings1(Frame owner) {
        // The true argument makes the dialog modal; the owner is also used to center the dialog
        // once it has been packed.
        super(owner, true);

        // Each block below writes a default only when the key is null or empty, so any existing
        // value, including "0", is kept. For example, a stored TEST_WAIT_RUNOFF of "25" stays as
        // it is, while a missing one becomes "10". This dialog edits only the two frequency keys;
        // the others are just seeded here.
        if (DatabaseManager2.getSetting("TEST_WAIT_RUNOFF") == null || DatabaseManager2.getSetting("TEST_WAIT_RUNOFF").isEmpty()) {
            DatabaseManager2.setSetting("TEST_WAIT_RUNOFF", Integer.toString(10));
        }

        if (DatabaseManager2.getSetting("TEST_TEXT_TRUE") == null || DatabaseManager2.getSetting("TEST_TEXT_TRUE").isEmpty()) {
            DatabaseManager2.setSetting("TEST_TEXT_TRUE", "Тест пройден");
        }

        if (DatabaseManager2.getSetting("TEST_TEXT_FALSE") == null || DatabaseManager2.getSetting("TEST_TEXT_FALSE").isEmpty()) {
            DatabaseManager2.setSetting("TEST_TEXT_FALSE", "Тест не пройден");
        }

        if (DatabaseManager2.getSetting("TEST_BREAK_OUTLET") == null || DatabaseManager2.getSetting("TEST_BREAK_OUTLET").isEmpty()) {
            DatabaseManager2.setSetting("TEST_BREAK_OUTLET", "0");
        }

        if (DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME") == null || DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME").isEmpty()) {
            DatabaseManager2.setSetting("TEST_CHECK_OUTLET_BY_TIME", "0");
        }        

        if (DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT") == null || DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT").isEmpty()) {
            DatabaseManager2.setSetting("TEST_BREAK_OUTLET_TEXT", "Тестирование остановлено");
        }

        if (DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO") == null || DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO").isEmpty()) {
            DatabaseManager2.setSetting("TEST_CONFIRM_INJECTOR_NO", "0");
        }

        if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000") == null || DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").isEmpty()) {
            DatabaseManager2.setSetting("TEST_SET_FREQUENCY_2000", "0");
        }

        if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000") == null || DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").isEmpty()) {
            // The 1000 frequency key is the one key seeded as on ("1"), so a fresh store opens
            // with that box ticked and the 2000 box clear.
            DatabaseManager2.setSetting("TEST_SET_FREQUENCY_1000", "1");
        }

        if (DatabaseManager2.getSetting("TEST_FAST_TEST") == null || DatabaseManager2.getSetting("TEST_FAST_TEST").isEmpty()) {
            DatabaseManager2.setSetting("TEST_FAST_TEST", "0");
        }
        
        ButtonGroup buttonGroup1 = new ButtonGroup();
        
        ButtonGroup buttonGroup2 = new ButtonGroup();
        
        paramsPanel = new JPanel();
        innerPanel = new JPanel();
        freq2000Box = new JCheckBox();
        freq1000Box = new JCheckBox();
        applyButton = new JButton();
        cancelButton = new JButton();
        // A minimum and preferred width of 0 with a maximum of 32767 lets the filler take up the
        // spare width of the button row, which pushes Apply and Cancel toward the right edge.
        spacer = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        bottomPanel = new JPanel();
        
        setAlwaysOnTop(true);
        // Toolkit modality blocks input to every window of the same toolkit while the dialog is
        // shown. The exclusion type keeps this dialog from being blocked by application-modal
        // dialogs, and together with always-on-top it stays reachable above the main window.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        addWindowListener(this);
        getContentPane().setLayout(new GridBagLayout());
        
        paramsPanel.setBorder(BorderFactory.createTitledBorder("Параметры тестирования:"));
        paramsPanel.setLayout(new GridBagLayout());
        
        innerPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        paramsPanel.add(innerPanel, gridBagConstraints);
        
        // The HTML text lets the label break onto two lines with bold parts, and TOP aligns the
        // text with the top of the box icon.
        freq2000Box.setText("<html><b>Принудительно установить частоту впрысков 2000</b>,<br>если налив менее <b>20</b> см.куб.</html>");
        freq2000Box.setVerticalTextPosition(SwingConstants.TOP);
        freq2000Box.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        paramsPanel.add(freq2000Box, gridBagConstraints);
        
        freq1000Box.setText("<html><b>Принудительно установить частоту впрысков  1000</b><br>для всех тестов</html>");
        freq1000Box.setVerticalTextPosition(SwingConstants.TOP);
        freq1000Box.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        paramsPanel.add(freq1000Box, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Both weights are 1.0, so the parameters panel takes all the extra space across five
        // columns, while the button row at gridy 9 keeps its preferred height.
        getContentPane().add(paramsPanel, gridBagConstraints);
        
        // getResource returns null when the image is not on the classpath, and the ImageIcon
        // constructor then fails, so the dialog cannot be built.
        applyButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        applyButton.setText("Применить");
        applyButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(applyButton, gridBagConstraints);
        // Enter triggers Apply from anywhere in the dialog unless the focused component consumes
        // the key.
        getRootPane().setDefaultButton(applyButton);
        
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("Отменить");
        cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(cancelButton, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(spacer, gridBagConstraints);
        
        bottomPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(bottomPanel, gridBagConstraints);
        
        setSize(new Dimension(366, 193));
        setLocationRelativeTo(null);
        setTitle("Параметры:");
        //other custom code:

        freq2000Box.setSelected((DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").equals("1")));
        // The seeding at the top gives both keys a value before they are read here. Only the exact
        // string "1" ticks a box; any other stored text shows the box as clear.
        freq1000Box.setSelected((DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").equals("1")));

        //esc close
        final String windowCloseActionKey = "cancel";
        // Binding at WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the root pane makes Esc work whichever
        // child has focus. The key string only links this input map entry to the action below.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), windowCloseActionKey);
        getRootPane().getActionMap().put(windowCloseActionKey, new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                close();
            }
        });
        
        // pack resizes the dialog to the preferred sizes of its components, replacing the fixed
        // size set earlier. Centering has to come after it because the position depends on the
        // final size.
        pack();
        setLocationRelativeTo(owner);      

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Checkbox clicks fall into an empty branch, so stored values change only on Apply and
        // Cancel drops any edits. Nothing links the two boxes, so both can be ticked at once.
        if (e.getSource() == freq2000Box || e.getSource() == freq1000Box) {
        } else if (e.getSource() == applyButton) {
            // Both keys are written on every Apply, even when unchanged, as "1" or "0" to match
            // the form the constructor reads.
            DatabaseManager2.setSetting("TEST_SET_FREQUENCY_2000", freq2000Box.isSelected() ? "1" : "0");
            DatabaseManager2.setSetting("TEST_SET_FREQUENCY_1000", freq1000Box.isSelected() ? "1" : "0");
            close();
        } else if (e.getSource() == cancelButton) {
            close();
        }
    }
    
    @Override
    public void windowActivated(WindowEvent e) {
    }
    
    @Override
    public void windowClosed(WindowEvent e) {
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        // The close button hides and disposes the dialog without saving, the same as Cancel.
        if (e.getSource() == this) {
            close();
        }
    }
    
    @Override
    public void windowDeactivated(WindowEvent e) {
    }
    
    @Override
    public void windowDeiconified(WindowEvent e) {
    }
    
    @Override
    public void windowIconified(WindowEvent e) {
    }
    
    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Hiding a modal dialog returns control to the code that called setVisible(true), and dispose
     * then frees its native resources. Apply, Cancel, Esc and the close button all end here.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }

    public static void main(String[] args) {
        // Because the dialog is modal, setVisible blocks until the dialog closes, and then the JVM
        // exits. The new JFrame only serves as the owner.
        new FrTestSettings1(new JFrame()).setVisible(true);   
        System.exit(0);
    }
}
