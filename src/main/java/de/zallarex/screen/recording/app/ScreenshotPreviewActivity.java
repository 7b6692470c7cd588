package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import app.effect.DispatchRunnable;
import app.listeners.PreviewActionListener;

import java.io.InputStream;

/**
 * Shows the screenshot that ScreenshotService saved, with its actions: delete, edit, share, the
 * screenshots list, pro and close. A tap on the image opens it in a viewer.
 */
public class ScreenshotPreviewActivity extends Activity {
    /** Listener mode of the image: no fixed action, so PreviewActionListener hands it to handleDefaultAction. */
    public static final int DEFAULT_VALUE = 7;

    public Uri screenshotUri;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("de.zallarex.screen.recording.app.SCREENSHOT_URI");
        if (uri == null) {
            finish();
            return;
        }
        screenshotUri = Uri.parse(uri);
        setContentView(R.layout.activity_screenshot_preview);
        imageView = findViewById(R.id.screenshot_preview_image);
        findViewById(R.id.screenshot_preview_delete).setOnClickListener(new PreviewActionListener(this, 0));
        findViewById(R.id.screenshot_preview_edit).setOnClickListener(new PreviewActionListener(this, 1));
        findViewById(R.id.screenshot_preview_share).setOnClickListener(new PreviewActionListener(this, 2));
        findViewById(R.id.screenshot_preview_list).setOnClickListener(new PreviewActionListener(this, 3));
        findViewById(R.id.screenshot_preview_close).setOnClickListener(new PreviewActionListener(this, 4));
        findViewById(R.id.screenshot_preview_root).setOnClickListener(new PreviewActionListener(this, 5));
        findViewById(R.id.screenshot_preview_pro).setOnClickListener(new PreviewActionListener(this, 6));
        imageView.setOnClickListener(new PreviewActionListener(this, DEFAULT_VALUE));
        // The image is decoded once the view is laid out and its width is known.
        imageView.post(new DispatchRunnable(14, this));
    }

    /** Shows the screenshot, decoded no larger than the image view needs. */
    public void loadPreviewImage() {
        if (isFinishing() || isDestroyed()) return;
        int targetWidth = Math.max(1, imageView.getWidth());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(screenshotUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(screenshotUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // The actions still work without the picture.
        }
    }

    /** Opens the screenshot in a viewer app; the preview stays. */
    public void handleDefaultAction() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(screenshotUri, "image/png");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(viewIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.screenshot_view_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
