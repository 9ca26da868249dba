package app;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Окно хода обновления базы данных (не модальное, не блокирует вызывающий поток).
 */
public class ProgressWindow extends JFrame {

    private final JLabel textLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    public ProgressWindow() {
        setTitle("Обновление базы данных");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(textLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        setContentPane(panel);
        setSize(400, 100);
        setLocationRelativeTo(null);
    }

    public void setProgressText(String text) {
        textLabel.setText(text);
    }

    public void setProgressMax(int max) {
        progressBar.setMaximum(max);
    }

    public void updateProgress(String text, int value) {
        textLabel.setText(text);
        progressBar.setValue(value);
    }
}
