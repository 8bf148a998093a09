/*
 * Builds the feedback reason tree as a FeedbackIssue holding two lists of FeedbackMapBean groups.
 * Each group pairs a list of FeedbackOptionBean choices, each made of a label and an integer code,
 * with a group title passed after the list. The first list has two groups with fixed English
 * labels, Error and Quality problem. The second list has one group whose title and eight option
 * labels all come from string resources. The whole tree is rebuilt on every provide() call.
 */
package app.config3;

import com.pelneren.moss.common.util.ColorUtils;

import settingbean.FeedbackIssue;
import settingbean.FeedbackMapBean;
import settingbean.FeedbackOptionBean;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import app.setting.provider.NoticeStateProvider;
import res.R;
import service.ServiceBinding;

@ServiceBinding(NoticeStateProvider.class)
public final class ReportReasonProvider implements NoticeStateProvider {
    @Override
    public @NotNull FeedbackIssue provide() {
        // Codes follow their group. The first group uses 101 and 102, and the second uses 201 to
        // 205, so the hundreds digit gives the group's position: code 203 is the third option of
        // the second group. The resource-backed group uses 10301 to 10308, and each label's
        // resource name ends with that option's code, as feedback_reason_10305 does for 10305.
        // Adding an option therefore means picking the next code in its group's range, and adding
        // the matching resource when the group is resource-backed.
        return new FeedbackIssue(
                CollectionsKt.listOf(new FeedbackMapBean(CollectionsKt.listOf(
                        new FeedbackOptionBean("Unrelated to the original image", 101),
                        new FeedbackOptionBean("Black Screen / Screen Glitch", 102)), "Error"
                ),
                new FeedbackMapBean(CollectionsKt.listOf(
                        new FeedbackOptionBean("Unrelated to the prompt", 201),
                        new FeedbackOptionBean("Distorted characters", 202),
                        new FeedbackOptionBean("Distorted objects & movements", 203),
                        new FeedbackOptionBean("Choppy Visuals", 204),
                        new FeedbackOptionBean("Partial image distortion", 205)), "Quality problem"
                )
        ),
        CollectionsKt.listOf(new FeedbackMapBean(CollectionsKt.listOf(
                new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10301), 10301),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10302), 10302),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10303), 10303),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10304), 10304),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10305), 10305),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10306), 10306),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10307), 10307),
                        new FeedbackOptionBean(ColorUtils.getString(R.string.feedback_reason_10308), 10308)),
                ColorUtils.getString(R.string.feedback_reason_title)
        )));
    }
}
