// Stand-in for ObjectWrapper.unwrap of the mobile ads SDK.
package app.dynamic;

public final class ObjectUnwrapper {
    public static Object unwrap(WrappedObject wrapped) {
        return wrapped == null ? null : wrapped.value;
    }
}
