/*
 * Shows one content item as a zoomable, tiled image inside the content review pager, loading the
 * file at the path ContentFactory gives for contentUuid. setupLayout builds the image view with a
 * placeholder drawable, and the real image is loaded lazily: onBecomeVisible calls populateContent
 * only while imageLoaded is still false, so a page is decoded the first time it is shown. Taps are
 * posted on the EventBus, and leaving the page makes the activity show its controls again.
 */
package app.review.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bradero.connext.app.model.event.FFTMViewTappedEvent;
import com.bradero.connext.review_content.ContentReviewActivity;
import com.bradero.connext.review_content.ContentReviewFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.ContentFactory;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class ImageReviewItem extends ContentReviewFragment {

    /**
     * Stays false until populateContent has set a real image and is never reset here, so later
     * visits to the page skip reloading.
     */
    private boolean imageLoaded = false;
    SubsamplingScaleImageView imageView;

    @Override
    public void setupLayout(Context context) {
        imageView = new SubsamplingScaleImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(imageView);

        imageView.setOrientation(0);
        imageView.setTileBackgroundColor(context.getResources().getColor(R.color.primary));
        imageView.setImage(ImageSource.resource(R.drawable.photo_placeholder));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FFTMViewTappedEvent(ImageReviewItem.this));
            }
        });

        // Decoding work for this view runs on the shared AsyncTask thread pool.
        imageView.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void reloadForConfiguration() {

    }

    @Override
    protected void onBecomeVisible() {
        if (!imageLoaded) {
            Logger.info("Performing full update for content review item image");
            populateContent(true);
        }
    }

    @Override
    public void populateContent(boolean invalidateControls) {
        final String finalPath = ContentFactory.getFinalFilePath(contentUuid);
        // If the view is not built yet or no path is known, nothing changes and imageLoaded stays
        // false, so the next onBecomeVisible tries again.
        if (imageView != null && !TextUtils.isEmpty(finalPath)) {
            if (invalidateControls) {
                imageView.recycle();
            }
            imageView.setImage(ImageSource.uri(finalPath));
            imageView.requestLayout();
            imageView.invalidate();
            Logger.info("Updated image at path: %s", finalPath);
            imageLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            ContentReviewActivity activity = (ContentReviewActivity)getActivity();
            if (activity != null) {
                activity.setControlsHidden(false);
            }
        }
    }
}
