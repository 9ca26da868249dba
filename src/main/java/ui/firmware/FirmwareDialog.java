/*
 * Modal dialog that only shows a version string derived from the controller's timestamp. The Close
 * button, Enter through the default button, and Escape each call dispose, and no result is
 * reported.
 */
package ui.firmware;

import app.device.PumpController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Обновление прошивки: показывает версию прошивки контроллера, как её прочитала программа.
 * Передачи прошивки на контроллер здесь нет.
 */
public class FirmwareDialog extends JDialog implements ActionListener {

    private final JButton closeButton = new JButton("Закрыть");

    public FirmwareDialog(Frame owner, PumpController controller) {
        super(owner, true);
        setTitle("Обновление прошивки");
        // Lets the title-bar close box dispose the dialog as well.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // версия как в заголовке главного окна
        final String version = controller.getTimestamp() > 0L
            ? String.format("%.3f", Double.valueOf(controller.getTimestamp() / 1000.0)).replace(",", ".")
            : "не определена";
        // The version is timestamp / 1000 with three decimals, and any comma is replaced by a dot
        // so decimal-comma locales print the same text. For example, 1234567 gives "1234.567",
        // while zero or a negative timestamp gives "не определена". The HTML wrapper renders it
        // bold.
        JLabel versionLabel = new JLabel("<html><b>Версия прошивки контроллера: " + version + "</b></html>", SwingConstants.CENTER);
        versionLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        getContentPane().add(versionLabel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses Close.
        getRootPane().setDefaultButton(closeButton);

        final String windowCloseActionKey = "cancel";
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), windowCloseActionKey);
        getRootPane().getActionMap().put(windowCloseActionKey, new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                // Escape disposes directly, the same as the Close button.
                dispose();
            }
        });

        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            dispose();
        }
    }
}
