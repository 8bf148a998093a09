package app.binding;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface BottomSheetPeek {
   @Nullable
   View getView();

   void setView(@Nullable View view);

   int getPeakHeight();

   void setPeakHeight(int peakHeight);

   /**
    * DefaultBottomSheetPeek caps the height spec at peakHeight when it is positive.
    */
   int resolveMeasureSpec(int measureSpec);
}
