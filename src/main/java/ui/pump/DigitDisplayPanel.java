/*
 * Builds a one-row display with a small etched "." label on the left and, beside it, a panel
 * holding one raised label whose text is digits. The digits cell takes all the spare width. Colour
 * changes on the panel are passed on to both labels and the inner panel, so the display recolours
 * as one unit.
 */
package ui.pump;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public final class DigitDisplayPanel extends JPanel {

    JLabel dotLabel = new JLabel();
    private JPanel digitsPanel = new JPanel();
    JLabel digitsLabel = new JLabel();

    public DigitDisplayPanel() {
        this.setLayout(new GridBagLayout());
        dotLabel.setText(".");
        dotLabel.setBorder(BorderFactory.createEtchedBorder());
        dotLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        // ipadx adds 8 pixels to the dot label's width, so the single character still gets a
        // visible box.
        gridBagConstraints.ipadx = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.add(dotLabel, gridBagConstraints);
        digitsPanel.setLayout(new GridLayout(1, 0));
        digitsLabel.setText("0123456789");
        digitsLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        digitsLabel.setOpaque(true);
        digitsPanel.add(digitsLabel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // Only this cell has horizontal weight, so all spare width goes to the digits panel and
        // the dot keeps its preferred width.
        gridBagConstraints.weightx = 1.0;
        this.add(digitsPanel, gridBagConstraints);
    }

    @Override
    public final void setForeground(Color color) {
        // JPanel's constructor installs look-and-feel colours through these overrides before the
        // field initialisers run, so the fields can still be null here and are then skipped.
        if (dotLabel != null) {
            dotLabel.setForeground(color);
        }
        if (digitsPanel != null) {
            digitsPanel.setForeground(color);
            digitsLabel.setForeground(color);
        }
        super.setForeground(color);
    }

    @Override
    public final void setBackground(Color color) {
        if (dotLabel != null) {
            dotLabel.setBackground(color);
        }
        if (digitsPanel != null) {
            digitsPanel.setBackground(color);
            digitsLabel.setBackground(color);
        }
        super.setBackground(color);
    }
}
