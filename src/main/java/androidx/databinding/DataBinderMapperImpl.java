package androidx.databinding;

/**
 * App-level data-binding mapper used by DataBindingUtil: the login SDK's layouts and, through its
 * dependencies, those of the libraries it uses.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.test.sdklibrary.DataBinderMapperImpl());
    }
}
