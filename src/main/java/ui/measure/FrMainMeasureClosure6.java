package ui.measure;

import javax.swing.DefaultComboBoxModel;

final class FrMainMeasureClosure6 extends DefaultComboBoxModel {
   private FrMainMeasure owner;

   FrMainMeasureClosure6(FrMainMeasure owner) {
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
