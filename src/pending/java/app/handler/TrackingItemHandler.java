package app.handler;

import Gm.b0_2;

import app.favorite.FavoriteRequest;
import app.favorite.VideoFavoriteState;
import app.state.Interceptor2;
import app.tracking.TrackingEvent;

import com.pelneren.moss.common.util.ColorUtils;

import java.util.List;

import kotlin.c0_2;
import kotlin.collections.E_2;
import kotlin.coroutines.d_2;

import org.jetbrains.annotations.NotNull;

import vo.l_2;

public final class TrackingItemHandler implements Interceptor2<VideoFavoriteState, FavoriteRequest> {
    @NotNull
    public static final TrackingItemHandler INSTANCE = new TrackingItemHandler();

    @l_2
    @Override
    public Object requestPermission(@l_2 VideoFavoriteState videoFavoriteState, @NotNull FavoriteRequest request, @NotNull d_2<? super b0_2<Boolean>> $completion) {
        return Interceptor2.DefaultImpls.requestPermission(this, videoFavoriteState, request, $completion);
    }

    @l_2
    @Override
    public Object fetchItems(@l_2 List<VideoFavoriteState> list, @NotNull FavoriteRequest request, @NotNull Object previousItem, @NotNull d_2<? super b0_2<? extends c0_2<? extends List<VideoFavoriteState>>>> $completion) {
        // On success, reports whether the first returned item is favorited
        if (c0_2.j(previousItem)) {
            List videoFavoriteStates = (List) (c0_2.i(previousItem) ? null : previousItem);
            if (videoFavoriteStates != null) {
                // FAVORITE_OFF is reported unless the first element exists and is favorited now. A
                // null or empty result therefore also counts as off.
                VideoFavoriteState firstOrNull = (VideoFavoriteState) E_2.G2(videoFavoriteStates);
                if (firstOrNull != null && firstOrNull.isFavoriteNow()) {
                    ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_ON);
                } else {
                    ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF);
                }
            } else {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF);
            }
        }
        // Reporting has no effect on the arguments, which are delegated unchanged.
        return Interceptor2.DefaultImpls.interceptAll(this, list, request, previousItem, $completion);
    }

    @l_2
    @Override
    public Object fetchItem(@l_2 VideoFavoriteState favoriteState, @NotNull FavoriteRequest request, @NotNull Object previousItem, @NotNull d_2<? super b0_2<c0_2<VideoFavoriteState>>> $completion) {
        // On success, reports whether the returned item is favorited
        if (c0_2.j(previousItem)) {
            VideoFavoriteState videoFavoriteState = c0_2.i(previousItem) ? null : (VideoFavoriteState) (previousItem);
            // A null state is reported as FAVORITE_OFF, the same as an unfavorited one.
            if (videoFavoriteState != null && videoFavoriteState.isFavoriteNow()) {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_ON);
            } else {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF);
            }
        }
        return Interceptor2.DefaultImpls.intercept(this, favoriteState, request, previousItem, $completion);
    }
}
