/*
 * Combo model that serves items and size from the owner's injectorTypes list on each call rather
 * than from its own storage, so the list is shown as it stands at that moment.
 */
package ui.measure;

import javax.swing.DefaultComboBoxModel;

final class InjectorTypeComboModel extends DefaultComboBoxModel {
   private FrMainMeasure owner;

   InjectorTypeComboModel(FrMainMeasure owner) {
      this.owner = owner;
   }

   @Override
   public final Object getElementAt(int index) {
      return this.owner.injectorTypes.get(index);
   }

   @Override
   public final int getSize() {
      return this.owner.injectorTypes.size();
   }
}
