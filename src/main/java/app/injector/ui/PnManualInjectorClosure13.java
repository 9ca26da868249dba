package app.injector.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PnManualInjectorClosure13 implements ActionListener {

	@Override
	public final void actionPerformed(ActionEvent e) {
		PnManualInjector.showLiquidLevel();
	}

}
