package kinds;

/**
 * How a wrapped type is bound, as descriptor.Wrapper.getBinding returns it; no member is read.
 */
public interface BindingKind {
}
