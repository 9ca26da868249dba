/*
 * Renders numeric result cells as bold, trailing-aligned text two points larger than the label
 * font. Each value is coloured against the test plan entry for its row: blue when below filling
 * minus variation, red when above filling plus variation, and dark green otherwise.
 */
package ui.measure;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.jfree.ui.NumberCellRenderer;

import app.ui.TestPlan;

final class ChannelResultRenderer extends NumberCellRenderer {
   @Override
   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      try {
         if (value != null && component instanceof JLabel && value instanceof Number) {
            JLabel label;
            (label = (JLabel)component).setHorizontalAlignment(11);
            label.setText(value.toString());
            label.setFont(UIManager.getFont("Label.font").deriveFont(1));
            label.setFont(label.getFont().deriveFont(label.getFont().getSize() + 2.0F));
            Double planValue;
            // TestPlan.data is indexed by model row, so the view row is converted first to stay
            // correct under sorting. A missing filling or variation counts as 0. For example, with
            // filling 50 and variation 5, a value of 44 is blue, 56 is red and 50 is green.
            Double filling = (planValue = TestPlan.data.get(table.convertRowIndexToModel(row)).getFilling()) == null ? 0.0D : planValue;
            Double variation = (planValue = TestPlan.data.get(table.convertRowIndexToModel(row)).getVariation()) == null ? 0.0D : planValue;
            // The value must be a Double. Any other Number type throws ClassCastException, which
            // the catch below logs.
            Double cellValue = ((Double)value).doubleValue();
            label.setForeground(cellValue < filling - variation ? Color.BLUE.brighter() : (cellValue > filling + variation ? Color.RED : Color.GREEN.darker()));
         }
      } catch (Exception e) {
         // On any failure the error is logged with its column and value, and the component is
         // still returned with whatever styling was already applied.
         FrMainMeasure.logger.error("column: {}, value: {}", column, value, e);
      }

      return component;
   }
}
