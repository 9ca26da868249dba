/*
 * Shows a separator label followed by a row of etched digit labels, keeping either one or four of
 * them according to the CHANEL_COUNT setting read once in the constructor. The count sets both
 * which labels are visible and which stay in the digit grid. The color setters pass every
 * foreground or background change down to each child label.
 */
package app.injector.ui;

import app.DatabaseManager2;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public final class ChannelPanel extends JPanel {

	JLabel separatorLabel = new JLabel();
	private JPanel digitsPanel = new JPanel();
	JLabel firstDigit = new JLabel();
	JLabel secondDigit = new JLabel();
	JLabel thirdDigit = new JLabel();
	JLabel fourthDigit = new JLabel();
	/**
	 * Only 1 or 4 is ever assigned; labels past this count are hidden and taken out of the digit
	 * grid.
	 */
	private int channelCount;

	public ChannelPanel() {
		channelCount = 4;
		// A missing or empty setting, or any value containing the character 1 (such as "1" or
		// "12"), selects one channel; every other value keeps four.
		if (DatabaseManager2.getSetting("CHANEL_COUNT") == null
				|| DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty()
				|| DatabaseManager2.getSetting("CHANEL_COUNT").contains("1")) {
			channelCount = 1;
		}
		this.setLayout(new GridBagLayout());
		separatorLabel.setText(".");
		separatorLabel.setBorder(BorderFactory.createEtchedBorder());
		separatorLabel.setOpaque(true);
		{
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.ipadx = 8;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			this.add(separatorLabel, gridBagConstraints);
		}
		// GridLayout with no arguments puts its children in one row of equal-width cells, so
		// removing a label gives its width to the others.
		digitsPanel.setLayout(new GridLayout());
		firstDigit.setText("0123456789");
		firstDigit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		firstDigit.setOpaque(true);
		digitsPanel.add(firstDigit);
		secondDigit.setText(".");
		secondDigit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		secondDigit.setOpaque(true);
		digitsPanel.add(secondDigit);
		thirdDigit.setText(".");
		thirdDigit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		thirdDigit.setOpaque(true);
		digitsPanel.add(thirdDigit);
		fourthDigit.setText(".");
		fourthDigit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		fourthDigit.setOpaque(true);
		digitsPanel.add(fourthDigit);
		{
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.LINE_START;
			// A weight of 1 gives all spare width to the digit grid, while the separator keeps its
			// preferred width plus 8 pixels of padding.
			gridBagConstraints.weightx = 1;
			this.add(digitsPanel, gridBagConstraints);
		}
		this.firstDigit.setVisible(this.channelCount > 0);
		this.secondDigit.setVisible(this.channelCount > 1);
		this.thirdDigit.setVisible(this.channelCount > 2);
		this.fourthDigit.setVisible(this.channelCount > 3);
		// Hiding a label still leaves it a grid cell; removing it lets the remaining labels fill
		// the row, so with one channel only the first digit is left.
		if (this.channelCount < 4) {
			digitsPanel.remove(fourthDigit);
		}
		if (this.channelCount < 3) {
			digitsPanel.remove(thirdDigit);
		}
		if (this.channelCount < 2) {
			digitsPanel.remove(secondDigit);
		}
	}

	@Override
	public final void setForeground(Color value) {
		// children are still null while the JPanel constructor runs
		if (this.separatorLabel != null) {
			this.separatorLabel.setForeground(value);
		}
		// All fields are assigned once the JPanel constructor returns, so a non-null digit panel
		// means the four labels exist too; removed labels still take the color.
		if (this.digitsPanel != null) {
			this.digitsPanel.setForeground(value);
			this.firstDigit.setForeground(value);
			this.secondDigit.setForeground(value);
			this.thirdDigit.setForeground(value);
			this.fourthDigit.setForeground(value);
		}
		super.setForeground(value);
	}

	@Override
	public final void setBackground(Color value) {
		if (this.separatorLabel != null) {
			this.separatorLabel.setBackground(value);
		}
		if (this.digitsPanel != null) {
			this.digitsPanel.setBackground(value);
			this.firstDigit.setBackground(value);
			this.secondDigit.setBackground(value);
			this.thirdDigit.setBackground(value);
			this.fourthDigit.setBackground(value);
		}
		super.setBackground(value);
	}

}
