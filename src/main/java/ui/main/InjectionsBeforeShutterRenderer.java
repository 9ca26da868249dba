/*
 * Renders injections-before-shutter list entries as opaque labels showing value.toString(), with
 * combo-box list colours from the UIManager that depend on whether the row is selected.
 */
package ui.main;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

// рендерер списка количества впрысков до шторки
final class InjectionsBeforeShutterRenderer extends DefaultListCellRenderer {

  @Override
  public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // A null value goes to the superclass and the label as an empty string, so the row stays blank
    // rather than showing the text null.
    JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value == null ? "" : value, index, isSelected, cellHasFocus);
    renderer.setText(value == null ? "" : value.toString());
    renderer.setOpaque(true);
    if (isSelected) {
      // The look and feel must define these keys, because a missing key gives null and getRGB then
      // throws. new Color keeps only the opaque RGB value.
      renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].background").getRGB()));
      renderer.setForeground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground").getRGB()));
    } else {
      renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\".background").getRGB()));
      renderer.setForeground(new Color(UIManager.getColor("ComboBox.foreground").getRGB()));
    }
    return renderer;
  }

  @Override
  public final void setBackground(Color bg) {
    super.setBackground(bg);
  }

  @Override
  public final void setForeground(Color fg) {
    // The argument is ignored, so every foreground set on this label becomes black, including the
    // ones chosen above.
    super.setForeground(Color.black);
  }
}
