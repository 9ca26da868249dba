/*
 * Modal dialog that reads the COMPANY_NAME and METER_NAME settings into two text fields. On Apply
 * it writes the trimmed texts back through DatabaseManager2.setSetting and closes with result 1.
 * Cancel, Escape and the close box leave result at 0.
 */
package ui.dialog;

import app.DatabaseManager2;

import app.ui.SwingHelper;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Реквизиты организации: название организации и стенда, которые печатаются в протоколах
 * (настройки COMPANY_NAME и METER_NAME).
 */
public class RequisitesDialog extends JDialog implements ActionListener, FocusListener {

    private JTextField companyField;
    private JTextField meterField;
    private JButton applyButton;
    private JButton cancelButton;

    /**
     * Set by close: 1 after Apply, 0 otherwise. It is read once the modal setVisible(true)
     * returns.
     */
    public int result = 0;

    public RequisitesDialog(Frame owner) {
        super(owner, true);
        initComponents();

        // A missing setting shows as an empty field. getSetting is called twice per key, once for
        // the null check and once for the text.
        companyField.setText(DatabaseManager2.getSetting("COMPANY_NAME") == null ? "" : DatabaseManager2.getSetting("COMPANY_NAME"));
        meterField.setText(DatabaseManager2.getSetting("METER_NAME") == null ? "" : DatabaseManager2.getSetting("METER_NAME"));

        final String windowCloseActionKey = "cancel";
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), windowCloseActionKey);
        // Escape works from either field because the binding sits on the root pane for
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
        getRootPane().getActionMap().put(windowCloseActionKey, new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                close(0);
            }
        });

        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == applyButton) {
            // Trimmed text is passed even when empty, so clearing a field sends an empty string to
            // setSetting rather than keeping the old value.
            DatabaseManager2.setSetting("COMPANY_NAME", companyField.getText().trim());
            DatabaseManager2.setSetting("METER_NAME", meterField.getText().trim());
            close(1);
        } else if (e.getSource() == cancelButton) {
            close(0);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        SwingHelper.selectAllOnFocus(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    private void close(int returnValue) {
        // result is assigned before hiding, so the blocked modal caller sees it when it resumes.
        result = returnValue;
        setVisible(false);
        dispose();
    }

    private void initComponents() {
        JPanel requisitesPanel = new JPanel(new GridBagLayout());
        JLabel companyLabel = new JLabel("Организация:");
        JLabel meterLabel = new JLabel("Стенд:");
        companyField = new JTextField(32);
        meterField = new JTextField(32);
        applyButton = new JButton();
        cancelButton = new JButton();

        setTitle("Реквизиты организации");
        // Closing from the title bar disposes without calling close, which leaves result at 0.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        requisitesPanel.setBorder(BorderFactory.createTitledBorder("Реквизиты:"));
        companyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        meterLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        companyField.addFocusListener(this);
        meterField.addFocusListener(this);

        // One constraints object is reused, and GridBagLayout copies it on each add. weightx is
        // set to 1 only after the labels are placed, so only the fields in column 1 take extra
        // width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        requisitesPanel.add(companyLabel, gridBagConstraints);
        gridBagConstraints.gridy = 1;
        requisitesPanel.add(meterLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        requisitesPanel.add(companyField, gridBagConstraints);
        gridBagConstraints.gridy = 1;
        requisitesPanel.add(meterField, gridBagConstraints);

        // The panel spans three columns of row 0, so the buttons in columns 1 and 2 of row 1 sit
        // beneath it. Apply's weightx and LINE_END push both buttons right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(requisitesPanel, gridBagConstraints);

        applyButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        applyButton.setText("Применить");
        applyButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(applyButton, gridBagConstraints);
        // Enter in either field triggers Apply.
        getRootPane().setDefaultButton(applyButton);

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("Отменить");
        cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(cancelButton, gridBagConstraints);
    }
}
