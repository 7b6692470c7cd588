// Stand-in for the GL effects library's debug view provider (DebugViewProvider); NONE shows no debug view.
package mediaitem;

public final class ViewProvider {
    public static final ViewProvider NONE = new ViewProvider();
}
