/*
 * Runs the locations screen: a home-location row above a hand-built list of saved stationary
 * locations, with an optional GPS entry first, that the user can pick, reorder by drag and drop,
 * delete, rename or set as home. Picking a location either makes it current and pops back with
 * result -1, or, when the arguments named REQUEST_LOCATION_FOR_SURVEY, pops back with a location
 * type, optional coordinates and result 1001. initializeContent wires views and buttons, onStart
 * registers for navigation callbacks and builds the home row and list, and onStop unregisters. The
 * inner LocationAdapter keeps its location list and the container's children index-aligned, while
 * the shared mInteractionMode switches every row between normal and edit appearance.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.LocationUtilities;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Listens for navigation only between onStart and onStop, so results delivered through
 * onNavigation are handled only while the fragment is started.
 */
public class LocationFragment extends WSIAppFragment implements Navigator.OnNavigationListener {

    /**
     * Fetched in initializeContent; selections, home changes, reorders and deletions made on this
     * screen are written through it.
     */
    private WSIAppLocationsSettings mLocationsSettings;

    /**
     * Container that LocationAdapter fills with one inflated row per entry; child i shows entry i
     * of the adapter's list.
     */
    private ViewGroup mLocationsList;

    private TextView mEditBtn;

    private Button mLocationAdd;

    private TextView mScreenTitle;

    private TextView mHomeLocationItem;

    /**
     * Nickname button of the home row; made visible in edit mode only when GPS is not home, and
     * hidden again by Done.
     */
    private View mEditHomeLocationNickname;

    /**
     * Replaced on every setListAdapter call; the Edit and Done handlers call notifyDataSetChanged
     * on it, so onStart must have built it before those clicks arrive.
     */
    private LocationAdapter mAdapter;

    /**
     * The screen that requested a location, if any; null when none was passed in the arguments.
     */
    private DestinationEndPoint mLocationRequestSource = null;

    /**
     * In INITIAL mode rows act as pick targets and show the set-as-home button; in EDIT mode rows
     * show delete, nickname and drag controls, and row and home-row clicks are ignored.
     */
    private static final int INTERACTION_MODE_INITIAL = 0;
    private static final int INTERACTION_MODE_EDIT = 1;
    private int mInteractionMode = INTERACTION_MODE_INITIAL;

    /**
     * Duration in milliseconds and angle in degrees of the delete switcher rotation; the angle is
     * applied negated, so opening turns the icon counter-clockwise.
     */
    private static final int DELETE_BUTTON_SWITCHER_ANIMATION_DURATION = 200;
    private static final int DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE = 90;

