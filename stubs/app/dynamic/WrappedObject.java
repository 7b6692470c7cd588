// Stand-in for the dynamic-object wrapper (IObjectWrapper) the mobile ads SDK hands out.
package app.dynamic;

public final class WrappedObject {
    public final Object value;

    public WrappedObject(Object value) {
        this.value = value;
    }
}
