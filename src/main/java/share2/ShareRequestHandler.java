/*
 * Registers as the SharePanelProvider service binding and implements each interface method by
 * forwarding to the matching SharePanelProvider.DefaultImpls helper, passing itself as receiver.
 * It holds no state and adds no logic. Panel creation, panel display, image picking from a
 * fragment, dialog host or route, and share text loading therefore behave as the interface
 * defaults define them.
 */
package share2;

import kotlinx.coroutines.Deferred;

import ui.dialog.LoadDialogFragment;

import app.paging.LoadFragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

import service.ServiceBinding2;

/**
 * The binding annotation names SharePanelProvider as the interface this class is bound under.
 */
@ServiceBinding2(
   value = SharePanelProvider.class
)
public final class ShareRequestHandler implements SharePanelProvider {
   @Override
   @NotNull
   public SharePanelSetting createSharePanelSetting(boolean withGenerate, @NotNull ShareContentGenerator shareContentGenerator, @NotNull ImmutableShareEventParamsModel shareEventParamsModel, @NotNull String bizId) {
      // Passing this as receiver lets the default body call back into the other methods of this
      // instance.
      return SharePanelProvider.DefaultImpls.createSharePanelSetting(this, withGenerate, shareContentGenerator, shareEventParamsModel, bizId);
   }

   @Override
   public void showSharePanel(@NotNull SharePanelSetting setting, @NotNull FragmentManager activity, @NotNull ImmutableShareEventParamsModel shareEventParamsModel) {
      SharePanelProvider.DefaultImpls.showSharePanel(this, setting, activity, shareEventParamsModel);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImages(@NotNull Fragment requestFrag, @NotNull List<String> providers) {
      // Uses pickImages, while the host and route overloads use their own default helpers.
      return SharePanelProvider.DefaultImpls.pickImages(this, requestFrag, providers);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImagesFromHost(@NotNull LoadDialogFragment host, @NotNull List<String> providers) {
      return SharePanelProvider.DefaultImpls.pickImagesFromHost(this, host, providers);
   }

   @Override
   @Nullable
   public Object loadShareText(@NotNull String username, @Nullable String prompt, @NotNull Continuation<? super String> $completion) {
      // Returns Object because, as seen from Java, this is a suspend function. The result is
      // either the String or a suspension marker, and $completion later resumes the caller with
      // the text.
      return SharePanelProvider.DefaultImpls.loadShareText(this, username, prompt, $completion);
   }

   @Override
   @NotNull
   public Deferred<List<Uri>> pickImagesFromRoute(@NotNull LoadFragment route, @NotNull List<String> providers) {
      return SharePanelProvider.DefaultImpls.pickImagesFromRoute(this, route, providers);
   }
}
