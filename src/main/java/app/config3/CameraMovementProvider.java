/*
 * Supplies the catalogue of single camera motions as nine named groups, Truck, Pan, Push,
 * Pedestal, Tilt, Zoom, Shake, Tracking shot and Static shot, in that fixed order. Each group
 * wraps a list of MotionItem entries: the first six groups hold an opposing pair of moves, and the
 * last three hold a single move. Every entry carries a group key, a motion key, a display label
 * looked up from string resources, and a MotionMedia of three remote assets, an MP4 clip followed
 * by two WebP images. Nothing is cached or kept in fields, so each provide() call rebuilds the
 * whole structure from scratch.
 */
package app.config3;

import com.pelneren.moss.common.util.ColorUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

import motion.CreateFreeMotionItem;
import motion.MotionItem;
import motion.MotionMedia;

import org.jetbrains.annotations.NotNull;

import app.setting.provider.ModelTagListProvider;
import res.R;
import service.ServiceBinding;

/**
 * The binding names ModelTagListProvider as the interface this class is registered under. The
 * class has no fields, so any instance returns the same content apart from what the label lookups
 * return.
 */
@ServiceBinding(ModelTagListProvider.class)
public final class CameraMovementProvider implements ModelTagListProvider {
    /**
     * provide() builds new lists on every call, so each call gets fresh objects and fresh label
     * lookups. Both the outer list and the inner lists come from Kotlin's listOf, which returns
     * read-only lists, so a caller that needs to change the result should copy it first.
     */
    @Override
    public @NotNull List<CreateFreeMotionItem> provide() {
        // Group names are plain English strings, while the MotionItem labels go through
        // ColorUtils.getString with string resource ids. The first two MotionItem arguments are
        // lowercase keys: the first repeats the group, such as truck, pan or push, and the second
        // names the direction, such as truckleft or pushin. For one-move groups both keys are the
        // same word, as in shake/shake, or follow/follow for Tracking shot. CameraTemplateProvider
        // reuses these key pairs in its MotionOption lists, so the two files stay consistent only
        // if a key is renamed in both.
        return CollectionsKt.listOf(new CreateFreeMotionItem("Truck", CollectionsKt.listOf(
                new MotionItem("truck", "truckleft", ColorUtils.getString(R.string.truck_left), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/truckleft_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/truckleft_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/truckleft_360w_optimized_2_20250310_211811.webp")),
                new MotionItem("truck", "truckright", ColorUtils.getString(R.string.truck_right), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/truckright_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/truckright_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/truckright_360w_optimized_2_20250310_211814.webp"))
        )),
                new CreateFreeMotionItem("Pan", CollectionsKt.listOf(
                        new MotionItem("pan", "panleft", ColorUtils.getString(R.string.pan_left), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/panleft_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/panleft_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/panleft_360w_optimized_2_20250310_211818.webp")),
                        new MotionItem("pan", "panright", ColorUtils.getString(R.string.pan_right), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/panright_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/panright_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/panright_360w_optimized_2_20250310_211821.webp"))
                )),
                new CreateFreeMotionItem("Push", CollectionsKt.listOf(
                        new MotionItem("push", "pushin", ColorUtils.getString(R.string.push_in), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/pushin_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/pushin_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/pushin_360w_optimized_2_20250310_211825.webp")),
                        new MotionItem("push", "pushout", ColorUtils.getString(R.string.push_out), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/pullout_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/pullout_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/pullout_360w_optimized_2_20250310_211828.webp"))
                )),
                new CreateFreeMotionItem("Pedestal", CollectionsKt.listOf(
                        new MotionItem("pedestal", "pedestalup", ColorUtils.getString(R.string.pedestal_up), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/pedestalup_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/pedestalup_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/pedestalup_360w_optimized_2_20250310_211832.webp")),
                        new MotionItem("pedestal", "pedestaldown", ColorUtils.getString(R.string.pedestal_down), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/pedestaldown_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/pedestaldown_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/pedestaldown_360w_optimized_2_20250310_211836.webp"))
                )),
                new CreateFreeMotionItem("Tilt", CollectionsKt.listOf(
                        new MotionItem("tilt", "tiltup", ColorUtils.getString(R.string.tilt_up), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/tiltup_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/tiltup_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/tiltup_360w_optimized_2_20250310_211840.webp")),
                        new MotionItem("tilt", "tiltdown", ColorUtils.getString(R.string.tilt_down), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/tiltdown_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/tiltdown_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/tiltdown_360w_optimized_2_20250310_211846.webp"))
                )),
                new CreateFreeMotionItem("Zoom", CollectionsKt.listOf(
                        new MotionItem("zoom", "zoomin", ColorUtils.getString(R.string.zoom_in), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/zoomin_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/zoomin_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/zoomin_360w_optimized_2_20250310_211850.webp")),
                        new MotionItem("zoom", "zoomout", ColorUtils.getString(R.string.zoom_out), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/zoomout_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/zoomout_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/zoomout_360w_optimized_2_20250310_211855.webp"))
                )),
                new CreateFreeMotionItem("Shake", CollectionsKt.listOf(
                        new MotionItem("shake", "shake", ColorUtils.getString(R.string.shake), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/shake_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/shake_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/shake_360w_optimized_2_20250310_211900.webp"))
                )),
                new CreateFreeMotionItem("Tracking shot", CollectionsKt.listOf(
                        new MotionItem("follow", "follow", ColorUtils.getString(R.string.tracking_shot), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/trackingshot_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/trackingshot_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/trackingshot_360w_optimized_2_20250310_211905.webp"))
                )),
                new CreateFreeMotionItem("Static shot", CollectionsKt.listOf(
                        new MotionItem("static", "static", ColorUtils.getString(R.string.static_shot), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/staticshot_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/staticshot_360w_optimized_2_frame.webp", "https://cdn.videoapp.example/open-video-web/public_assets/staticshot_360w_optimized_2_20250310_211910.webp"))
                )));
    }
}
