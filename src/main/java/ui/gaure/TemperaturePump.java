/*
 * Shows the pump return temperature as a caption and a large dark teal value box. setValue formats
 * the number with one decimal and a degree suffix, or shows a dash placeholder for zero or
 * negative input. Each call fires a VALUE property change, and stateChanged redraws the stored
 * value.
 */
package ui.gaure;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TemperaturePump extends JPanel implements ChangeListener {

  private JLabel titleLabel = new JLabel();
  private JLabel valueLabel = new JLabel();

  public TemperaturePump() {
    // Zero rows and two columns keep caption and value side by side, with 3-pixel gaps.
    setLayout(new java.awt.GridLayout(0, 2, 3, 3));

    titleLabel
        .setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD,
            titleLabel.getFont().getSize() - 1));
    titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    // The HTML break splits the caption over two right-aligned lines, so the narrow left column
    // stays readable.
    titleLabel.setText("<html><div align=right>Температура<br>обратки насоса");
    add(titleLabel);

    valueLabel.setBackground(new java.awt.Color(255, 255, 255));
    valueLabel
        .setFont(valueLabel.getFont().deriveFont(valueLabel.getFont().getStyle() | java.awt.Font.BOLD,
            valueLabel.getFont().getSize() + 6));
    valueLabel.setForeground(new java.awt.Color(0, 51, 51));
    valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
    valueLabel.setText("000");
    valueLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // A JLabel is transparent by default, so the white background only paints once the label is
    // opaque.
    valueLabel.setOpaque(true);
    add(valueLabel);
  }

  private double value = 0;

  /**
   * Zero, negative and NaN input all fail the comparison and show the placeholder; 85.27 shows as
   * 85.3 followed by the degree suffix.
   */
  public final void setValue(double value) {
    double old = this.value;
    this.value = value;
    if (this.value > 0) {
      valueLabel.setText(String.format("%1$,.1f \u00b0\u0421", value));
    } else {
      valueLabel.setText("- - -");
    }
    this.firePropertyChange("VALUE", old, value);
  }

  /**
   * Re-renders the stored value; old and new are then equal, so listeners receive no VALUE event.
   */
  @Override
  public void stateChanged(ChangeEvent evt) {
    setValue(value);
  }

  public static void main(String[] args) {
    TemperaturePump panel = new TemperaturePump();
    javax.swing.JFrame frame = new javax.swing.JFrame();
    frame.setContentPane(panel);
    frame.setVisible(true);
    frame.pack();

  }

}
