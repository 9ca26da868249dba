/*
 * Builds and shows a small Swing window that stacks a label, a date picker and a second label from
 * top to bottom. main first tries to switch to the Nimbus look and feel, logs any failure and
 * carries on with the default. It then creates and shows the frame on the event dispatch thread.
 */
package ui.pump;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.PinstripePainter;
import org.jdesktop.swingx.painter.ShapePainter;

public class NewJFrame extends JFrame {
    private JXDatePicker datePicker;
    private JXLabel label1;
    private JXLabel label2;

    public NewJFrame() {
        initComponents();
    }

    public static void main(String[] args) {
        try {
            // Stops at the first installed look and feel named Nimbus; if none matches, the
            // default stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, e);
        } catch (InstantiationException e) {
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, e);
        } catch (IllegalAccessException e) {
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, e);
        } catch (UnsupportedLookAndFeelException e) {
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, e);
        }
        // The frame is built on the event dispatch thread, after the look and feel has been
        // chosen.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public final void run() {
                new NewJFrame().setVisible(true);
            }
        });
    }

    private void initComponents() {
        new ShapePainter();
        new PinstripePainter();
        new JXDatePicker();
        this.label1 = new JXLabel();
        this.datePicker = new JXDatePicker();
        this.label2 = new JXLabel();

        // 3 is JFrame.EXIT_ON_CLOSE, so closing the window ends the program.
        setDefaultCloseOperation(3);
        // VerticalLayout stacks the children in the order they are added below.
        getContentPane().setLayout(new VerticalLayout());

        this.label1.setText("jXLabel1");
        getContentPane().add(this.label1);
        getContentPane().add(this.datePicker);

        this.label2.setText("jXLabel2");
        getContentPane().add(this.label2);

        // pack sizes the frame from the children's preferred sizes, so it must come after every
        // add.
        pack();
    }
}
