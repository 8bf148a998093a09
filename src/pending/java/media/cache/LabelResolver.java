/*
 * Maps a nullable mode number to a display label taken from detail string resources.
 */
package media.cache;

import com.pelneren.moss.business.detail.impl.DetailResIds;
import com.pelneren.moss.common.util.ColorUtils;

import vo.l_2;

public final class LabelResolver {
    @l_2
    public static final String getModeLabel(@l_2 Integer mode) {
        Integer intOrNull = mode;
        // Null input yields null rather than a label.
        if (intOrNull == null) {
            return null;
        } else {
            // Modes 1 and 2 each have their own label, and any other value, such as 0 or 7, falls
            // back to the default label.
            if(intOrNull == 1) {
                return ColorUtils.getString(DetailResIds.Strings.modeOneLabel);
            }
            else if(intOrNull == 2) {
                return ColorUtils.getString(DetailResIds.Strings.modeTwoLabel);
            }
            else {
                return ColorUtils.getString(DetailResIds.Strings.modeDefaultLabel);
            }
        }
    }
}
