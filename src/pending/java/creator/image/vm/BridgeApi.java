package creator.image.vm;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import image.CropImageInfo;

import java.util.Map;

import app.common.util.ApiResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import app.generation.CreateStepHandler;
import app.generation.ImageData;
import app.generation.BrariTorParam;

import annotation.Nullable;

/**
 * 上传服务接口
 */
public interface BridgeApi {

    /**
     * 上传图片
     */
    @Nullable
    Object uploadImage(
            @NotNull Uri uri,
            @Nullable String context,
            @Nullable Map<String, ? extends Object> config,
            @NotNull Continuation<? super ApiResponse<CropImageInfo>> callback
    );

    /**
     * The result arrives through nextStep. Following Kotlin's continuation convention, the
     * returned Object is either the value or a suspension marker.
     */
    @Nullable
    Object checkAndUploadImage(
            @NotNull Context context,
            @NotNull Uri selectedUri,
            @Nullable String maxImageSize,
            @Nullable Integer minImageSize,
            @Nullable Map<String, ? extends Object> previousResult,
            @NotNull Continuation<? super ApiResponse<CropImageInfo>> nextStep
    );

    @Nullable
    Object uploadWithDetectFace(
            @NotNull Context context,
            @NotNull Uri imageUri,
            @Nullable Map<String, ? extends Object> previousResult,
            @NotNull Continuation<? super ApiResponse<? extends Uri>> nextStep
    );

    @Nullable
    Object getUrl(@NotNull Context context, @NotNull String uri, @NotNull Continuation<? super ApiResponse<String>> nextStep);

    @Nullable
    Object resolveFilePath(@NotNull Context context, @NotNull Uri uri, @NotNull Continuation<? super ApiResponse<String>> nextStep);

    @Nullable
    Object processRequest(@NotNull BrariTorParam brariTorParam, @NotNull Continuation<? super ImageData> nextStep);

    @Nullable
    CreateStepHandler getUploadConfig();

    void bindFragment(@NotNull Fragment imageGenerationFragment);

    void setListener(@Nullable CreateStepHandler createStepInfo);

    // Bits of mask mark the arguments that fall back to null.
    final class DefaultImpls {
        /**
         * Mask bits follow parameter position: 0x8 nulls minImageSize and 0x10 nulls
         * previousResult. For example, mask 0x18 nulls both. maxImageSize is always passed
         * through.
         */
        public static Object checkAndUploadImage$default(BridgeApi api, Context context, Uri selectedUri, String maxImageSize,
                Integer minImageSize, Map previousResult, Continuation nextStep, int mask, Object superCall) {
            // Only a null superCall is accepted; any other value throws before the target method
            // is called.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkAndUploadImage");
            }
            return api.checkAndUploadImage(context, selectedUri, maxImageSize, (mask & 8) != 0 ? null : minImageSize,
                    (mask & 0x10) != 0 ? null : previousResult, nextStep);
        }

        public static Object uploadImage$default(BridgeApi api, Uri uri, String context, Map config, Continuation callback,
                int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadImage");
            }
            // Bit 0x4 is the third parameter, config; it is the only argument that can fall back
            // to null here.
            return api.uploadImage(uri, context, (mask & 4) != 0 ? null : config, callback);
        }

        public static Object uploadWithDetectFace$default(BridgeApi api, Context context, Uri imageUri, Map previousResult,
                Continuation nextStep, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadWithDetectFace");
            }
            // Bit 0x4 is the third parameter, previousResult. nextStep is always passed unchanged.
            return api.uploadWithDetectFace(context, imageUri, (mask & 4) != 0 ? null : previousResult, nextStep);
        }
    }
}
