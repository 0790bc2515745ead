package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; it hands over the app's own mapper, which in turn
 * lists the library mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new imagina.imaginaconnect.DataBinderMapperImpl());
  }
}
