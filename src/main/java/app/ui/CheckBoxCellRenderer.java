/*
 * Renders Boolean cells as a centered check box and passes any other value to the default label
 * rendering. A single check box is reused for every cell, so each call resets its checked state,
 * colors and alignment. Selected rows keep the table's selection colors. Other rows get a fixed
 * highlight when the model row is running in PumpTest.data or TestPlan.data.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import ui.pump.PumpTest;

public final class CheckBoxCellRenderer extends DefaultTableCellRenderer {

    /**
     * Shared by all cells, so whatever one render call sets stays until the next call overwrites
     * it.
     */
    private final JCheckBox checkBox = new JCheckBox();

    public CheckBoxCellRenderer() {
        checkBox.setOpaque(true);
        checkBox.setBorderPainted(true);
        checkBox.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    }

    @Override
    public final Component getTableCellRendererComponent(
            final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus,
            final int row, final int column) {

        // Lets the superclass apply the table's row colors to this label, so getBackground and
        // getForeground below reflect the current row before they are copied to the check box.
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        if (value == null || !(value instanceof Boolean)) {
            return super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        }
        
        Boolean checked = (Boolean) value;
        checkBox.setSelected(checked);
        if (isSelected) {
            checkBox.setForeground(table.getSelectionForeground());
            checkBox.setBackground(table.getSelectionBackground());

        } else {
            Color background = this.getBackground();
            checkBox.setForeground(this.getForeground());
            checkBox.setBackground(new Color(background.getRed(), background.getGreen(),
                    background.getBlue()));

            // Highlight rows of running tests
            int modelRow = table.convertRowIndexToModel(row);
            // && binds tighter than ||, so the row is highlighted when either list has a working
            // entry at this model index; each size check keeps get from running past a shorter
            // list.
            if ((modelRow < PumpTest.data.size() && PumpTest.data.get(modelRow).isWorking())
                    || modelRow < TestPlan.data.size() && TestPlan.data.get(modelRow).isWorking()) {

                checkBox.setBackground(new Color(0x46F374));
            }
        }

        checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        return checkBox;
    }

}
