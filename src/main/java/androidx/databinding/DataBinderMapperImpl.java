package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil loads this class and asks
 * it for bindings, and it hands on to the app's own mapper (which adds the library adapters).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new unnamed.VideoTrimDataBinderMapper());
    }
}
