/*
 * Handles a click on one star of a rating row. The first filledCount images get one drawable and
 * the rest get another, and the submit button is enabled at full opacity.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public final class StarRatingListener
implements View.OnClickListener {
    public final int filledCount;
    public final ImageView[] imageViews;
    public final Button button;

    @Override
    public final void onClick(View view) {
        for (int i = 0; i < this.imageViews.length; ++i) {
            // Example: with five images and filledCount 3, indices 0–2 take the first resource and
            // indices 3–4 take the second.
            this.imageViews[i].setImageResource(i < this.filledCount ? 2131099871 : 2131099870);
        }
        this.button.setEnabled(true);
        this.button.setAlpha(1.0f);
    }

    public StarRatingListener(ImageView[] imageViews, int filledCount, Button button) {
        this.imageViews = imageViews;
        this.filledCount = filledCount;
        this.button = button;
    }
}
