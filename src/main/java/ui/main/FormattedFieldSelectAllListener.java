/*
 * Focus listener that hands focus gains to SwingHelper.selectAllOnFocus and ignores focus loss. It
 * keeps no state, so one instance can serve any number of fields.
 */
package ui.main;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import app.ui.SwingHelper;

// выделение текста редактора ячейки при получении фокуса
final class FormattedFieldSelectAllListener implements FocusListener {

  @Override
  public final void focusGained(FocusEvent e) {
    SwingHelper.selectAllOnFocus(e);
  }

  @Override
  public final void focusLost(FocusEvent e) {}
}
