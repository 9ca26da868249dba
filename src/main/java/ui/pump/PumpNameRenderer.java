/*
 * Shows each Pump by getName() in an opaque label with the UIManager list colours for its
 * selection state. Pumps whose isLocal() is true get a light green background, which is darkened
 * when the row is selected.
 */
package ui.pump;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

final class PumpNameRenderer extends DefaultListCellRenderer {
    @Override
    public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only this first call tolerates null. The setText and isLocal lines below use the value
        // directly, so every entry must be a non-null Pump.
        JLabel c = (JLabel) super.getListCellRendererComponent(list, (value == null) ? "" : ((Pump) value).getName(), index, isSelected, cellHasFocus);

        c.setText(((Pump) value).getName());
        c.setOpaque(true);
        if (isSelected) {
            // The look and feel must define these list keys, since a missing key gives null and
            // getRGB throws. new Color keeps only the opaque RGB.
            c.setBackground(new Color(UIManager.getColor("List[Selected].textBackground")
                    .getRGB()));
            c.setForeground(new Color(UIManager.getColor("List[Selected].textForeground")
                    .getRGB()));
        } else {
            c.setBackground(new Color(UIManager.getColor("List.background").getRGB()));
            c.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
        }

        if (isSelected) {
            c.setBackground(new Color(UIManager.getColor("List[Selected].textBackground")
                    .getRGB()));
            c.setForeground(new Color(UIManager.getColor("List[Selected].textForeground")
                    .getRGB()));
        } else {
            c.setBackground(new Color(UIManager.getColor("List.background").getRGB()));
            c.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
        }
        // The local green (153, 255, 153) replaces the list background. On a selected row,
        // darker() scales each channel by 0.7 to (107, 178, 107), and the foreground is brightened
        // to stay readable.
        if (((Pump) value).isLocal()) {
            c.setBackground(new Color(153, 255, 153));
            if (isSelected) {
                c.setBackground(c.getBackground().darker());
                c.setForeground(c.getForeground().brighter());
            }
        }
        return c;
    }
}
