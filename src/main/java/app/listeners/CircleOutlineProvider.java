/*
 * Supplies an oval outline for a view, which Android uses for its shadow and for clipping when the
 * view clips to its outline. Variants 0 and 2 fit the oval inside the view's padding and grow it
 * outward by inset; every other variant shrinks the full bounds by inset.
 */
package app.listeners;

import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircleOutlineProvider extends ViewOutlineProvider {
    public final int variant;
    public final int inset;

    /**
     * The argument order is inset first, then variant.
     */
    public CircleOutlineProvider(int inset, int variant) {
        this.variant = variant;
        this.inset = inset;
    }

    @Override
    public final void getOutline(View view, android.graphics.Outline outline) {
        switch (variant) {
            case 0 -> {
                // Only the left padding is read and used for all four sides; width 100, padding 10
                // and inset 2 give an oval from 8,8 to 92,92.
                int padding = view.getPaddingLeft();
                outline.setOval(padding - inset, padding - inset,
                        view.getWidth() - padding + inset, view.getHeight() - padding + inset);
            }
            case 1 -> outline.setOval(inset, inset,
                    view.getWidth() - inset, view.getHeight() - inset);
            case 2 -> {
                int padding = view.getPaddingLeft();
                outline.setOval(padding - inset, padding - inset,
                        view.getWidth() - padding + inset, view.getHeight() - padding + inset);
            }
            default -> outline.setOval(inset, inset,
                    view.getWidth() - inset, view.getHeight() - inset);
        }
    }
}
