package app.injector.ui;

import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

final class FrMainInjectorClosure5 extends ObjectToStringConverter {

	@Override
	public final String getPreferredStringForItem(Object item) {
		return String.valueOf(item);
	}

}
