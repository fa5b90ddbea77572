/*
 * Wraps Fresco's request builder of the same simple name in a fluent helper. with() captures the
 * target view, width() and height() store the decode size, and load() builds an ImageRequest from
 * the URL, wraps it in a new DraweeController and installs it on the view. The size must be set
 * before load(), because load() reads the fields only at that moment.
 */
package com.melmerix.tank.util.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads a remote picture into a SimpleDraweeView, decoded at the size it is shown at:
 * {@code ImageRequestBuilder.with(view).width(w).height(h).load(url)}.
 */
public class ImageRequestBuilder {
    private final SimpleDraweeView draweeView;
    private int width;
    private int height;

    private ImageRequestBuilder(SimpleDraweeView view) {
        this.draweeView = view;
    }

    public static ImageRequestBuilder with(SimpleDraweeView view) {
        return new ImageRequestBuilder(view);
    }

    public ImageRequestBuilder width(int width) {
        this.width = width;
        return this;
    }

    public ImageRequestBuilder height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Without a positive width and height the picture is decoded at its own size.
     */
    public void load(String url) {
        com.facebook.imagepipeline.request.ImageRequestBuilder builder =
                com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // Both sides must be positive; for example, width 200 with height 0 builds the request
        // without ResizeOptions.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        // Passing the view's current controller lets Fresco reuse it rather than build a new one
        // on each load, as happens with recycled rows.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
    }
}
