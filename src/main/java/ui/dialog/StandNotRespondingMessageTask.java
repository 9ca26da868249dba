package ui.dialog;

import javax.swing.JOptionPane;

// стенд не ответил после применения параметров подключения
final class StandNotRespondingMessageTask implements Runnable {

    @Override
    public final void run() {
        JOptionPane.showMessageDialog(null, "Стенд не отвечает!", "Ошибка во время проверки стенда!", JOptionPane.ERROR_MESSAGE);
    }
}
