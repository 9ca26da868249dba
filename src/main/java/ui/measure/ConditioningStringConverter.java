/*
 * Supplies autocomplete text for combo items through String.valueOf, so a null item becomes the
 * text null.
 */
package ui.measure;

import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

final class ConditioningStringConverter extends ObjectToStringConverter {

   public final String getPreferredStringForItem(Object item) {
      return String.valueOf(item);
   }
}
