package app.binding;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public final class DefaultBottomSheetPeek implements BottomSheetPeek {
   public int peakHeight;
   @Nullable
   public View view;

   /**
    * Zero or negative leaves the spec as given; a peakHeight of 400 gives AT_MOST 400.
    */
   @Override
   public int resolveMeasureSpec(int heightMeasureSpec) {
      // Integer.MIN_VALUE is MeasureSpec.AT_MOST
      return this.peakHeight <= 0 ? heightMeasureSpec : View.MeasureSpec.makeMeasureSpec(this.peakHeight, Integer.MIN_VALUE);
   }

   @Override
   public int getPeakHeight() {
      return this.peakHeight;
   }

   @Override
   @Nullable
   public View getView() {
      return this.view;
   }

   @Override
   public void setPeakHeight(int value) {
      // Layout is requested only on a real change, and only while a view is attached.
      if (this.peakHeight != value) {
         this.peakHeight = value;
         View currentView = this.getView();
         if (currentView != null) {
            currentView.requestLayout();
         }
      }

   }

   @Override
   public void setView(@Nullable View view) {
      this.view = view;
   }
}
