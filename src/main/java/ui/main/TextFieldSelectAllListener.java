/*
 * Selects all the text of the given field each time it gains focus, so typing replaces the
 * existing value.
 */
package ui.main;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// выделение всего текста поля редактора ячейки при получении фокуса
final class TextFieldSelectAllListener implements FocusListener {
  private final JTextField field;

  TextFieldSelectAllListener(JTextField field) {
    this.field = field;
  }

  @Override
  public final void focusGained(FocusEvent e) {
    // invokeLater defers the selection until the current focus event has finished processing on
    // the event thread.
    SwingUtilities.invokeLater(field::selectAll);
  }

  @Override
  public final void focusLost(FocusEvent e) {}
}
