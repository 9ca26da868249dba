/*
 * Shows one reading as a two-column row: a bold, right-aligned caption on the left and a large
 * green value box on the right. Callers push numbers through setValue, which formats them as a
 * percentage with one decimal. Zero or negative input shows a dash placeholder instead. Each call
 * reports the change as a VALUE property event, and stateChanged redraws the stored value.
 */
package ui.gaure;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DutyDRV extends JPanel implements ChangeListener {

  private JLabel titleLabel = new JLabel();
  private JLabel valueLabel = new JLabel();

  public DutyDRV() {
    // Zero rows and two columns let the grid add rows while keeping caption and value side by
    // side, with 3-pixel gaps.
    setLayout(new java.awt.GridLayout(0, 2, 3, 3));

    titleLabel
        .setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD,
            titleLabel.getFont().getSize() - 1));
    titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    titleLabel.setText("<html><div align=right>Скважность<br>регулятора");
    add(titleLabel);
    titleLabel.getAccessibleContext().setAccessibleName("");

    valueLabel.setBackground(new java.awt.Color(255, 255, 255));
    valueLabel
        .setFont(valueLabel.getFont().deriveFont(valueLabel.getFont().getStyle() | java.awt.Font.BOLD,
            valueLabel.getFont().getSize() + 6));
    valueLabel.setForeground(new java.awt.Color(0, 153, 0));
    valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
    valueLabel.setText("000");
    valueLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // A JLabel is transparent by default, so without this the white background set above would not
    // be painted.
    valueLabel.setOpaque(true);
    add(valueLabel);

  }

  private double value = 0;

  /**
   * Zero, negative and NaN input all fail the comparison and show the placeholder; 42.36 shows as
   * "42.4 %", with default-locale grouping from 1000 up.
   */
  public final void setValue(double value) {
    double old = this.value;
    this.value = value;
    if (this.value > 0) {
      // The percent sign is appended outside the pattern because a lone % inside String.format
      // would be read as a conversion.
      valueLabel.setText(String.format("%1$,.1f ", value) + "%");
    } else {
      valueLabel.setText("- - -");
    }
    this.firePropertyChange("VALUE", old, value);
  }

  /**
   * Re-renders the stored value; old and new are then equal, so no VALUE event reaches listeners.
   */
  @Override
  public void stateChanged(ChangeEvent evt) {
    setValue(value);
  }

  public static void main(String[] args) {
    DutyDRV panel = new DutyDRV();
    javax.swing.JFrame frame = new javax.swing.JFrame();
    frame.setContentPane(panel);
    frame.setVisible(true);
    frame.pack();

  }

}
