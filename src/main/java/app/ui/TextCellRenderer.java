/*
 * Shows cell values as bold, left-aligned text in a formatted text field. One field serves every
 * cell, so each call sets its value and colors again. Selected rows use the table's selection
 * colors. Other rows use this renderer's own colors, replaced by a fixed highlight when the model
 * row is running in PumpTest.data or TestPlan.data.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

import ui.pump.PumpTest;

public final class TextCellRenderer extends DefaultTableCellRenderer {

    private JFormattedTextField textField = new JFormattedTextField();

    public TextCellRenderer() {
        textField.setOpaque(true);
        textField.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        Font font = textField.getFont().deriveFont(Font.BOLD, textField.getFont().getSize() + 2F);
        textField.setFont(font);
        textField.setHorizontalAlignment(JTextField.LEADING);
    }

    @Override
    public final Component getTableCellRendererComponent(
            final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus,
            final int row, final int column) {

        // No formatter factory is set on this field, so it picks a formatter from the type of the
        // value given here.
        textField.setValue(value);

        if (isSelected) {
            textField.setForeground(table.getSelectionForeground());
            textField.setBackground(table.getSelectionBackground());

        } else {
            // The superclass render method is not called, so this is the renderer's own background
            // and can be null; the copy keeps only its red, green and blue components.
            Color background = this.getBackground();
            textField.setForeground(this.getForeground());
            if (background != null) {
                textField.setBackground(new Color(background.getRed(), background.getGreen(),
                        background.getBlue()));
            } else {
                textField.setBackground(null);
            }

            // Highlight rows of running tests
            int modelRow = table.convertRowIndexToModel(row);
            if ((modelRow < PumpTest.data.size() && PumpTest.data.get(modelRow).isWorking())
                    || modelRow < TestPlan.data.size() && TestPlan.data.get(modelRow).isWorking()) {

                textField.setBackground(new Color(0x46F374));
            }
        }

        return textField;
    }
}
