package ui.measure;

import javax.swing.DefaultComboBoxModel;

final class FrMainMeasureClosure7 extends DefaultComboBoxModel {
   private FrMainMeasure owner;

   FrMainMeasureClosure7(FrMainMeasure owner) {
      this.owner = owner;
   }

   @Override
   public final Object getElementAt(int index) {
      return this.owner.openTypeList.get(index);
   }

   @Override
   public final int getSize() {
      return this.owner.openTypeList.size();
   }
}
