/*
 * Gives autocompletion the text of a voltage item via String.valueOf, so a null item becomes
 * "null".
 */
package ui.dialog;

import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

// текст элемента списка напряжений для автодополнения
final class VoltageStringConverter extends ObjectToStringConverter {

    @Override
    public final String getPreferredStringForItem(Object item) {
        return String.valueOf(item);
    }
}