    @Override
    protected int getLayout() {
        return R.layout.locations_list_view;
    }

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATIONS;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Remember which screen requested a location, if any
        if(getArguments() != null) {
            // Absent key yields null; of all possible values only REQUEST_LOCATION_FOR_SURVEY
            // changes behaviour later, in the click handlers and onSearchRequested.
            mLocationRequestSource = (DestinationEndPoint)getArguments().getSerializable("location_extorter");
        }
    }


    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        // ADJUST_NOTHING keeps the layout from resizing when the keyboard opens; onDestroyView
        // puts back ADJUST_RESIZE so later screens are not affected.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Keys typed while no view consumes them start a local search in the activity.
        getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        // Needed before onStart, whose initHomeLocationSection and setListAdapter read it.
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        // Home location title:
        mEditHomeLocationNickname = content.findViewById(R.id.location_edit_nickname_home_location);
        mEditHomeLocationNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nickname screen for the home location with both the new and
                // set-as-home flags false; startEditNicknameLocationScreen does nothing if there
                // is no home location.
                startEditNicknameLocationScreen(mLocationsSettings.getHomeLocation(), false, false);
            }
        });
        mHomeLocationItem = (TextView)content.findViewById(R.id.curent_location_section_value_text);
        mHomeLocationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks while in edit mode
                if (INTERACTION_MODE_EDIT != mInteractionMode) {
                    // GPS becomes current when GPS is home or no home is set; otherwise the stored
                    // home location becomes current.
                    if (mLocationsSettings.isGPSLocationSetAsHome() || mLocationsSettings.getHomeLocation() == null) {
                        mLocationsSettings.setGPSLocationAsCurrent();
                    } else {
                        mLocationsSettings.setStationaryLocationAsCurrent(mLocationsSettings.getHomeLocation());
                    }

                    // A survey request gets a result bundle: type 1 for GPS, as with no home set, or
                    // type 2 with the home coordinates, plus result 1001. Any other caller gets
                    // result -1.
                    if (DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY.equals(mLocationRequestSource)) {
                        Bundle params = new Bundle(3);
                        if(mLocationsSettings.isGPSLocationSetAsHome() || mLocationsSettings.getHomeLocation() == null) {
                            params.putInt("location_type", 1);
                        } else {
                            params.putInt("location_type", 2);
                            params.putParcelable("location_lat_lng", mLocationsSettings.getHomeLocation().getGeoPoint());
                        }
                        params.putInt("screen_result", 1001);
                        mComponentsProvider.getNavigator().popBackStack(params);
                    } else {
                        Bundle params = new Bundle(1);
                        params.putInt("screen_result", -1);
                        mComponentsProvider.getNavigator().popBackStack(params);
                    }
                }
            }
        });

        // Locations title:
        mLocationAdd = (Button) content.findViewById(R.id.locations_add);
        if (mLocationAdd != null) {
            mLocationAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Keyboard is hidden before leaving for the search screen.
                    UIUtils.hideSoftKeyboard(mLocationsList);
                    onSearchRequested();
                }
            });
        }

        // Apply touch delegation to the add locations button
        content.post(mLocationAddButtonTouchDelegate);

        mEditBtn = (TextView) content.findViewById(R.id.locations_edit);
        SpannableString spanString = new SpannableString(getString(R.string.button_edit));
        // Underline covers the whole label, from 0 to its length, with no span flags.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mEditBtn.setText(spanString);
        if (mEditBtn != null) {
            mEditBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Hidden controls are also disabled by hideView, so the invisible Edit and Add
                    // buttons cannot be tapped in edit mode.
                    hideView(v, false);
                    hideView(mLocationAdd, false);
                    mScreenTitle.setText(R.string.locations_edit_title);
                    UIUtils.hideSoftKeyboard(mLocationsList);

                    // From INITIAL the screen enters EDIT and shows the home nickname button
                    // unless GPS is home; from EDIT it returns to INITIAL; both branches redraw
                    // every row through notifyDataSetChanged.
                    switch (mInteractionMode) {
                    case INTERACTION_MODE_INITIAL:
                        mInteractionMode = INTERACTION_MODE_EDIT;
                        if(!mLocationsSettings.isGPSLocationSetAsHome()) {
                            showView(mEditHomeLocationNickname);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case INTERACTION_MODE_EDIT:
                        mInteractionMode = INTERACTION_MODE_INITIAL;
                        mAdapter.notifyDataSetChanged();
                        break;
                    }

                }
            });
        }

        // Done restores the Edit and Add buttons and the title, then either leaves the screen with
        // no result bundle when in INITIAL mode, or drops out of EDIT mode and hides the home
        // nickname button.
        View done = content.findViewById(R.id.locations_done);
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showView(mEditBtn);
                    showView(mLocationAdd);
                    mScreenTitle.setText(R.string.locations_title);
                    UIUtils.hideSoftKeyboard(mLocationsList);

                    switch (mInteractionMode) {
                    case INTERACTION_MODE_INITIAL:
                        mComponentsProvider.getNavigator().popBackStack();
                        break;
                    case INTERACTION_MODE_EDIT:
                        mInteractionMode = INTERACTION_MODE_INITIAL;
                        hideView(mEditHomeLocationNickname, false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            });
        }

        // Looked up after the listeners are attached; the listeners only read these fields when
        // clicked, by which time they are set.
        mScreenTitle = (TextView) content.findViewById(R.id.locations_title);
        mLocationsList = (ViewGroup) content.findViewById(R.id.locations_list);
    }


    /**
     * Widens the Add button's touch area by the dimension padding on every side and installs it as
     * a TouchDelegate on the button's parent. Example: hit rect left 100, top 10, right 160,
     * bottom 50 with padding 8 becomes 92, 2, 168, 58.
     */
    private final Runnable mLocationAddButtonTouchDelegate = new Runnable() {
        public void run() {
            final Rect bounds = new Rect();
            mLocationAdd.getHitRect(bounds);
            final int touchDelegationPadding = mLocationAdd.getContext().getResources()
                .getDimensionPixelSize(R.dimen.action_bar_controls_delegate_area_extra_padding);
            bounds.top -= touchDelegationPadding;
            bounds.left -= touchDelegationPadding;
            bounds.right += touchDelegationPadding;
            bounds.bottom += touchDelegationPadding;
            final TouchDelegate touchDelegate = new TouchDelegate(bounds, mLocationAdd);
            ((View)mLocationAdd.getParent()).setTouchDelegate(touchDelegate);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the list is built, since onNavigation rebuilds the list itself.
        mComponentsProvider.getNavigator().registerNavigationListener(this);

        // Both are rebuilt on every start so home and list changes made on the search or nickname
        // screens appear on return.
        initHomeLocationSection();
        setListAdapter();
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration in onStart.
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Restores the resize behaviour switched off in initializeContent.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroyView();
    }

    /**
     * Called when navigation returns to this screen. Handles the result passed in the
     * arguments and refreshes the locations list.
     */
    public void onNavigation(DestinationEndPoint destination) {
        // Navigations aimed at other screens are ignored; for this screen the arguments carry the
        // result left by the screen that just closed.
        if (getScreenId() == destination) {
            if (getArguments() != null) {
                final int resultCode = getArguments().getInt("screen_result");
                switch (resultCode) {
                // 1001 relays a location chosen further along, as type 2 with its coordinates,
                // back to whoever opened this screen, popping this screen as well.
                case 1001:
                    Bundle params = new Bundle(3);
                    params.putInt("location_type", 2);
                    params.putParcelable("location_lat_lng", getArguments().getParcelable("location_lat_lng"));
                    params.putInt("screen_result", 1001);
                    mComponentsProvider.getNavigator().popBackStack(params);
                    break;
                // 1002 only acts when the set-as-home flag came back true: the returned location
                // becomes home, the home row text changes only if setHomeLocation reports success,
                // the gamification action is recorded and edit mode ends.
                case 1002:
                    final boolean isNeedSetAsHome = getArguments().getBoolean("location_set_as_home_key", false);
                    if(isNeedSetAsHome) {
                        Location location = getArguments().getParcelable("location_key");
                        if(mLocationsSettings.setHomeLocation(location)) {
                            mHomeLocationItem.setText(location.getLongDescription(true));
                        }
                        mWsiApp.getGamificationProvider().onAction(WSIGamificationAction.CHANGING_A_DEFAULT_LOCATION);
                        mInteractionMode = INTERACTION_MODE_INITIAL;
                    }
                    break;
                // Any other code, including 0 when the key is absent because getInt defaults to 0,
                // refreshes the home row and the list.
                default:
                    initHomeLocationSection();
                    setListAdapter();
                    break;
                }
            }

            // update list adapter:
            setListAdapter();
        }
    }


    /**
     * Opens the search screen, forwarding the request source only in survey mode so the search
     * screen can answer in that mode; the returned false is ignored by its caller.
     */
    private boolean onSearchRequested() {
        Bundle params = new Bundle(2);
        if (DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY.equals(mLocationRequestSource)) {
            params.putSerializable("location_extorter", mLocationRequestSource);
        }
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH, params, Navigator.NavigationAction.OPEN_VIA_PAGE);

        return false;
    }

    /**
     * Both a GPS home and no home show the current-location label; only a stationary home shows
     * its long description.
     */
    private void initHomeLocationSection() {
        if (mLocationsSettings.getHomeLocation() != null) {
            if(mLocationsSettings.isGPSLocationSetAsHome()) {
                mHomeLocationItem.setText(R.string.locations_current_location_item);
            } else {
                mHomeLocationItem.setText(mLocationsSettings.getHomeLocation().getLongDescription(true));
            }
        } else {
            mHomeLocationItem.setText(R.string.locations_current_location_item);
        }
    }

    /**
     * With any provider enabled and GPS not home, the list is a new one: a null GPS placeholder,
     * then the stationary locations, minus the home one. Example: stationary A, B, C with home B
     * gives null, A, C. If home is null, remove(null) drops the first null, which is the
     * placeholder. Otherwise the list is the one the settings return.
     */
    private void setListAdapter() {
        final boolean isGPSLocationUpdateEnabled = LocationUtilities.isAnyLocationProviderEnabled(getActivity());

        List<Location> notHomeLocations = null;

        if(isGPSLocationUpdateEnabled && !mLocationsSettings.isGPSLocationSetAsHome()) {
            notHomeLocations = new ArrayList<Location>();
            notHomeLocations.add(null); // adding gps location option
            notHomeLocations.addAll(mLocationsSettings.getStationaryLocations());
            notHomeLocations.remove(mLocationsSettings.getHomeLocation());
        } else {
            notHomeLocations = mLocationsSettings.getStationaryLocations();
        }

        // Provider state is passed as the adapter's delete flag; constructing the adapter clears
        // and rebuilds the container rows at once.
        mAdapter = new LocationAdapter(mLocationsList, notHomeLocations, isGPSLocationUpdateEnabled);
    }


    /**
     * Builds rows straight into a ViewGroup rather than a ListView, and acts as touch listener for
     * drag handles and drag listener for rows.
     */
    private class LocationAdapter implements View.OnDragListener, View.OnTouchListener {

        private final List<Location> mLocations;
        private final ViewGroup mContainer;
        /**
         * Container index of the row being dragged; moves as other rows swap into its place, and
         * is -1 until the first drag starts.
         */
        private int mDraggedChildIndex = -1;
        /**
         * Horizontal distance from the shadow's right edge to the finger, chosen so the shadow
         * lines up under the drag handle.
         */
        private final int mRightDragnDropOffset;

        /**
         * When true every stationary row's delete switcher is enabled; when false only if the list
         * holds more than one entry.
         */
        private boolean mIncludeDeleteAction;

        /**
         *  Maps each drag handle to the list item view it belongs to.
         */
        private LinkedHashMap<View, View> mDragnDropMapping = new LinkedHashMap<View, View>();

        private LocationAdapter(ViewGroup container, List<Location> locations, boolean _includeDeleteAction) {
            this.mLocations = locations;
            this.mContainer = container;
            // Division binds to the switcher size only. Example: right padding 16 px and switcher
            // size 48 px give 16 + 24 = 40 px.
            this.mRightDragnDropOffset = mContainer.getResources().getDimensionPixelSize(
                R.dimen.location_screen_location_item_paddingRight) + mContainer.getResources().getDimensionPixelSize(
                R.dimen.location_screen_delete_btn_switcher_size)
                / 2;

            // Old rows are removed before inflating so child indices match the new list from 0.
            container.removeAllViews();

            mIncludeDeleteAction = _includeDeleteAction;

            initViews(LayoutInflater.from(getContext()));
        }

        /**
         * Re-applies initView to each existing row by index without re-inflating or re-attaching
         * click and drag listeners; this relies on child i still showing entry i, which drags and
         * deletes keep by moving both together.
         */
        public void notifyDataSetChanged() {
            for (int i = 0; i < mLocations.size(); i++) {
                final Location location = mLocations.get(i);
                final View item = mContainer.getChildAt(i);
                initView(item, location);
            }
        }

        public boolean onTouch(final View view, MotionEvent motionEvent) {
            View itemView = mDragnDropMapping.get(view);
            // dragging makes sense only with more than one stationary location
            boolean touchable = mLocations.size() > 1 && !(mLocations.size() == 2 && mLocations.get(0) == null);
            if (touchable && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The touched view is a drag handle; the mapping yields its row, whose container
                // index is where the drag starts.
                mDraggedChildIndex = mContainer.indexOfChild(itemView);
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new CustomShadowBuilder(itemView);

                // The row itself is the local state so ACTION_DRAG_ENDED can find and reshow it;
                // it is hidden as INVISIBLE, keeping its slot, while the shadow moves.
                itemView.startDrag(data, shadowBuilder, itemView, 0);
                hideView(itemView, false);

                return true;
            }
            // allow further processing
            return false;
        }

        /**
         * Moves the entered item into the dragged item's place while dragging and shows
         * the dragged item again when the drag ends.
         */
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering a neighbouring row swaps it into the dragged row's slot in the
                    // container, the list and the settings. Example: dragging row 1 into row 2
                    // removes row 2, reinserts it at 1, calls fixLocationPosition(2, 1), and the
                    // dragged row now sits at 2.
                    final int curChildIdx = mContainer.indexOfChild(view);
                    if (curChildIdx != mDraggedChildIndex) {
                        mContainer.removeViewAt(curChildIdx);
                        mContainer.addView(view, mDraggedChildIndex);
                        fixLocationPosition(curChildIdx, mDraggedChildIndex);
                        mDraggedChildIndex = curChildIdx;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Reshown through a post, so visibility changes on a later UI-thread pass
                    // rather than inside the drag callback.
                    final View item = (View) event.getLocalState();
                    item.post(new Runnable() {
                        public void run() {
                            showView(item);
                        }
                    });
                    break;
            }
            // Returning true for ACTION_DRAG_STARTED is what lets Android keep sending this row
            // the later events of the drag, including ENTERED and ENDED.
            return true;
        }

        /**
         * Inflates one row per entry with no parent, attaches click, touch and drag listeners, and
         * appends it, so row order follows list order.
         */
        private void initViews(LayoutInflater inflater) {
            mDragnDropMapping.clear();
            for (int i = 0; i < mLocations.size(); i++) {
                final Location location = mLocations.get(i);
                final View view = inflater.inflate(R.layout.locations_list_item, null);

                // Increase delete button hit area:
                final View deleteButtonSwitcher = view.findViewById(R.id.location_screen_delete_switcher);
                // Posted for the same reason as the Add button delegate: the switcher's hit
                // rectangle is only meaningful after layout.
                view.post(new Runnable() {
                    public void run() {
                        final Rect bounds = new Rect();
                        deleteButtonSwitcher.getHitRect(bounds);
                        final int touchDelegationPadding = view.getContext().getResources().getDimensionPixelSize(
                            R.dimen.location_screen_delete_switcher_delegate_area_extra_padding);
                        bounds.top -= touchDelegationPadding;
                        bounds.left -= touchDelegationPadding;
                        bounds.right += touchDelegationPadding;
                        bounds.bottom += touchDelegationPadding;
                        final TouchDelegate touchDelegate = new TouchDelegate(bounds, deleteButtonSwitcher);
                        ((View)deleteButtonSwitcher.getParent()).setTouchDelegate(touchDelegate);
                    }
                });

                // The listener captures this entry and its index at inflation time.
                setOnClickItemListener(view, location, i);
                // update UI, then set drag and drop handlers
                View dragAndDropView = initView(view, location);
                // The GPS row gets no touch or drag listeners because initView returns null for
                // it.
                if(null != dragAndDropView) {
                    dragAndDropView.setOnTouchListener(this);
                    view.setOnDragListener(this);
                }
                // LinkedHashMap accepts a null key, so the GPS row is stored under null; insertion
                // order is relied on by CustomShadowBuilder.
                mDragnDropMapping.put(dragAndDropView, view);
                mContainer.addView(view);
            }
        }

        /**
         * Sets the values to the view and updates its current state depending on the
         * interaction mode.
         *
         * @return the drag handle of the item, or null for the GPS location item
         */
        private View initView(final View view, final Location location) {
            // A null entry is the GPS placeholder.
            final boolean isCurrentLocationGPS = location == null;

            final boolean itemEnabled;
            String locationDescription;
            if(!isCurrentLocationGPS) {
                locationDescription = location.getLongDescription(true);
                // Deletion is allowed when providers are on or more than one entry exists; the GPS
                // row can never be deleted.
                itemEnabled = mIncludeDeleteAction || 1 < mLocations.size();
            } else {
                locationDescription = getString(R.string.locations_current_location_item);
                itemEnabled = false;
            }

            TextView itemText = (TextView)view.findViewById(R.id.location_description);
            itemText.setText(locationDescription);

            Button homeLocationIndicatorView = (Button)view.findViewById(R.id.location_set_home);
            setupSetAsHomeButtonAction(location, homeLocationIndicatorView);

            final ViewFlipper deleteNicknameBtnFlipper = (ViewFlipper)view.findViewById(R.id.location_delete_nickname_btn_flipper);
            final ImageView deleteButtonSwitcher = (ImageView)view.findViewById(R.id.location_screen_delete_switcher);
            setupLocationDeleteAction(itemEnabled, location, deleteNicknameBtnFlipper, deleteButtonSwitcher);

            // edit and drag actions
            ImageView dragAndDropButton = (ImageView)view.findViewById(R.id.location_screen_drag_n_drop);
            // The GPS row reuses the switcher slot to show the GPS icon, kept visible in both
            // modes but disabled by setupLocationDeleteAction.
            if(isCurrentLocationGPS) {
                showView(deleteButtonSwitcher);
                deleteButtonSwitcher.setBackgroundResource(R.drawable.gpslocation);
            }

            // INITIAL resets the flipper to its first child and hides it (GONE), hides the delete
            // switcher (INVISIBLE) and drag handle (GONE) on stationary rows, and shows the home
            // button; EDIT reverses this for stationary rows.
            switch (mInteractionMode) {
            case INTERACTION_MODE_INITIAL:
                clearViewFlipper(deleteNicknameBtnFlipper);
                hideView(deleteNicknameBtnFlipper, true);
                if(!isCurrentLocationGPS) {
                    hideView(deleteButtonSwitcher, false);
                    hideView(dragAndDropButton, true);
                }
                showView(homeLocationIndicatorView);
                break;
            case INTERACTION_MODE_EDIT:
                if(!isCurrentLocationGPS) {
                    showView(deleteNicknameBtnFlipper);
                    showView(deleteButtonSwitcher);
                    showView(dragAndDropButton);
                }
                hideView(homeLocationIndicatorView, true);
                break;
            }
            if(isCurrentLocationGPS) {
                // disable drop capability
                dragAndDropButton = null;
              }

            return dragAndDropButton;
        }

        /**
         * Settings are updated first, reading the entry at fromPos before the list changes; then
         * the entry is moved locally. Example: A, B, C with fromPos 2 and toPos 1 becomes A, C, B.
         */
        private void fixLocationPosition(int fromPos, int toPos) {
            mLocationsSettings.fixLocationPosition(mLocations.get(fromPos), toPos);

            Location loc = mLocations.get(fromPos);
            mLocations.remove(loc);
            mLocations.add(toPos, loc);

        }

         /**
          * Selects the clicked location and returns to the previous screen.
          */
         private void setOnClickItemListener(View view, final Location location, final int position) {
             // The GPS entry is recognised as a null location at position 0.
             view.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     // do not click if we are currently in editing mode
                     if (INTERACTION_MODE_EDIT != mInteractionMode) {
                             if (DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY.equals(mLocationRequestSource)) {
                                 Bundle params = new Bundle(3);
                                 // Type 1 asks for GPS; type 2 carries the location's geo point.
                                 if(location == null && position == 0) {
                                     params.putInt("location_type", 1);
                                 } else {
                                     params.putInt("location_type", 2);
                                     params.putParcelable("location_lat_lng", location.getGeoPoint());
                                 }

                                 params.putInt("screen_result", 1001);
                                 mComponentsProvider.getNavigator().popBackStack(params);
                             } else {
                                 if(location == null && position == 0) {
                                     mLocationsSettings.setGPSLocationAsCurrent();
                                 } else {
                                     mLocationsSettings.setStationaryLocationAsCurrent(location);
                                 }

                                 Bundle params = new Bundle(1);
                                 params.putInt("screen_result", -1);
                                 mComponentsProvider.getNavigator().popBackStack(params);
                             }
                     }
                 }
             });
         }


        /**
         * The click sets home and then rebuilds the list, since the home entry is left out of the
         * list.
         */
        private void setupSetAsHomeButtonAction(final Location location, Button homeLocationIndicatorView) {
            homeLocationIndicatorView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // save global
                    if (location == null) {
                        // The GPS row's button clears the stored home, which
                        // initHomeLocationSection shows as the current-location label.
                        mLocationsSettings.setHomeLocation(null);
                        mHomeLocationItem.setText(R.string.locations_current_location_item);
                   } else if(!LocationUtils.isLocationPinpointed(getActivity(), location)) {
                       startEditNicknameLocationScreen(location, false, true);
                       return;
                   } else if(mLocationsSettings.setHomeLocation(location)) {
                       mHomeLocationItem.setText(location.getLongDescription(true));
                   }

                   // Any path reaching here records the action even if setHomeLocation returned
                   // false, then leaves edit mode and rebuilds the rows.
                   mWsiApp.getGamificationProvider().onAction(WSIGamificationAction.CHANGING_A_DEFAULT_LOCATION);
                   mInteractionMode = INTERACTION_MODE_INITIAL;
                   setListAdapter();
                }
            });
        }

        private void setupLocationDeleteAction(boolean _deleteEnabled, Location location, ViewFlipper btnFlipper, ImageView deleteBtnSwitcher) {

            // Rows are reused by notifyDataSetChanged, so leftover rotation and slide animations
            // from an earlier state are cleared first.
            deleteBtnSwitcher.clearAnimation();
            btnFlipper.clearAnimation();

            if(null != location) {
                deleteBtnSwitcher.setEnabled(_deleteEnabled);

                deleteBtnSwitcher.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                         // Each tap rotates the switcher and flips the flipper to its other child;
                         // the direction is decided by the child showing at tap time.
                         deleteBtnSwitcher.startAnimation(initSwitcherRotateAnimation(btnFlipper));
                    }
                });


                // init actions
                initDeleteBtn(btnFlipper, location);
                initNicknameBtn(btnFlipper, location);
            } else {
                // The GPS row's switcher only shows an icon and never reacts.
                deleteBtnSwitcher.setEnabled(false);
            }
        }

        /**
         * Nulling both animations first makes the return to the first child instant; one
         * showPrevious from child 1 lands on child 0.
         */
        private void clearViewFlipper(ViewFlipper btnFlipper) {
            if (btnFlipper.getDisplayedChild() != 0) {
                btnFlipper.setInAnimation(null);
                btnFlipper.setOutAnimation(null);
                btnFlipper.showPrevious();
            }
        }

        /**
         * Looked up inside the flipper, which holds the delete and nickname buttons.
         */
        private void initDeleteBtn(View container, Location location) {
            Button deleteButton = (Button)container.findViewById(R.id.location_screen_delete_location_btn);
            deleteButton.setOnClickListener(new LocationDeleteClickListener(location));

        }

        private void initNicknameBtn(View container, final Location location) {
            View nicknameBtn = container.findViewById(R.id.location_edit_nickname);
            nicknameBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startEditNicknameLocationScreen(location, false, false);
                }
            });
        }

        /**
         * The view index is taken before the list entry is removed, so the same position is
         * removed from both; indexOf matches by equals.
         */
        private void onLocationDeleted(Location location) {
            mContainer.removeViewAt(mLocations.indexOf(location));
            mLocations.remove(location);
            mLocationsSettings.deleteStationaryLocation(location);
        }

        /**
         * A callback to handle onClick callback for the deletion action
         */
        private final class LocationDeleteClickListener implements View.OnClickListener {
            private final Location mLocation;

            protected LocationDeleteClickListener(Location location) {
                super();
                mLocation = location;
            }

            public void onClick(View v) {
                // Read before onLocationDeleted runs, so the comparison uses the current location
                // as it stood before the delete.
                Location curLocation = mLocationsSettings.getCurrentLocation();
                onLocationDeleted(mLocation);

                // if the deleted location was the current one, clear the current location
                // (onLocationDeleted has already deleted it from the settings)
                if (mLocation.equals(curLocation)) {
                    mLocationsSettings.setStationaryLocationAsCurrent(null);
                }

            }

        }

        private class CustomShadowBuilder extends View.DragShadowBuilder {
            public CustomShadowBuilder(View view) {
                super(view);
            }
            @Override
            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                // Height comes from the first row in the mapping, while width spans the whole
                // container. Example: width 720, offset 40, height 96 put the touch point at 680,
                // 48.
                final View view = mDragnDropMapping.values().iterator().next();
                final int width = mContainer.getWidth();
                final int height = view.getHeight();
                shadowSize.set(width, height);
                shadowTouchPoint.set(width - mRightDragnDropOffset, height / 2);
            }
        }
    }

    // Helper functions:

    private void hideView(View view, boolean isGone) {
        // Hidden views are also disabled so they ignore clicks; GONE frees the layout space,
        // INVISIBLE keeps it.
        final int newVisibility = isGone ? View.GONE : View.INVISIBLE;
        view.setVisibility(newVisibility);
        view.setEnabled(false);
    }

    /**
     * Counterpart of hideView: makes the view visible and clickable again.
     */
    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    /**
     * Builds the rotation animation of the delete switcher; the flipper switches to the
     * other button when the animation starts.
     *
     * @return the rotation animation
     */
    private Animation initSwitcherRotateAnimation(final ViewFlipper btnFlipper) {
        // With child 0 showing, the switcher turns from 0 to -90 degrees and the next child slides
        // in from the right; otherwise it turns back from -90 to 0 and the previous child slides
        // in from the left.
        final boolean showNextView = btnFlipper.getDisplayedChild() == 0;

        int start, end;
        if (showNextView) {
            start = 0;
            end = -DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE;
            btnFlipper.setInAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_right));
            btnFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_out_to_left));
        } else {
            end = 0;
            start = -DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE;
            btnFlipper.setInAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_left));
            btnFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_out_to_right));
        }
        // Pivot is the switcher's centre; fillAfter keeps the final angle, so the icon stays
        // turned after the 200 ms animation.
        Animation rotate = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(DELETE_BUTTON_SWITCHER_ANIMATION_DURATION);
        rotate.setFillAfter(true);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Flipping on animation start runs the slide and the rotation together.
                if (showNextView)
                    btnFlipper.showNext();
                else
                    btnFlipper.showPrevious();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        return rotate;
    }


    /**
     * Does nothing for a null location; otherwise opens the nickname screen, and the flags travel
     * in the bundle so onNavigation can tell later why it was opened.
     */
    private void startEditNicknameLocationScreen(Location location, boolean _isNewLocation, boolean _isLocationSetAsHome) {
        if(null != location) {
            Bundle params = new Bundle(3);
            params.putParcelable("location_key", location);
            params.putBoolean("new_location_key", _isNewLocation);
            params.putBoolean("location_set_as_home_key", _isLocationSetAsHome);
            // The results come back to onNavigation(DestinationEndPoint destination) method
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params,
                    Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

}
