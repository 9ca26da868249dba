/*
 * Routes each action event to PnManualInjector.drainLiquid, ignoring the event's contents.
 */
package app.injector.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DrainButtonListener implements ActionListener {

	@Override
	public final void actionPerformed(ActionEvent e) {
		PnManualInjector.drainLiquid();
	}

}
