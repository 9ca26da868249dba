/*
 * Combo model that reads items and size from the owner's integerList on every call instead of
 * keeping its own copy.
 */
package ui.measure;

import javax.swing.DefaultComboBoxModel;

final class IntegerListComboModel extends DefaultComboBoxModel {
   private FrMainMeasure owner;

   IntegerListComboModel(FrMainMeasure owner) {
      this.owner = owner;
   }

   @Override
   public final Object getElementAt(int index) {
      return this.owner.integerList.get(index);
   }

   @Override
   public final int getSize() {
      return this.owner.integerList.size();
   }
}
