// Stand-in for PhotoView's tap callback (com.github.chrisbanes.photoview, not served by any registry).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap position relative to the view, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
