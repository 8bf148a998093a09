/*
 * Supplies eleven preset camera templates, each combining two or three single motions into one
 * named move. A CreateMotionTemplateItem holds a lowercase template id, a title read from string
 * resources, a MotionMedia preview, and the list of MotionOption moves the template applies. Each
 * MotionOption gives a group key, a motion key and a label, and every key pair used here also
 * appears in CameraMovementProvider's catalogue, from truck/truckleft to zoom/zoomin. The list is
 * rebuilt on each provide() call, and the templates come in the written order, debut first and
 * scenicshot last.
 */
package app.config3;

import com.pelneren.moss.common.util.ColorUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

import motion.CreateMotionTemplateItem;
import motion.MotionMedia;
import motion.MotionOption;

import org.jetbrains.annotations.NotNull;

import app.setting.provider.ModelOptionListProvider;
import res.R;
import service.ServiceBinding;

/**
 * The binding names ModelOptionListProvider as the interface this class is registered under. Like
 * the movement catalogue, the class holds no state, so every instance returns equal content apart
 * from the resource lookups.
 */
@ServiceBinding(ModelOptionListProvider.class)
public final class CameraTemplateProvider implements ModelOptionListProvider {
    /**
     * The third MotionMedia slot is null for all eleven templates, so each preview gives only a
     * video and a cover image, unlike the three-asset media in the movement catalogue. Four
     * templates combine three moves (debut, freedom, leftcircling and rightcircling), and the
     * other seven combine two. A move can recur across templates: for example, truck/truckleft
     * appears in debut, leftcircling, leftwalking and scenicshot. Mirrored templates swap
     * directions pairwise: leftcircling uses truckleft and panright where rightcircling uses
     * truckright and panleft. Likewise, stageleft and stageright differ only in panleft versus
     * panright. No template uses the shake or static moves.
     */
    @Override
    public @NotNull List<CreateMotionTemplateItem> provide() {
        // MotionMedia is built through its default-arguments constructor: mask 4 leaves the third URL at its default
        return CollectionsKt.listOf(new CreateMotionTemplateItem("debut", ColorUtils.getString(R.string.template_debut), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/compressed_debut.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/debut_frame.webp", null),
                CollectionsKt.listOf(new MotionOption("truck", "truckleft", ColorUtils.getString(R.string.truck_left)),
                        new MotionOption("push", "pushin", ColorUtils.getString(R.string.push_in)),
                        new MotionOption("pan", "panright", ColorUtils.getString(R.string.pan_right)))),
                new CreateMotionTemplateItem("freedom", ColorUtils.getString(R.string.template_freedom), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/compressed_freedom.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/freedom_frame.webp", null),
                        CollectionsKt.listOf(new MotionOption("push", "pushout", ColorUtils.getString(R.string.push_out)),
                                new MotionOption("pedestal", "pedestalup", ColorUtils.getString(R.string.pedestal_up)),
                                new MotionOption("tilt", "tiltdown", ColorUtils.getString(R.string.tilt_down)))),
                new CreateMotionTemplateItem("leftcircling", ColorUtils.getString(R.string.template_left_circling), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/leftcircling_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/leftcircling_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("truck", "truckleft", ColorUtils.getString(R.string.truck_left)),
                                new MotionOption("pan", "panright", ColorUtils.getString(R.string.pan_right)),
                                new MotionOption("follow", "follow", ColorUtils.getString(R.string.tracking_shot)))),
                new CreateMotionTemplateItem("rightcircling", ColorUtils.getString(R.string.template_right_circling), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/rightcircling_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/rightcircling_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("truck", "truckright", ColorUtils.getString(R.string.truck_right)),
                                new MotionOption("pan", "panleft", ColorUtils.getString(R.string.pan_left)),
                                new MotionOption("follow", "follow", ColorUtils.getString(R.string.tracking_shot)))),
                new CreateMotionTemplateItem("upwardtilt", ColorUtils.getString(R.string.template_upward_tilt), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/upwardtilt_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/upwardtilt_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("push", "pushin", ColorUtils.getString(R.string.push_in)),
                                new MotionOption("pedestal", "pedestalup", ColorUtils.getString(R.string.pedestal_up)))),
                new CreateMotionTemplateItem("leftwalking", ColorUtils.getString(R.string.template_left_walking), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/leftwalking_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/leftwalking_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("truck", "truckleft", ColorUtils.getString(R.string.truck_left)),
                                new MotionOption("follow", "follow", ColorUtils.getString(R.string.tracking_shot)))),
                new CreateMotionTemplateItem("rightwalking", ColorUtils.getString(R.string.template_right_walking), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/rightwalking_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/rightwalking_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("truck", "truckright", ColorUtils.getString(R.string.truck_right)),
                                new MotionOption("follow", "follow", ColorUtils.getString(R.string.tracking_shot)))),
                new CreateMotionTemplateItem("downwardtilt", ColorUtils.getString(R.string.template_downward_tilt), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/downwardtilt_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/downwardtilt_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("pedestal", "pedestaldown", "Pedestal down"),
                                new MotionOption("tilt", "tiltup", "Tilt up"))),
                new CreateMotionTemplateItem("stageleft", ColorUtils.getString(R.string.template_stage_left), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/stageleft_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/stageleft_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("pan", "panleft", ColorUtils.getString(R.string.pan_left)),
                                new MotionOption("zoom", "zoomin", "Zoom in"))),
                new CreateMotionTemplateItem("stageright", ColorUtils.getString(R.string.template_stage_right), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/stageright_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/stageright_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("pan", "panright", ColorUtils.getString(R.string.pan_right)),
                                new MotionOption("zoom", "zoomin", "Zoom in"))),
                new CreateMotionTemplateItem("scenicshot", ColorUtils.getString(R.string.template_scenic_shot), new MotionMedia("https://cdn.videoapp.example/open-video-web/public_assets/scenicshot_360w_optimized_2.mp4", "https://cdn.videoapp.example/open-video-web/public_assets/scenicshot_cover_360w_2.webp", null),
                        CollectionsKt.listOf(new MotionOption("truck", "truckleft", ColorUtils.getString(R.string.truck_left)),
                                new MotionOption("pedestal", "pedestalup", ColorUtils.getString(R.string.pedestal_up)))));
    }
}
