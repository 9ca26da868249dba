package ui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// таймер отложенной отправки параметров теста: отправка вне потока событий
final class SendTestTimerListener implements ActionListener {
  private final FrMainManual frame;

  SendTestTimerListener(FrMainManual frame) {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    frame.executor.execute(frame::sendTest);
  }
}
