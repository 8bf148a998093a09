package androidx.databinding;

/**
 * The app's root mapper, which data binding generates for each app and DataBindingUtil creates:
 * it merges the module mappers (each adds the mappers of its dependencies) so that every bound
 * layout finds its binding class.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pelneren.moss.common.util.DataBinderMapperImpl());
        addMapper(new com.pelneren.moss.business.feed.impl.DataBinderMapperImpl());
        addMapper(new com.pelneren.moss.business.router.impl.DataBinderMapperImpl());
    }
}
