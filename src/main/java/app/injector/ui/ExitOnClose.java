/*
 * Ends the whole JVM with status 0 as a watched window starts closing.
 */
package app.injector.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnClose extends WindowAdapter {

	@Override
	public final void windowClosing(WindowEvent e) {
		System.exit(0);
	}

}
