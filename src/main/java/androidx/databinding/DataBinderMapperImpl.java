package androidx.databinding;

/**
 * The application's mapper, which DataBindingUtil loads by this name: it joins the module's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new org.torbevel.kypsdk.DataBinderMapperImpl());
    }
}
