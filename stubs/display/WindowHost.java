// Stand-in for the mobile ads SDK's ad overlay host, which installs the cutout listener on its window.
package display;

public final class WindowHost {
}
