package app.injector.ui;

import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

final class ConditioningStringConverter extends ObjectToStringConverter {

	@Override
	public final String getPreferredStringForItem(Object item) {
		return String.valueOf(item);
	}

}
