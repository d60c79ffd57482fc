/*
 * Shows a body diagram for the patient's gender, flips it between front and back, and turns taps
 * into a choice of body location. A tap is mapped to image source coordinates and measured against
 * the stored coordinates of the current image, and the nearest ones are kept. The attribute's
 * values are fetched through WebSessionManager, arrive as an AttributeValueResponse on the
 * EventBus and are cached in an AttributeNodeCache; then a BodyLocationDialogFragment opens with
 * the nodes matching the tapped coordinates. The flags awaitingResponse and hasPendingTouchPoints
 * let a tap made before the data arrive wait for it, and a later FFTMBodyMapEvent closes the
 * dialog or the activity.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.evernote.android.state.State;
import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.app.model.event.FFTMBodyMapEvent;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.AttributeImageRealm;
import com.bradero.connext.app.model.realm.AttributeTypeDefaultCoordinateRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.web.AttributeValueResponse;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import app.ui.BaseActivity;

import app.config.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fragments.BaseFragment;

import app.listener.BarcodeScanListener;

import logging.Logger;

import app.util.UiUtils;

import app.ui.binding.BodyMapFragmentBinding;

import app.encounter.attributes.AttributeNodeCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class BodyMapFragment extends BaseFragment implements BarcodeScanListener {

    private BodyMapFragmentBinding binding;

    /**
     * These four strings are saved and restored through BodyMapFragment$$StateSaver and may be
     * overwritten from intent extras in readIntentExtras.
     */
    @State
    String patientInstanceUuid = null;
    @State
    String folderUuid = null;
    @State
    String attributeUuid = null;
    @State
    String epicUserId = null;

    /**
     * Both are reloaded from their uuids on every onResume.
     */
    AttributeConfigRealm attributeConfig = null;
    PatientRealm patient = null;

    /**
     * True while a search request is out, so further taps do not send another; any
     * AttributeValueResponse clears it.
     */
    private boolean awaitingResponse = false;
    /**
     * Set when taps are stored and cleared once the selector opens or no activity is left; a
     * response arriving with no pending taps caches data but opens nothing.
     */
    private boolean hasPendingTouchPoints = false;
    private final List touchPointRealms = new ArrayList<>();
    /**
     * Kept only for a successful response with at least one value; once set, taps open the
     * selector at once and onResume sends no new request.
     */
    private AttributeValueResponse attributeResponse = null;
    /**
     * The dialog currently shown, if any; it is dismissed before a new one opens, on pause, and
     * after a selection event.
     */
    private BodyLocationDialogFragment locationSelector = null;
    private final AttributeNodeCache attributeTree = new AttributeNodeCache();
    private AppConstants.BodyMapInstance displaySide = AppConstants.BodyMapInstance.BODY_MAP_INSTANCE_FRONT;
    private AttributeImageRealm attributeImage = null;

    /**
     * Pairs a stored coordinate with its distance from the tap so the candidates can be sorted.
     */
    static class TouchPoint {
        double distance;
        AttributeTypeDefaultCoordinateRealm coordinate;

        TouchPoint(double distance, AttributeTypeDefaultCoordinateRealm coordinate) {
            this.distance = distance;
            this.coordinate = coordinate;
        }
    }

    /**
     * awaitingResponse is cleared before any check, so even an ignored response lets the next tap
     * ask again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AttributeValueResponse response) {
        awaitingResponse = false;
        boolean isActive = (response != null && getActivity() != null && ((BaseActivity) getActivity()).isActive());

        if (isActive) {
            ((BaseActivity) getActivity()).hideLoadingMessage(BodyMapActivity.class);

            if (response.isSuccessful && response.getAttribute() != null) {
                List<AttributeValue> data = response.getAttribute().getValues();
                // An empty value list leaves attributeResponse null, so the next tap repeats the
                // request.
                if (data.size() == 0) return;

                attributeResponse = response;
                attributeTree.loadValues(data);
                showLocationSelector();
            }
        }
    }

    /**
     * Posted by AttributeNodeAdapter when a row is selected. In BodyMapActivity the activity
     * finishes; inside FolderDetailsActivity, if closeDetailPanel(false) returns true, only the
     * selector is dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMBodyMapEvent event) {
        boolean isActive = (event != null && getActivity() != null && ((BaseActivity) getActivity()).isActive());
        if (isActive) {
            if (this.shouldFinishActivity(false))
                getActivity().finish();
            else if (locationSelector != null) {
                locationSelector.dismiss();
                locationSelector = null;
            }
        }
    }

    /**
     * Maps each stored coordinate's attributeTypeDefaultUUID to a cached node and skips unknown
     * ones, so the dialog may open with fewer rows than matched points, or none.
     */
    private void showLocationSelector() {
        if (!hasPendingTouchPoints) return;

        // Look up the list of matching nodes
        List<AttributeNode> nodeList = new ArrayList<>();
        for (Object o : touchPointRealms) {
            AttributeTypeDefaultCoordinateRealm coordinate = (AttributeTypeDefaultCoordinateRealm) o;
            AttributeNode node = attributeTree.getNode(coordinate.realmGet$attributeTypeDefaultUUID());
            if (node != null)
                nodeList.add(node);
        }

        if (locationSelector != null) {
            locationSelector.dismiss();
            locationSelector = null;
        }

        // Without an activity the pending taps are dropped, not retried.
        if (getActivity() == null) {
            hasPendingTouchPoints = false;
            return;
        }

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // The cast holds because nodeList is built as an ArrayList.
        locationSelector = BodyLocationDialogFragment.newInstance((ArrayList<AttributeNode>) nodeList);
        locationSelector.show(fragmentManager, "Body Location Selector");

        hasPendingTouchPoints = false;
    }

    private void loadIntentArguments() {
        if (getActivity() == null) return;
        Intent intent = getActivity().getIntent();
        readIntentExtras(intent);
    }

    private void onImageButtonClicked(View view) {
        flipImage();
    }

    private static void showLoadingMessage(FragmentActivity activity) {
        ((BaseActivity)activity).showLoadingMessage(BodyMapActivity.class, R.string.msg_loading);
    }

    /**
     * Gender "O" is used while no patient is loaded. The image record supplies the tap
     * coordinates, while the picture comes from WebSessionManager with a placeholder as fallback;
     * a null image record makes later taps log and do nothing.
     */
    private void updateImage() {
        String gender = (patient != null) ? patient.realmGet$gender() : "O";
        attributeImage = AttributeImageRealm.getAttributeImage(gender, displaySide);

        final ImageSource source = WebSessionManager.getInstance().loadImageSource(gender, displaySide);
        if (source == null)
            binding.bodyMapImageView.setImage(ImageSource.resource(R.drawable.photo_placeholder));
        else
            binding.bodyMapImageView.setImage(source);
    }

    /**
     * Adds one modulo 2, so each call toggles the side value between 0 and 1: 0 gives 1, 1 gives
     * 0.
     */
    void flipImage() {
        int next = (displaySide.getValue() + 1) % 2;
        displaySide = AppConstants.BodyMapInstance.fromValue(next);
        Logger.debug("Touched flipped image, now showing: %s", (displaySide == AppConstants.BodyMapInstance.BODY_MAP_INSTANCE_BACK) ? "Back" : "Front");
        updateImage();
    }

    /**
     * Returns false only inside FolderDetailsActivity when closeDetailPanel(closePanel) returns
     * true; any other activity, or none, gives true.
     */
    public boolean shouldFinishActivity(boolean closePanel) {
        if (getActivity() instanceof BodyMapActivity) {
            // Standalone Body Map
            return true;
        } else {
            // Within the folder details, try to hide the panel instead:
            FolderDetailsActivity folderActivity;
            if ((getActivity() instanceof FolderDetailsActivity) && (folderActivity = (FolderDetailsActivity)getActivity()).closeDetailPanel(closePanel))
                return false;
            else
                return true;
        }
    }

    /**
     * Replaces the stored coordinates with those of the new tap, skipping null ones. With data
     * cached, the selector opens at once; otherwise a search is sent unless one is already out.
     * The loading message shows whenever a response is still awaited, including one requested
     * earlier.
     */
    void onTouchPointsSelected(List touchPoints) {
        touchPointRealms.clear();

        for (Object o : touchPoints) {
            TouchPoint point = (TouchPoint) o;
            AttributeTypeDefaultCoordinateRealm coordinate = point.coordinate;

            if (coordinate != null) {
                Logger.debug("Found matching touch point: %s", coordinate.realmGet$uuid());
                touchPointRealms.add(coordinate);
            }
        }

        hasPendingTouchPoints = true;

        if (attributeResponse != null)
            showLocationSelector();
        else if (!awaitingResponse) {
            awaitingResponse = true;
            WebSessionManager.getInstance().searchAttributeValues(attributeUuid, "", true, epicUserId);
        }

        if (awaitingResponse) {
            AppUtils.ifNotNull(getActivity(), BodyMapFragment::showLoadingMessage);
        }
    }

    /**
     * Runs on every onResume, so the title, image and gesture detector are rebuilt each time,
     * while displaySide is kept.
     */
    public void setupTouchHandling() {
        if (attributeConfig != null)
            binding.bodyMapHeaderView.setTitle(attributeConfig.realmGet$attributeName());

        updateImage();

        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Taps made before the image has loaded are consumed without effect.
                if (!binding.bodyMapImageView.isReady())
                    return true;

                if (motionEvent == null) {
                    Logger.error("No touch point found");
                    return false;
                }

                Logger.debug("Touched point on view: (%f, %f)", motionEvent.getX(), motionEvent.getY());

                // Converts view pixels to image source pixels, taking the view's current scale and
                // offset into account.
                final PointF touchPoint = binding.bodyMapImageView.viewToSourceCoord(motionEvent.getX(), motionEvent.getY());

                if (touchPoint == null) {
                    Logger.error("Unconfirmed touch point on source, exiting gesture detector");
                    return false;
                }

                Logger.debug("Touched point on source: (%f, %f)", touchPoint.x, touchPoint.y);

                // Only demo sessions rescale the point. The factor depends on whether the female
                // front image is shown and is divided by the screen density; e.g. 3.515 at density
                // 2.0 gives 1.7575, moving (100, 200) to (175.75, 351.5).
                if (WebSessionManager.isDemoSession()) {
                    // Scale the source point into the diagram's coordinate space
                    final float scaleFactor = ((attributeImage != null && "F".equals(attributeImage.realmGet$gender())
                            && AppConstants.BodyMapInstance.BODY_MAP_INSTANCE_FRONT.equals(displaySide))
                            ? 3.4175f : 3.515f) / UiUtils.getSystemDensity();
                    touchPoint.x *= scaleFactor;
                    touchPoint.y *= scaleFactor;
                }

                Logger.debug("Touched point on diagram: (%f, %f)", touchPoint.x, touchPoint.y);

                // Without image data the tap is consumed but ignored.
                if (attributeImage == null) {
                    Logger.error("Expected image, but image was not available");
                    return true;
                }

                final List coordinates = attributeImage.realmGet$coordinates();
                // This non-empty check is what keeps sortedTouchPoints.get(0) below in range.
                if (coordinates == null || coordinates.isEmpty()) {
                    Logger.error("No coordinates found for the current image");
                    return true;
                }

                final List sortedTouchPoints = new ArrayList<>();

                for (Object o : coordinates) {
                    AttributeTypeDefaultCoordinateRealm current = (AttributeTypeDefaultCoordinateRealm) o;
                    // Straight-line distance between the stored point and the tap, in the
                    // diagram's coordinate space.
                    double distance = Math.sqrt(
                            Math.pow(Math.abs(current.realmGet$x() - touchPoint.x), 2) +
                            Math.pow(Math.abs(current.realmGet$y() - touchPoint.y), 2));

                    sortedTouchPoints.add(new TouchPoint(distance, current));
                }

                // Sorted nearest first, so the walk below can stop at the first point beyond the
                // radius.
                sortedTouchPoints.sort((o1, o2) -> compareTouchPoints((TouchPoint) o1, (TouchPoint) o2));

                // If the nearest point is outside the radius, use only that one.
                final double TOUCH_POINT_RADIUS = 325.0f;
                Object firstMatchingPoint = sortedTouchPoints.get(0);
                List nearestTouchPoints = new ArrayList<>();

                if (((TouchPoint) firstMatchingPoint).distance > TOUCH_POINT_RADIUS)
                    nearestTouchPoints.add(firstMatchingPoint);
                else {
                    // Take up to the first 4 points within the radius; all others are ignored.
                    for (Object o : sortedTouchPoints) {
                        if (nearestTouchPoints.size() >= 4)
                            break;
                        if (((TouchPoint) o).distance <= TOUCH_POINT_RADIUS)
                            nearestTouchPoints.add(o);
                        else
                            break;
                    }
                }

                onTouchPointsSelected(nearestTouchPoints);
                return true;
            }

            private static int compareTouchPoints(TouchPoint touchPoint1, TouchPoint touchPoint2) {
                return Double.compare(touchPoint1.distance, touchPoint2.distance);
            }
        });

        // When the detector reports an event as handled, the image view's own touch handling is
        // skipped for it.
        binding.bodyMapImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Each field changes only when its extra is present, so a missing extra keeps the current,
     * possibly restored, value.
     */
    public void readIntentExtras(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("fftm_intent_extra_patient_instance_uuid"))
                patientInstanceUuid = intent.getStringExtra("fftm_intent_extra_patient_instance_uuid");

            if (intent.hasExtra("fftm_intent_extra_folder_uuid"))
                folderUuid = intent.getStringExtra("fftm_intent_extra_folder_uuid");

            if (intent.hasExtra("fftm_intent_extra_attribute_uuid"))
                attributeUuid = intent.getStringExtra("fftm_intent_extra_attribute_uuid");

            if (intent.hasExtra("fftm_intent_extra_epic_user_id"))
                epicUserId = intent.getStringExtra("fftm_intent_extra_epic_user_id");
        }
    }

    /**
     * Only the cancel action is handled; any other action is ignored.
     */
    @Override
    public void handleAction(AppConstants.EncounterAction action) {
        final boolean isCanceling = (action == AppConstants.EncounterAction.ACTION_BODY_MAP_CANCEL);
        if (isCanceling) {
            if (this.shouldFinishActivity(false)) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }

    /**
     * Delegate methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so responses that come while the view is gone
        // still clear awaitingResponse.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BodyMapFragmentBinding.inflate(inflater, container, false);
        FrameLayout root = binding.getRoot();

        // Intent extras are read again each time the view is created.
        loadIntentArguments();

        // Gives the header a way to send the cancel action back to this fragment.
        binding.bodyMapHeaderView.setBodyMapFragment(this);
        binding.flipIconButton.setOnClickListener(this::onImageButtonClicked);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The selector is dismissed on pause and not reopened, so a new tap is needed afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (locationSelector != null) {
            locationSelector.dismiss();
            locationSelector = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty patientInstanceUuid leaves any earlier patient in place; updateImage falls back
        // to gender "O" only while patient is null.
        if (EmptyCheck.isNotEmptyString(patientInstanceUuid))
            patient = PatientRealm.getPatient(patientInstanceUuid);

        if (EmptyCheck.isNotEmptyString(attributeUuid))
            attributeConfig = AttributeConfigRealm.getAttributeConfig(attributeUuid);

        setupTouchHandling();

        // Repeated on each resume until a response with values has been cached.
        if (attributeResponse == null) {
            // Kick off the initial request to populate the body map data
            awaitingResponse = true;
            WebSessionManager.getInstance().searchAttributeValues(attributeUuid, "", true, epicUserId);
        }
    }
}
