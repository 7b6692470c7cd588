/*
 * Sets a view's padding to the system window insets plus fixed extra amounts whenever insets are
 * applied, keeping one edge's existing padding. Modes 0 and 2 behave alike, as do mode 1 and every
 * other mode, so only two layouts exist.
 */
package app.listeners;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener
{
    /**
     * mode picks which edge keeps its current padding; the three ints are the extras added to the
     * insets.
     */
    public final int mode;
    public final int leftPad;
    public final int topPad;
    public final int rightPad;

    public InsetsPaddingListener(int leftPad, int topPad, int rightPad, int mode)
    {
        this.mode = mode;
        this.leftPad = leftPad;
        this.topPad = topPad;
        this.rightPad = rightPad;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
    {
        switch (mode)
        {
            // Keeps the top padding and sets left to the left inset plus leftPad, right to the
            // right inset plus topPad, and bottom to the bottom inset plus rightPad. For example,
            // insets 0, 0, 48 with extras 16, 16, 8 give 16, 16 and 56.
            case 0:
            {
                view.setPadding(
                        windowInsets.getSystemWindowInsetLeft() + leftPad,
                        view.getPaddingTop(),
                        windowInsets.getSystemWindowInsetRight() + topPad,
                        windowInsets.getSystemWindowInsetBottom() + rightPad);
                // The insets are returned without being consumed, so they continue to be
                // dispatched.
                return windowInsets;
            }
            case 1:
            {
                // Keeps the bottom padding and sets left, top and right to their insets plus
                // leftPad, topPad and rightPad, in that order.
                view.setPadding(
                        windowInsets.getSystemWindowInsetLeft() + leftPad,
                        windowInsets.getSystemWindowInsetTop() + topPad,
                        windowInsets.getSystemWindowInsetRight() + rightPad,
                        view.getPaddingBottom());
                return windowInsets;
            }
            case 2:
            {
                view.setPadding(
                        windowInsets.getSystemWindowInsetLeft() + leftPad,
                        view.getPaddingTop(),
                        windowInsets.getSystemWindowInsetRight() + topPad,
                        windowInsets.getSystemWindowInsetBottom() + rightPad);
                return windowInsets;
            }
            default:
            {
                view.setPadding(
                        windowInsets.getSystemWindowInsetLeft() + leftPad,
                        windowInsets.getSystemWindowInsetTop() + topPad,
                        windowInsets.getSystemWindowInsetRight() + rightPad,
                        view.getPaddingBottom());
                return windowInsets;
            }
        }
    }
}
