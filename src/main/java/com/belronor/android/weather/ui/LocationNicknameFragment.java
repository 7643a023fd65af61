/*
 * Lets the user rename a location and drag a pin on an embedded map to adjust its coordinates,
 * then writes both into the location settings when the screen closes. When a drag ends, a handler
 * message starts a background lookup. The lookup turns the dropped coordinates into a location,
 * which becomes the pinpointed location and, if the alias was left untouched, the alias text. The
 * map view is borrowed from the hosting context on start and handed back on stop, with two markers
 * swapped while dragging. Done and back both run the same check, which may show a warning dialog
 * instead of saving.
 */
package com.belronor.android.weather.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import java.util.List;
import java.util.Set;

/**
 * Registered with the map as its marker drag listener and info window adapter, and used as the
 * delegate of its own lookup task, so the map and the task manager both call back into this class.
 */
public class LocationNicknameFragment extends WSIAppFragment implements GoogleMap.OnMarkerDragListener, GoogleMap.InfoWindowAdapter,
        WSIAsyncTasksManager.WSIAsyncTaskDelegate {

    /**
     * Reverse-looks-up mLastDraggedPosition for the lookup task; it writes its result into
     * mFoundLocation instead of returning it, and getLoadedData hands that field on.
     */
    private class ObtainLocationDetailsAction implements ExecuteActionUtils.IAction {

        @Override
        public void perform() throws Throwable {
            if (mLastDraggedPosition != null) {
                // Cleared before each attempt, so an attempt with an empty result leaves null,
                // which onLoadSucceed treats as not found.
                mFoundLocation = null;
                List<Location> list = mWsiApp.getLocationSearchProvider().searchLocationByCoordinates(mLastDraggedPosition.latitude,
                        mLastDraggedPosition.longitude, mWsiApp.getSettingsManager());
                if (list != null && !list.isEmpty()) {
                    // Only the first match is used, paired with the dragged latitude and
                    // longitude.
                    mFoundLocation = new PreciseLocation(list.get(0), mLastDraggedPosition.latitude, mLastDraggedPosition.longitude);
                }
            }
        }

        @Override
        public void onFailedToPerformAction(Throwable thr) throws Throwable {
        }

        @Override
        public String getActionDescription() {
            return mTag + ":: obtaining location details";
        }
    }

    /**
     * startMap compares the camera target with this point and, on a match, saves no camera
     * position to restore later.
     */
    private static final LatLng MAP_ZERO_POINT = new LatLng(0, 0);

    private static final int MAP_ZOOM_STREET_LEVEL = 14;
    /**
     * Shared progress key, so the start in onPreLoad matches the stops in onLoadSucceed,
     * onLoadFailed and prepareFragmentForClosing.
     */
    private static final Object PINPOINT_LOCATION_TASK = new Object();
    private static final int MSG_PINPOINT_LOCATION = 1001;
    /**
     * Passed, together with the delay below, to executeAction in loadData.
     */
    private static final int OBTAIN_LOCATION_ATTEMPTS_COUNT = 5;
    private static final int OBTAIN_LOCATION_ATTEMPTS_DELAY = 200;
    private static final int MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG = 1002;


    private EditLocationFieldController mEditLocationControl;
    private Location mLocation;
    private ViewGroup mMapViewContainer;
    private WSIMapView mWSIMapView;
    private WSIMapViewHolder mMapViewHolder;
    /**
     * startFragmentIfNecessary and stopFragmentIfNecessary keep these two flags opposite, so the
     * map is set up once per start and torn down once per stop.
     */
    private boolean mStarted;
    private boolean mStopped;
    /**
     * Camera position of the shared map before this screen moved it; stopMap animates back to it
     * before handing the map back.
     */
    private CameraPosition mPreservedCameraPosition;
    private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();
    /**
     * Only Cancel clears this flag, and popInternalBackStack then skips saving.
     */
    private boolean mIsNeedSaveLocation = true;
    /**
     * Set on each start and on Done. handleFragmentStateIfNeeded checks and saves only while it is
     * set and clears it once it saves, so a later call does nothing and returns true.
     */
    private boolean mFragmentStatePreservingNeeded;
    /**
     * Two markers sit at the same point: the drag-disabled one is visible at rest, and the
     * drag-enabled one, drawn with the larger ring, is shown and moved only while a drag is in
     * progress.
     */
    private Marker mPinMarkerDragEnabled = null;
    private Marker mPinMarkerDragDisabled = null;

    private int mLocationSearchPinPointRingFocusOnSize;
    private int mLocationSearchPinPointRingFocusOffSize;
    /**
     * Coordinates of the latest drop, set from the handler message; the lookup action and the task
     * key both read it.
     */
    private LatLng mLastDraggedPosition;
    /**
     * Best location found by a drag so far; it stays null until a lookup finds something, and
     * while it is null the map uses mLocation.
     */
    private PreciseLocation mPinPointedLocation;
    // What the latest lookup found; it becomes mPinPointedLocation only when it found a location.
    private PreciseLocation mFoundLocation;

    /**
     * Set after the first completed drag; shouldShowLocationAdjustmentDialog returns false once it
     * is set.
     */
    private boolean mIsLocationDrag;
    /**
     * Where the pins go back to if a lookup fails. It is set on map start and at each drag start,
     * and cleared once a lookup ends.
     */
    private LatLng mLastValidLocationPosition;
    private boolean mIsNewLocation;
    /**
     * Baseline for detecting alias edits; set on the first start and replaced when a lookup
     * overwrites an unedited alias.
     */
    private String mInitialAliasString = null;
    private boolean mIsNeedSetLocationAsHome;
    private WSIAsyncTasksManager.LoadDataTask mLocationPinpointingTask;
    /**
     * Reset on each start, so the adjustment warning appears at most once per start.
     */
    private boolean mAdjustmentLocationDialogWasShown;
    private WSIAppLocationsSettings mLocationSettings;
    /**
     * Scratch bitmap holding the current pin icon; addPin reads whatever it holds, so it must be
     * painted before each marker is added.
     */
    private Bitmap mDragInProgressBitmap;
    /**
     * Reset in initializeContent, so the tip info window opens only on the first map start after
     * that.
     */
    private boolean mIsTipShown;

    @Override
    protected int getLayout() {
        return R.layout.location_nickname_view;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_NICKNAME;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        // The ids registered here must match the ones the show methods pass to showDialog.
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationAdjustmentWarningDialogBuilder(), 10038,
                getScreenId());
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationAliasDuplicationDialogBuilder(),
                10037, getScreenId());
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationPinpointPresentationDialogBuilder(),
                10040, getScreenId());

    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        mLocationSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        mMapViewContainer = (ViewGroup) content.findViewById(R.id.location_nickname_map_holder);
        mEditLocationControl = new EditLocationFieldController(content.findViewById(R.id.location_item_edit_field_holder));
        initDoneBtn(content);
        initCancelBtn(content);
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
        }
        mLocation = getArguments().getParcelable("location_key");
        mIsNewLocation = getArguments().getBoolean("new_location_key", false);
        mIsNeedSetLocationAsHome = getArguments().getBoolean("location_set_as_home_key", false);

        if (mLocation == null) {
            mComponentsProvider.getNavigator().popBackStack();
        }

        // Pixel sizes of the two pin bitmaps: the focus-on ring is used for the drag marker and
        // the focus-off ring for the resting one.
        mLocationSearchPinPointRingFocusOffSize = getResources().getDimensionPixelSize(R.dimen.location_search_pin_point_ring_focus_off_size);
        mLocationSearchPinPointRingFocusOnSize = getResources().getDimensionPixelSize(R.dimen.location_search_pin_point_ring_focus_on_size);

        mIsLocationDrag = false;
        mIsTipShown = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsNeedSaveLocation = true;
        mFragmentStatePreservingNeeded = true;
        mAdjustmentLocationDialogWasShown = false;

        if (mLocation != null && mInitialAliasString == null) {
            // On the first start an empty alias falls back to the city, and that value is the
            // baseline for detecting alias edits; a later start keeps what the user typed.
            if (TextUtils.isEmpty(mLocation.getLocationId().getAlias())) {
                mInitialAliasString = mLocation.getCity();
            } else {
                mInitialAliasString = mLocation.getLocationId().getAlias();
            }
            mEditLocationControl.setText(mInitialAliasString);
        }

        startFragmentIfNecessary();
        // Queued through the handler, so the dialog check runs on a later turn after the map has
        // started.
        sendMessageShowLocationPinpointPresentationDialog();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Dropping the saved camera makes the next start take a fresh snapshot of where the host
        // left the map.
        mPreservedCameraPosition = null;
        super.onDetach();
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(Bundle dialogBuilderResult) {

        // After Cancel this block is skipped, so a cancelled close adds no result extras and only
        // cleans up.
        if (mIsNeedSaveLocation) {

            setLocationsAsShowed();

            // Returning true while a dialog is showing keeps the screen open; the dialog's buttons
            // decide what happens next.
            if (!handleFragmentStateIfNeeded()) {
                return true;
            }
            // The result carries a result code and, when the location should become home,
            // mLocation, which updateLocation may already have replaced with the pinpointed one.
            if (dialogBuilderResult != null) {
                dialogBuilderResult.putInt("screen_result", 1002);
                if (mIsNeedSetLocationAsHome) {
                    dialogBuilderResult.putBoolean("location_set_as_home_key", true);
                    dialogBuilderResult.putParcelable("location_key", mLocation);
                }
            }
        }

        prepareFragmentForClosing();
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return LayoutInflater.from(getContext()).inflate(R.layout.ballon_overlay, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return LayoutInflater.from(getContext()).inflate(R.layout.ballon_overlay, null);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // The resting marker, now hidden, is the one being dragged; the visible focus-on marker is
        // moved to follow it.
        mPinMarkerDragEnabled.setPosition(marker.getPosition());
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The markers swap back, and the resting marker stays undraggable until onLoadSucceed or
        // onLoadFailed re-enables it, so no new drag can start while the lookup runs.
        mPinMarkerDragDisabled.setVisible(true);
        mPinMarkerDragEnabled.setVisible(false);
        mPinMarkerDragDisabled.setDraggable(false);

        // Pending lookups are dropped so only the latest drop stays queued; the position travels
        // as the message object and is read in handleMessage.
        mUiThreadHandler.removeMessages(MSG_PINPOINT_LOCATION);
        mUiThreadHandler.sendMessage(Message.obtain(mUiThreadHandler, MSG_PINPOINT_LOCATION, marker.getPosition()));

        mIsLocationDrag = true;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Records the pin position before the drag so that a failed lookup can put the pins back.
        mLastValidLocationPosition = mPinMarkerDragDisabled.getPosition();

        mPinMarkerDragDisabled.setVisible(false);
        mPinMarkerDragEnabled.setVisible(true);
    }

    @Override
    public void onPreLoad() {
        mComponentsProvider.getProgressIndicatorController().startProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public String getAssociatedAsyncTaskKey() {
        // The key embeds the text form of the dropped position, so it changes with each new drop.
        return "WSI_find_pinpoint_location_task_" + mLastDraggedPosition;
    }

    @Override
    public void loadData() throws Throwable {
        try {
            // Runs the lookup through the executor with the attempt count and delay; anything
            // thrown is logged in debug builds and rethrown to the task manager.
            mActionExecutor.executeAction(new ObtainLocationDetailsAction(), OBTAIN_LOCATION_ATTEMPTS_COUNT, OBTAIN_LOCATION_ATTEMPTS_DELAY);
        } catch (final Throwable thr) {
            if (MapConfigInfo.DEBUG) {
                Log.e(mTag, "loadData :: failed to obtain location details", thr);
            }
            throw thr;
        }
    }

    @Override
    public PreciseLocation getLoadedData() {
        return mFoundLocation;
    }

    @Override
    public void onObtainLoadedData(Object data) {
        // A lookup that found nothing keeps the earlier pinpointed location, where the pin goes back.
        if (data != null) {
            mPinPointedLocation = (PreciseLocation) data;
        }
        // The alias follows the found city only while the field still equals the baseline. For
        // example, if the field shows the start city and the drop finds another city, both the
        // field and the baseline become the new city; if the user typed a name, both stay as they
        // are.
        if (mEditLocationControl.getText().equals(mInitialAliasString)) {
            if (data != null) {
                mInitialAliasString = mPinPointedLocation.getCity();
                mEditLocationControl.setText(mInitialAliasString);
            }
        }
    }

    @Override
    public void onLoadSucceed() {
        // A lookup that completes without a match is handled like a failure: the pins go back. On
        // a match, the fallback position is dropped.
        if (mFoundLocation == null) {
            restoreUIAccordingToLastValidLocation();
        } else {
            mLastValidLocationPosition = null;
        }
        // Re-enables the dragging that onMarkerDragEnd turned off.
        mPinMarkerDragDisabled.setDraggable(true);
        mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public void onLoadFailed() {
        restoreUIAccordingToLastValidLocation();
        mLastValidLocationPosition = null;
        mPinMarkerDragDisabled.setDraggable(true);
        mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean res = true;
        switch (msg.what) {
        case MSG_PINPOINT_LOCATION:
            // The dropped position reaches the lookup only through this field, which
            // ObtainLocationDetailsAction and the task key both read.
            mLastDraggedPosition = (LatLng) msg.obj;
            findLocationAsync();

            break;

        case MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG:
            if (isNeedShowPinpointPresentationDialog()) {
                showPinpointLocationPresentationDialog();
            }
            break;
        default:
            res = false;
            if (AppConfigInfo.DEBUG) {
                Log.w(mTag, "handleMessage :: unknown msg; msg = " + msg.what);
            }
            break;
        }
        return res;
    }

    private void startFragmentIfNecessary() {
        if (!mStarted) {
            doStartFragment();
            mStarted = true;
            mStopped = false;
        }
    }

    private void stopFragmentIfNecessary() {
        if (!mStopped) {
            doStopFragment();
            mStopped = true;
            mStarted = false;

        }
    }

    private void doStartFragment() {
        final Set<DestinationEndPoint> destinationEndPointWithMap = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getUITheme().getDestinationsWithMap();
        final DestinationEndPoint curDestination = mComponentsProvider.getNavigator().getCurrentDestination();

        // The map is taken only when this screen is the current destination or the current
        // destination does not itself show a map; otherwise no map is set up here.
        if (curDestination == getScreenId() || !destinationEndPointWithMap.contains(curDestination)) {
            mFragmentView.setVisibility(View.VISIBLE);
            // The hosting context must implement the map holder interface, or this cast throws.
            mMapViewHolder = (WSIMapViewHolder) getContext();

            try {
                mWSIMapView = mMapViewHolder.getMapView();
            } catch (final GooglePlayServicesNotAvailableException gpsnae) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "initMap :: Google Play Services error", gpsnae);
                }
                // On a Play Services error, the holder is given the error code and the screen
                // carries on without a map.
                mMapViewHolder.handleGooglePlayServicesError(gpsnae.errorCode);
                mWSIMapView = null;
            }

            if (mWSIMapView != null) {
                // A view can have only one parent, so the shared map view is detached from its
                // current container before startMap adds it here.
                final ViewGroup p = (ViewGroup) mWSIMapView.getParent();
                if (p != null) {
                    p.removeView(mWSIMapView);
                }
                startMap();
            }
        }
    }

    private void doStopFragment() {
        if (mWSIMapView != null) {
            stopMap();
        }
        mMapViewHolder = null;
    }

    private void initCancelBtn(View content) {
        final View cancel = content.findViewById(R.id.location_nickname_view_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before popping, so popInternalBackStack skips the save path.
                mIsNeedSaveLocation = false;
                mComponentsProvider.getNavigator().popBackStack();
            }
        });
    }

    private void initDoneBtn(View content) {
        final View done = content.findViewById(R.id.location_nickname_view_done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-arms the checks even after an earlier dialog, so each press of Done
                // re-evaluates; the screen pops only when the checks pass and the data is saved.
                mFragmentStatePreservingNeeded = true;
                if (handleFragmentStateIfNeeded()) {
                    mComponentsProvider.getNavigator().popBackStack(new Bundle());
                }
            }
        });
    }

    private void startMap() {
        if (mWSIMapView != null) {
            mWSIMapView.setEnabled(false);
            mMapViewContainer.addView(mWSIMapView);
            mWSIMapView.onStart();
            mWSIMapView.onResume();
            // The callout, padding and overlays of the shared map are cleared for this screen, and
            // stopMap turns the overlays back on.
            mWSIMapView.getWSIMap().dismissMapGeoCallout(false);
            mWSIMapView.getWSIMap().setMapPadding(0, 0, 0, 0);
            mWSIMapView.getWSIMap().setMapOverlaysVisibility(false);
            mWSIMapView.getWSIMap().setInfoWindowAdapter(this);
            mWSIMapView.getWSIMap().setOnMarkerDragListener(this);
            // After a successful drag, the pins and camera start from the found location;
            // otherwise they start from the one passed in.
            final Location targetLocation = mPinPointedLocation == null ? mLocation : mPinPointedLocation;
            // Only the first start after attach takes a camera snapshot, and a target at the zero
            // point is not kept.
            if (mPreservedCameraPosition == null) {
                mPreservedCameraPosition = mWSIMapView.getWSIMap().getCameraPosition();
                if (mPreservedCameraPosition != null && MAP_ZERO_POINT.equals(mPreservedCameraPosition.target)) {
                    mPreservedCameraPosition = null;
                }
            }

            resolveMapCameraPosition(targetLocation);

            // Each bitmap is created and painted just before the marker that uses it, because
            // addPin reads the current mDragInProgressBitmap on every call.
            mDragInProgressBitmap = Bitmap.createBitmap(mLocationSearchPinPointRingFocusOnSize, mLocationSearchPinPointRingFocusOnSize,
                    Bitmap.Config.ARGB_8888);
            applyParamsToBitmap(R.drawable.location_search_pin_point_focus_on);

            removePinIfNeeded(mPinMarkerDragEnabled);
            mPinMarkerDragEnabled = addPin(targetLocation.getGeoPoint());
            mPinMarkerDragEnabled.setVisible(false);

            removePinIfNeeded(mPinMarkerDragDisabled);
            mDragInProgressBitmap = Bitmap.createBitmap(mLocationSearchPinPointRingFocusOffSize, mLocationSearchPinPointRingFocusOffSize,
                    Bitmap.Config.ARGB_8888);
            applyParamsToBitmap(R.drawable.location_search_pin_point_focus_off);
            mPinMarkerDragDisabled = addPin(targetLocation.getGeoPoint());
            // An anchor of 0.5, 2 centres the info window horizontally and places it two icon
            // heights down from the icon's top edge, below the pin.
            mPinMarkerDragDisabled.setInfoWindowAnchor(0.5f, 2);

            // The resting position is the fallback if the first drag's lookup fails.
            mLastValidLocationPosition = targetLocation.getGeoPoint();
            if (!mIsTipShown) {
                mPinMarkerDragDisabled.showInfoWindow();
                mIsTipShown = true;
            }
        }
    }

    private void stopMap() {
        if (mWSIMapView != null) {

            if (mPreservedCameraPosition != null) {
                // Moves the camera back to the host's position with a one-millisecond animation
                // before the map is handed back.
                mWSIMapView.getWSIMap().animateCamera(CameraUpdateFactory.newCameraPosition(mPreservedCameraPosition),
                        1, null);
                mPreservedCameraPosition = null;
            }
            removePinIfNeeded(mPinMarkerDragEnabled);
            removePinIfNeeded(mPinMarkerDragDisabled);
            mWSIMapView.onPause();
            mWSIMapView.onStop();
            mMapViewContainer.removeView(mWSIMapView);
            // Undoes the changes startMap made, so the host gets its overlays back and no listener
            // or adapter points at this fragment.
            mWSIMapView.getWSIMap().setMapOverlaysVisibility(true);
            mWSIMapView.getWSIMap().setOnMarkerDragListener(null);
            mWSIMapView.getWSIMap().setInfoWindowAdapter(null);
            mWSIMapView = null;
        }
    }

    private Marker addPin(LatLng latlng) {
        final WSIMap wsiMap = mWSIMapView.getWSIMap();
        // Every pin is centred on its point, is draggable and uses the current scratch bitmap as
        // its icon.
        return wsiMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(mDragInProgressBitmap)).draggable(true));
    }

    private void removePinIfNeeded(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    private void setLocationsAsShowed() {
        // Marks the location as pinpointed, after which isNeedShowPinpointPresentationDialog
        // returns false for it.
        if (!LocationUtils.isLocationPinpointed(getActivity(), mLocation)) {
            LocationUtils.setLocationAsPinPointed(getActivity(), mLocation);
        }
    }

    /**
     * Paints the drawable scaled to fill mDragInProgressBitmap, whatever size that bitmap was
     * created with.
     */
    private void applyParamsToBitmap(int focusOn) {
        final Canvas bitmapCanvas = new Canvas(mDragInProgressBitmap);

        final Drawable d = getContext().getResources().getDrawable(focusOn);
        d.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());

        d.draw(bitmapCanvas);
    }

    private void resolveMapCameraPosition(final Location targetLocation) {
        if (mLocation != null) {

            // Posting defers the camera move to a later turn of the view's queue; the null check
            // covers a stopMap that runs before then.
            mWSIMapView.post(new Runnable() {

                @Override
                public void run() {
                    if (mWSIMapView != null) {
                        final LatLng locationCoordinates = targetLocation.getGeoCoordinates();
                        // Zoom 14 frames the target at street level, with a one-millisecond
                        // animation.
                        mWSIMapView.getWSIMap().animateCamera(
                                CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(locationCoordinates)
                                        .zoom(MAP_ZOOM_STREET_LEVEL).build()), 1, null);
                    }
                }
            });
        }
    }

    /**
     * Returns false when it has shown a dialog and the screen must stay open, and true when it
     * saved or had nothing to do. The order matters: the adjustment warning comes first, then the
     * duplicate check, and only then is the pinpointed location applied and the location either
     * added or renamed.
     */
    private boolean handleFragmentStateIfNeeded() {
        boolean res = true;
        if (mFragmentStatePreservingNeeded) {
            // The trimmed text is compared with the baseline, so a change in surrounding spaces
            // alone is not an edit.
            final String newAlias = mEditLocationControl.getText().trim();
            final boolean isAliasChanged = !newAlias.equals(mInitialAliasString);

            if (shouldShowLocationAdjustmentDialog()) {
                showLocationAdjustmentDialog();
                // Recorded so that the No button's second call skips the warning and goes on to
                // the duplicate check and saving.
                mAdjustmentLocationDialogWasShown = true;
                res = false;
            } else {

                if (shouldShowDuplicateLocationsDialog(mLocation, newAlias, isAliasChanged)) {
                    showDuplicateLocationsDialog();
                    res = false;
                } else {
                    mFragmentStatePreservingNeeded = false;
                    updateLocation();
                    // Checked after updateLocation, so a location replaced by the pin is looked up
                    // by its new id. A location not yet stored is added, with the new alias if it
                    // was edited; a stored one only has its alias set when it was edited.
                    if (!mLocationSettings.isLocationExist(mLocation.getLocationId())) {
                        if (isAliasChanged) {
                            mLocation.setAlias(newAlias);
                        }
                        mLocationSettings.addStationaryLocation(mLocation);
                    } else if (isAliasChanged) {
                        // Nothing is written when both the new and the stored alias are empty.
                        if (locationAliasReplacingNeeded(mLocation, newAlias)) {
                            mLocationSettings.setLocationAlias(mLocation, newAlias);
                        }
                    }
                }
            }
        }
        return res;
    }

    private boolean shouldShowDuplicateLocationsDialog(Location location, String newAlias, boolean isAliasChanged) {
        // An edited alias is checked as an id built from the same id value and the new alias, so
        // renaming clashes only if that pair is already stored.
        final Location.LocationId locId = isAliasChanged
                ? new Location.LocationId(mLocation.getLocationId().getId(), newAlias) : mLocation.getLocationId();
        // An existing location whose alias was not edited is never reported as a duplicate.
        return (mIsNewLocation || isAliasChanged) && mLocationSettings.isLocationExist(locId);
    }

    private void showDuplicateLocationsDialog() {
        mComponentsProvider.getNavigator().showDialog(10037);
    }

    private void showLocationAdjustmentDialog() {
        mComponentsProvider.getNavigator().showDialog(10038);
    }

    private void sendMessageShowLocationPinpointPresentationDialog() {
        // Removing pending messages first keeps at most one dialog message queued.
        mUiThreadHandler.removeMessages(MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG);
        mUiThreadHandler.sendEmptyMessage(MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG);
    }

    private void showPinpointLocationPresentationDialog() {
        mComponentsProvider.getNavigator().showDialog(10040);
    }

    private boolean shouldShowLocationAdjustmentDialog() {
        // Warns only for new or home-bound locations whose pin was never dragged, and only once
        // until the next start.
        return (mIsNewLocation || mIsNeedSetLocationAsHome) && !mIsLocationDrag && !mAdjustmentLocationDialogWasShown;
    }

    private boolean locationAliasReplacingNeeded(Location location, String newAlias) {
        // For example, an empty new alias with a stored alias of "Work" gives true, so the alias
        // is cleared; if both are empty, the result is false.
        return !TextUtils.isEmpty(newAlias) || !TextUtils.isEmpty(location.getLocationId().getAlias());
    }

    private void updateLocation() {
        // Without a successful drag, the settings and mLocation stay as they are; otherwise the
        // stored entry is updated and mLocation switches to the found location.
        if (mPinPointedLocation != null) {
            mLocationSettings.updateLocation(mLocation, mPinPointedLocation);
            mLocation = mPinPointedLocation;
        }
    }

    private DialogFragmentBuilder createLocationAdjustmentWarningDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(mWsiApp,
                mComponentsProvider.getNavigator(), 10038);
        builder.setMinSize(mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setMessage(R.string.location_adjustment_warning_text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_yes, null);
        // No re-runs the checks; with the warning flag now set, it goes on to the duplicate check
        // and saving, then closes with a result bundle.
        builder.setNegativeButton(R.string.button_no, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (handleFragmentStateIfNeeded()) {
                    mComponentsProvider.getNavigator().popBackStack(new Bundle());
                }
            }
        });
        return builder;
    }

    private DialogFragmentBuilder createLocationAliasDuplicationDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(mWsiApp,
                mComponentsProvider.getNavigator(), 10037);
        builder.setMinSize(mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setMessage(R.string.location_adjustment_alias_duplication_warning_text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        });
        builder.setBackButtonListener(new DialogFragmentBuilder.BackButtonListener() {

            @Override
            public boolean onBackButton() {
                return true;
            }
        });
        return builder;
    }

    private DialogFragmentBuilder createLocationPinpointPresentationDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(mWsiApp,
                mComponentsProvider.getNavigator(), 10040);
        builder.setMinSize(mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setTitle(R.string.location_presentation_title);
        builder.setMessage(R.string.location_adjustment_info);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        });
        return builder;
    }

    private void findLocationAsync() {
        // A task still registered for this delegate is cancelled before a new one starts for the
        // latest drop.
        WSIAsyncTasksManager.LoadDataTask task = WSIAsyncTasksManager.getTask(this);
        if (task != null) {
            task.cancel(true);
        }
        mLocationPinpointingTask = new WSIAsyncTasksManager.LoadDataTask(this);
        mLocationPinpointingTask.execute();
        WSIAsyncTasksManager.addTask(this, mLocationPinpointingTask);
    }

    private void restoreUIAccordingToLastValidLocation() {
        // Used both when the lookup fails and when it finds nothing; it moves both pins back to
        // the last valid position.
        Toast.makeText(getActivity(), "Failed to find location!", Toast.LENGTH_SHORT).show();
        mPinMarkerDragDisabled.setPosition(mLastValidLocationPosition);
        mPinMarkerDragEnabled.setPosition(mLastValidLocationPosition);
    }

    /**
     * Runs on every close: it hides the keyboard, cancels a running lookup, forgets the pinpointed
     * location and stops the progress indicator that the lookup may have started.
     */
    private void prepareFragmentForClosing() {

        UIUtils.hideSoftKeyboard(mFragmentView);
        if (mLocationPinpointingTask != null) {
            mLocationPinpointingTask.cancel(true);
            mLocationPinpointingTask = null;
        }
        mPinPointedLocation = null;

        if (mComponentsProvider != null && mComponentsProvider.getProgressIndicatorController() != null) {
            mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
        }

    }

    /**
     * Wraps the alias field and its clear button. Clearing sets empty text, which
     * handleFragmentStateIfNeeded counts as an edit whenever the baseline was not empty.
     */
    private static class EditLocationFieldController {
        private EditText mEditText;
        private ImageButton mClearTextButton;

        public EditLocationFieldController(View editLocationFieldHolder) {

            mEditText = (EditText) editLocationFieldHolder.findViewById(R.id.location_item_edit_field);
            mClearTextButton = (ImageButton) editLocationFieldHolder.findViewById(R.id.location_item_edit_field_clear_btn);

            mClearTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditText.setText("");
                }
            });

        }

        public String getText() {
            return mEditText.getText().toString();
        }

        public void setText(String text) {
            mEditText.setText(text);
        }

    }

    private boolean isNeedShowPinpointPresentationDialog() {
        // True only for an existing location bound for home that is not yet marked pinpointed;
        // setLocationsAsShowed marks it when the screen closes.
        return !LocationUtils.isLocationPinpointed(getActivity(), mLocation) && !mIsNewLocation && mIsNeedSetLocationAsHome;
    }

}
