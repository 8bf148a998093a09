package share2;

import coroutines.Deferred;

import ui.dialog.LoadDialogFragment;

import app.paging.LoadFragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.H_2;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import nullness.Nullable;

import service.ServiceBinding2;

/**
 * Registered as the SharePanelProvider binding. Every method forwards to DefaultImpls and passes
 * this, so the defaults can call back into this object.
 */
@ServiceBinding2(
   value = SharePanelProvider.class
)
public final class ShareRequestHandler implements SharePanelProvider {
   @Override
   @NotNull
   public SharePanelSetting createSharePanelSetting(boolean withGenerate, @NotNull ShareContentGenerator shareContentGenerator, @NotNull ImmutableShareEventParamsModel shareEventParamsModel, @NotNull String bizId) {
      return SharePanelProvider.DefaultImpls.createSharePanelSettingDefault(this, withGenerate, shareContentGenerator, shareEventParamsModel, bizId);
   }

   @Override
   public void showSharePanel(@NotNull SharePanelSetting setting, @NotNull H_2 activity, @NotNull ImmutableShareEventParamsModel shareEventParamsModel) {
      SharePanelProvider.DefaultImpls.showSharePanelDefault(this, setting, activity, shareEventParamsModel);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImages(@NotNull Fragment requestFrag, @NotNull List<String> providers) {
      // Uses pickImagesAuto, while the host and route overloads use their own default helpers.
      return SharePanelProvider.DefaultImpls.pickImagesAuto(this, requestFrag, providers);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImagesFromHost(@NotNull LoadDialogFragment host, @NotNull List<String> providers) {
      return SharePanelProvider.DefaultImpls.pickImagesDefault(this, host, providers);
   }

   /**
    * Compiled suspend function: the string arrives through $completion, and the return value may
    * be the suspension marker instead.
    */
   @Override
   @Nullable
   public Object loadShareText(@NotNull String username, @Nullable String prompt, @NotNull Continuation<? super String> $completion) {
      return SharePanelProvider.DefaultImpls.loadShareTextDefault(this, username, prompt, $completion);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImagesFromRoute(@NotNull LoadFragment route, @NotNull List<String> providers) {
      return SharePanelProvider.DefaultImpls.pickImagesRouteDefault(this, route, providers);
   }
}
