package app.handler;

import Gm.b0_2;
import Gm.x_2;
import Gm.z_2;

import app.favorite.FavoriteRequest;
import app.favorite.VideoFavoriteState;
import app.state.Interceptor2;
import app.ui.LoginFlow;

import java.util.List;

import kotlin.Unit;
import kotlin.c0_2;
import kotlin.coroutines.d_2;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import vo.l_2;

public final class DialogItemHandler implements Interceptor2<VideoFavoriteState, FavoriteRequest> {
    @NotNull
    public static final DialogItemHandler INSTANCE = new DialogItemHandler();

    @l_2
    @Override
    public Object requestPermission(@l_2 VideoFavoriteState videoFavoriteState, @NotNull FavoriteRequest request, @NotNull d_2<? super b0_2<Boolean>> $completion) {
        final x_2 deferred = z_2.c(null, 1, null);

        // The deferred completes with the inverse of the login callback's flag
        kotlin.jvm.functions.Function1<Boolean, Unit> flag =   it -> {
            if (it) {
                deferred.q(Boolean.FALSE);
            } else {
                deferred.q(Boolean.TRUE);
            }
            return kotlin.Unit.a;
        };
        // The result is inverted: a callback flag of true completes the deferred with FALSE, and
        // false completes it with TRUE.
        request.getContext().checkLogin(null, null, (Function1<Boolean, Unit>) flag);
        return deferred;
    }

    @l_2
    @Override
    public Object fetchItems(@l_2 List<VideoFavoriteState> list, @NotNull FavoriteRequest request, @NotNull Object previousItem, @NotNull d_2<? super b0_2<? extends c0_2<? extends List<VideoFavoriteState>>>> $completion) {
        return Interceptor2.DefaultImpls.interceptAll(this, list, request, previousItem, $completion);
    }

    @l_2
    @Override
    public Object fetchItem(@l_2 VideoFavoriteState favoriteState, @NotNull FavoriteRequest request, @NotNull Object previousItem, @NotNull d_2<? super b0_2<c0_2<VideoFavoriteState>>> $completion) {
        return Interceptor2.DefaultImpls.intercept(this, favoriteState, request, previousItem, $completion);
    }
}
