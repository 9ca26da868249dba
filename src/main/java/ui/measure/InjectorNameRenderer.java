/*
 * Shows each Injector by getName() in an opaque label using the UIManager list colours for its
 * selection state. Injectors whose isExt() is true get a light green background, which is darkened
 * when the row is selected.
 */
package ui.measure;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

import app.ui.Injector;

final class InjectorNameRenderer extends DefaultListCellRenderer {
   @Override
   public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel label;
      (label = (JLabel)super.getListCellRendererComponent(list, value == null ? "" : ((Injector)value).getName(), index, isSelected, cellHasFocus)).setText(value == null ? "" : ((Injector)value).getName());
      label.setOpaque(true);
      if (isSelected) {
         // The look and feel must define these list keys, since a missing key returns null and
         // getRGB throws. new Color copies only the opaque RGB.
         label.setBackground(new Color(UIManager.getColor("List[Selected].textBackground").getRGB()));
         label.setForeground(new Color(UIManager.getColor("List[Selected].textForeground").getRGB()));
      } else {
         label.setBackground(new Color(UIManager.getColor("List.background").getRGB()));
         label.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
      }

      if (isSelected) {
         label.setBackground(new Color(UIManager.getColor("List[Selected].textBackground").getRGB()));
         label.setForeground(new Color(UIManager.getColor("List[Selected].textForeground").getRGB()));
      } else {
         label.setBackground(new Color(UIManager.getColor("List.background").getRGB()));
         label.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
      }

      // The external-injector green (153, 255, 153) replaces the list background. On a selected
      // row, darker() scales each channel by 0.7, giving (107, 178, 107), and the foreground is
      // brightened so it stays readable.
      if (value != null && ((Injector)value).isExt()) {
         label.setBackground(new Color(153, 255, 153));
         if (isSelected) {
            label.setBackground(label.getBackground().darker());
            label.setForeground(label.getForeground().brighter());
         }
      }

      return label;
   }
}
