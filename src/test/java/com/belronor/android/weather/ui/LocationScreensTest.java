/*
 * Robolectric tests for the LOCATIONS screen and the nickname and search screens it leads to, run
 * against the stub server. Before each test Fort Worth and Austin are added as stationary
 * locations, then the master activity is set up through a controller kept in a field, so tests can
 * also drive lifecycle changes. Helpers open the screen through the options menu, read rows by
 * their description text, click and then drain the main looper, answer the latest dialog after
 * checking its message, run a search, and simulate a drag-and-drop reorder. current() idles before
 * asking the navigator, so each destination check sees navigation queued by the click before it.
 */
package com.belronor.android.weather.ui;

import static com.belronor.android.framework.utils.DestinationEndPoint.HOME;
import static com.belronor.android.framework.utils.DestinationEndPoint.LOCATIONS;
import static com.belronor.android.framework.utils.DestinationEndPoint.LOCATION_NICKNAME;
import static com.belronor.android.framework.utils.DestinationEndPoint.LOCATION_SEARCH;
import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belronor.android.framework.app.settings.location.GPSLocation;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.test.TestSupport;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.kdfw.android.weather.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * LOCATIONS opened through the app's menu, and the nickname and search screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {

    /**
     * JUnit rule holding the stub server; its port feeds shippedSettings when a test points the
     * search path at an unknown URL.
     */
    @Rule
    public final TestSupport.StubServerRule mServer = new TestSupport.StubServerRule();

    /**
     * Both locations carry coordinates, county and zip; Austin's geo point is what the survey
     * request test expects back for both a picked row and a searched result.
     */
    private final Location mFortWorth = new Location("USTX0286", "Fort Worth", 32.7555, -97.3308, "Texas", "TX",
            "United States", "Tarrant", "76102");
    private final Location mAustin = new Location("USTX0057", "Austin", 30.2672, -97.7431, "Texas", "TX",
            "United States", "Travis", "78701");
    /**
     * The live locations settings: tests change it behind the screens and assert on it after each
     * action.
     */
    private WSIAppLocationsSettings mSettings;
    private ActivityController<WSIMasterActivity> mController;
    private WSIMasterActivity mActivity;

    /**
     * Locations are added before the activity is built, so the first LOCATIONS list already shows
     * them after the GPS or home row.
     */
    @Before
    public void start() {
        mSettings = app().getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mSettings.addStationaryLocation(mFortWorth);
        mSettings.addStationaryLocation(mAustin);
        mController = Robolectric.buildActivity(WSIMasterActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Switches the GPS provider on Robolectric's shadow LocationManager; with it off, the list's
     * first row shows the home location ("Dallas, TX") instead of "Current Location".
     */
    private static void setGpsProviderEnabled(boolean enabled) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /**
     * Matches the menu item by its title, not its id, and selects it; the assertion fails if no
     * item is titled "Locations" or navigation does not reach LOCATIONS.
     */
    private void openLocations() {
        final Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Locations")) {
                mActivity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        assertEquals(LOCATIONS, current());
    }

    private DestinationEndPoint current() {
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getNavigator().getCurrentDestination();
    }

    /**
     * Rows are read as direct children of locations_list, so index 0 is the GPS or home row, and a
     * row only exists once laid out as a child.
     */
    private View row(int index) {
        return ((ViewGroup) mActivity.findViewById(R.id.locations_list)).getChildAt(index);
    }

    /**
     * Row texts in display order; order assertions after drags and deletes compare this list.
     */
    private List<String> rows() {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) mActivity.findViewById(R.id.locations_list)).getChildCount(); i++) {
            rows.add(text(row(i), R.id.location_description));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so views outside the list, such as the title and the current
     * location section, are found.
     */
    private String screenText(int id) {
        return text(mActivity.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int row, int id) {
        row(row).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Idles first so the request starts, then polls until the progress indicator is GONE, which
     * marks the end of a search or a pin lookup.
     */
    private void waitForProgressEnd() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> mActivity.findViewById(R.id.progress_indicator).getVisibility() == View.GONE);
    }

    /**
     * Idles so a dialog queued by the last action is showing, checks its message against the
     * string resource, then presses BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private static void answerDialog(int message, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
    }

    /**
     * Returns the results list after the search ends, so callers can tap a result with
     * performItemClick.
     */
    private ListView search(String query) throws Exception {
        field(R.id.location_search_field).setText(query);
        click(R.id.location_search_button);
        waitForProgressEnd();
        return mActivity.findViewById(R.id.location_search_results);
    }

    /**
     * Drags the row by its handle over the other row.
     */
    private void drag(int row, int over) {
        // ACTION_DOWN on the row's handle starts the drag; the drop point is one pixel inside the
        // top-left corner of the target row, read in window coordinates.
        final View dragged = row(row);
        dragged.findViewById(R.id.location_screen_drag_n_drop)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final int[] target = new int[2];
        row(over).getLocationInWindow(target);
        final View window = mActivity.getWindow().getDecorView();
        // Only STARTED, LOCATION and ENDED are dispatched, with the dragged row as local state and
        // no ACTION_DROP, so the reorder callers assert comes from these three events.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED}) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged)
                    .setX(target[0] + 1).setY(target[1] + 1).build());
        }
    }

    /**
     * With GPS on the rows begin with "Current Location" and Dallas shows in the current section;
     * with GPS off Dallas takes the first row; a tapped row or the section makes that location
     * current and returns HOME.
     */
    @Test
    public void listShowsHomeGpsAndStationaryRowsAndATappedRowBecomesCurrent() {
        openLocations();
        assertEquals("Dallas, TX", screenText(R.id.curent_location_section_value_text));
        assertEquals(List.of("Current Location", "Fort Worth, TX", "Austin, TX"), rows());
        row(1).performClick();
        assertEquals(HOME, current());
        assertEquals(mFortWorth, mSettings.getCurrentLocation());

        setGpsProviderEnabled(false);
        openLocations();
        assertEquals(List.of("Dallas, TX", "Fort Worth, TX", "Austin, TX"), rows());
        click(R.id.curent_location_section_value_text);
        assertEquals(HOME, current());
        assertEquals("Dallas", mSettings.getCurrentLocation().getCity());

        setGpsProviderEnabled(true);
        // A tracked fix at Austin's position becomes the GPS row; assertSame shows the tapped row
        // makes this very object current.
        final GPSLocation gps = new GPSLocation(mAustin, 0);
        mSettings.onGPSLocationTracked(gps);
        openLocations();
        row(0).performClick();
        assertSame(gps, mSettings.getCurrentLocation());
    }

    /**
     * Drag handles show only in edit mode; edit mode reorders, deletes the current location and
     * opens the nickname screen.
     */
    @Test
    public void editModeDeletesReordersAndOpensTheNicknameScreen() {
        setGpsProviderEnabled(false);
        mSettings.setStationaryLocationAsCurrent(mFortWorth);
        openLocations();
        click(R.id.locations_edit);
        assertEquals("Edit Locations", screenText(R.id.locations_title));
        assertTrue(row(1).findViewById(R.id.location_screen_drag_n_drop).isShown());
        click(R.id.locations_done);
        assertEquals(LOCATIONS, current());
        assertEquals("My Locations", screenText(R.id.locations_title));
        assertFalse(row(1).findViewById(R.id.location_screen_drag_n_drop).isShown());

        click(R.id.locations_edit);
        drag(2, 1);
        // Dragging the third row over the second swaps Austin and Fort Worth; with GPS off the
        // rows and the settings' stationary list match one for one.
        assertEquals(List.of("Dallas, TX", "Austin, TX", "Fort Worth, TX"), rows());
        assertEquals("[Dallas, TX, Austin, TX, Fort Worth, TX]", mSettings.getStationaryLocations().toString());

        tap(2, R.id.location_screen_delete_switcher);
        // Advancing the clock 300 ms lets the flipper settle on child 1, where the delete button
        // is tapped next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ((ViewFlipper) row(2).findViewById(R.id.location_delete_nickname_btn_flipper)).getDisplayedChild());
        tap(2, R.id.location_screen_delete_location_btn);
        assertEquals(List.of("Dallas, TX", "Austin, TX"), rows());
        assertEquals("[Dallas, TX, Austin, TX]", mSettings.getStationaryLocations().toString());
        // Fort Worth was current, so deleting it leaves no current location.
        assertNull(mSettings.getCurrentLocation());

        tap(1, R.id.location_edit_nickname);
        // The nickname field starts with the city name when no alias is set.
        assertEquals("Austin", field(R.id.location_item_edit_field).getText().toString());
    }

    /**
     * Setting the GPS row as home flags it in the settings and bumps the default-location-change
     * counter in the gamification preferences to exactly 1.
     */
    @Test
    public void settingGpsAsHomeCountsOneDefaultLocationChange() {
        openLocations();
        tap(0, R.id.location_set_home);
        assertTrue(mSettings.isGPSLocationSetAsHome());
        assertEquals(1, app().getSharedPreferences("sessionm_gamification", 0).getInt("CHANGING_A_DEFAULT_LOCATION", 0));
    }

    /**
     * A pinpointed location becomes home at once; Austin is not pinpointed, so its set-home goes
     * through the nickname screen, an info dialog and a warning dialog answered negative, after
     * which it is home and pinpointed.
     */
    @Test
    public void setAsHomeAtOnceWhenPinpointedElseThroughTheNicknameScreen() {
        setGpsProviderEnabled(false);
        LocationUtils.setLocationAsPinPointed(app(), mFortWorth);
        openLocations();
        tap(1, R.id.location_set_home);
        assertEquals(mFortWorth, mSettings.getHomeLocation());
        assertEquals("Fort Worth, TX", screenText(R.id.curent_location_section_value_text));

        tap(2, R.id.location_set_home);
        assertEquals(LOCATION_NICKNAME, current());
        answerDialog(R.string.location_adjustment_info, DialogInterface.BUTTON_POSITIVE);
        click(R.id.location_nickname_view_done);
        answerDialog(R.string.location_adjustment_warning_text, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LOCATIONS, current());
        assertEquals(mAustin, mSettings.getHomeLocation());
        assertEquals("Austin, TX", screenText(R.id.curent_location_section_value_text));
        assertTrue(LocationUtils.isLocationPinpointed(app(), mAustin));

        // A return without a result does not apply the earlier one again.
        tap(1, R.id.location_set_home);
        click(R.id.locations_edit);
        tap(2, R.id.location_edit_nickname);
        click(R.id.location_nickname_view_cancel);
        assertEquals(LOCATIONS, current());
        assertEquals(mFortWorth, mSettings.getHomeLocation());
    }

    /**
     * Cancelling the nickname screen returns to LOCATIONS still in edit mode, with the survey
     * request still held, so a later tap ends on HOME with screen_result 1001.
     */
    @Test
    public void aReturnFindsEditModeAndTheSurveyRequestAsTheyWere() {
        final Bundle request = new Bundle();
        request.putSerializable("location_extorter", DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY);
        mActivity.getNavigator().navigateTo(LOCATIONS, request, Navigator.NavigationAction.OPEN_VIA_PAGE);
        click(R.id.locations_edit);
        tap(1, R.id.location_edit_nickname);
        click(R.id.location_nickname_view_cancel);
        assertEquals(LOCATIONS, current());
        assertEquals("Edit Locations", screenText(R.id.locations_title));
        assertFalse(mActivity.findViewById(R.id.locations_edit).isShown());
        assertTrue(row(1).findViewById(R.id.location_screen_drag_n_drop).isShown());

        click(R.id.locations_done);
        row(1).performClick();
        assertEquals(HOME, current());
        assertEquals(1001, mActivity.getFragmentManager().findFragmentByTag(HOME.name()).getArguments().getInt("screen_result"));
    }

    /**
     * With Austin as home it is hidden from the rows; after a drag, the order survives leaving and
     * reopening the screen and is stored with the hidden home after the visible ones.
     */
    @Test
    public void aDragBesideTheGpsRowAndTheHiddenHomeStoresTheScreensOrder() throws Exception {
        mSettings.setHomeLocation(mAustin);
        openLocations();
        click(R.id.locations_edit);
        drag(1, 2);
        final List<String> order = List.of("Current Location", "Fort Worth, TX", "Dallas, TX");
        assertEquals(order, rows());
        mActivity.onBackPressed();
        openLocations();
        assertEquals(order, rows());
        // TestSupport.restarted() supplies the settings this is read from; Austin, hidden from the
        // screen, comes last.
        assertEquals("[Fort Worth, TX, Dallas, TX, Austin, TX]", TestSupport.restarted().getStationaryLocations().toString());
    }

    @Test
    public void surveyRequestReturnsThePickedLocationToTheAskingScreen() throws Exception {
        // Row 0 is the GPS row and row 2 is Austin; -1 means add Austin through search instead of
        // tapping a row.
        final int[] picks = {0, 2, -1};
        final List<Bundle> results = new ArrayList<>();
        for (int pick : picks) {
            final Bundle request = new Bundle();
            request.putSerializable("location_extorter", DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY);
            mActivity.getNavigator().navigateTo(LOCATIONS, request, Navigator.NavigationAction.OPEN_VIA_PAGE);
            if (pick >= 0) {
                row(pick).performClick();
            } else {
                click(R.id.locations_add);
                search("Austin, TX").performItemClick(null, 0, 0);
            }
            assertEquals(HOME, current());
            // Each round's HOME arguments are copied at once, so the assertions see that round's
            // values whatever later rounds write.
            results.add(new Bundle(mActivity.getFragmentManager().findFragmentByTag(HOME.name()).getArguments()));
        }
        // The GPS pick reports location_type 1; both Austin picks report 2 with Austin's geo
        // point.
        assertEquals(1, results.get(0).getInt("location_type"));
        assertEquals(1001, results.get(0).getInt("screen_result"));
        for (Bundle stationary : results.subList(1, 3)) {
            assertEquals(2, stationary.getInt("location_type"));
            assertEquals(1001, stationary.getInt("screen_result"));
            assertEquals(mAustin.getGeoPoint(), stationary.getParcelable("location_lat_lng"));
        }
    }

    /**
     * The searched Plano is stored fourth, after Dallas, Fort Worth and Austin, with the typed
     * nickname as its alias and shown in brackets in its row.
     */
    @Test
    public void addsASearchedLocationWithItsNickname() throws Exception {
        openLocations();
        click(R.id.locations_add);
        assertEquals(LOCATION_SEARCH, current());
        search("Plano, TX").performItemClick(null, 0, 0);
        field(R.id.location_item_edit_field).setText("Office");
        click(R.id.location_nickname_view_done);
        answerDialog(R.string.location_adjustment_warning_text, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LOCATIONS, current());
        assertEquals(List.of("Current Location", "Fort Worth, TX", "Austin, TX", "Plano, TX (Office)"), rows());
        assertEquals("Office", mSettings.getStationaryLocations().get(3).getLocationId().getAlias());
    }

    /**
     * A bare city gives the hint status; a zip finds Dallas; adding Dallas again raises the
     * duplicate alias warning, and its positive answer keeps the nickname screen open without
     * adding anything.
     */
    @Test
    public void searchRulesDuplicatesCancelAndFailures() throws Exception {
        openLocations();
        click(R.id.locations_add);
        search("Dallas");
        assertEquals(app().getString(R.string.location_search_hint), screenText(R.id.location_search_status));
        assertEquals("Dallas, TX", search("75201").getAdapter().getItem(0).toString());
        search("Dallas, TX").performItemClick(null, 0, 0);
        click(R.id.location_nickname_view_done);
        answerDialog(R.string.location_adjustment_warning_text, DialogInterface.BUTTON_NEGATIVE);
        answerDialog(R.string.location_adjustment_alias_duplication_warning_text, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LOCATION_NICKNAME, current());
        click(R.id.location_nickname_view_cancel);
        assertEquals(LOCATION_SEARCH, current());
        assertEquals(3, mSettings.getStationaryLocations().size());

        // Pointing the search path at an unknown URL makes the next search fail and show the
        // failed status text.
        loadSettings(shippedSettings(mServer.port()).replace("/locations/search", "/nowhere"));
        search("78701");
        assertEquals(app().getString(R.string.location_search_failed), screenText(R.id.location_search_status));
    }

    /**
     * Returns the first visible marker on the activity's map view, or throws AssertionError if
     * none is visible.
     */
    private Marker visiblePin() {
        for (Marker marker : mActivity.getMapView().getMap().getMarkers()) {
            if (marker.isVisible()) {
                return marker;
            }
        }
        throw new AssertionError("no pin on the map");
    }

    /**
     * A typed alias survives a full pause-to-resume cycle; dragging the pin looks up a new
     * location that Done stores with the pin's exact position.
     */
    @Test
    public void nicknameScreenRenamesAndPinpointsByDraggingThePin() throws Exception {
        openLocations();
        click(R.id.locations_edit);
        tap(1, R.id.location_edit_nickname);
        field(R.id.location_item_edit_field).setText("Work");
        // A typed alias outlasts a stay in another app.
        mController.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.location_nickname_view_done);
        assertEquals(LOCATIONS, current());
        assertEquals("Work", mSettings.getStationaryLocations().get(1).getLocationId().getAlias());

        final LatLng nearArlington = new LatLng(32.74, -97.11);
        tap(2, R.id.location_edit_nickname);
        mActivity.getMapView().getMap().dragMarker(visiblePin(), nearArlington);
        waitForProgressEnd();
        // The lookup for the dragged pin fills the field with the city found, Arlington.
        assertEquals("Arlington", field(R.id.location_item_edit_field).getText().toString());
        click(R.id.location_nickname_view_done);
        final Location pinpointed = mSettings.getStationaryLocations().get(2);
        assertEquals("USTX0045", pinpointed.getLocationId().getId());
        assertEquals(nearArlington, pinpointed.getGeoPoint());

        // A drag that finds nothing puts the pin back on the one before it, which Done keeps.
        final LatLng nearDenton = new LatLng(33.2, -97.13);
        tap(1, R.id.location_edit_nickname);
        final Marker pin = visiblePin();
        mActivity.getMapView().getMap().dragMarker(pin, nearDenton);
        waitForProgressEnd();
        // The search path is broken after a successful drag near Denton, so the next drag's lookup
        // fails.
        loadSettings(shippedSettings(mServer.port()).replace("/locations/search", "/nowhere"));
        mActivity.getMapView().getMap().dragMarker(pin, nearArlington);
        waitForProgressEnd();
        // The failed drag leaves the pin on the earlier Denton point and still draggable, and Done
        // stores that point.
        assertEquals(nearDenton, pin.getPosition());
        assertTrue(pin.isDraggable());
        click(R.id.location_nickname_view_done);
        assertEquals(nearDenton, mSettings.getStationaryLocations().get(1).getGeoPoint());
    }
}
