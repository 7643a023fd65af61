/*
 * Robolectric tests of the master activity against the stub server: the HOME weather bar,
 * options-menu navigation and back, the DAILY expandable list, a rotation, and the ALERTS list.
 * makeCurrent swaps the current location by id and city, which selects the stub data that HOME and
 * ALERTS load. Tests poll with idleUntil for text that arrives asynchronously and drain the main
 * looper after navigation.
 */
package com.belronor.android.weather.ui;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static com.belronor.android.test.TestSupport.start;
import static com.belronor.android.test.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belronor.android.framework.app.analytics.WSIAppAnalyticsProvider;
import com.belronor.android.framework.app.notification.PushNotificationReceiver;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.kdfw.android.weather.R;
import com.belronor.android.test.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WSIMasterActivityTest {

    @Rule
    public final TestSupport.StubServerRule mServer = new TestSupport.StubServerRule();

    /**
     * Makes a zero-coordinate Texas location current; it must run before start() or before
     * returning to HOME for the new location to be loaded.
     */
    private static void makeCurrent(String id, String city) {
        app().getSettingsManager().getSettings(WSIAppLocationsSettings.class).setStationaryLocationAsCurrent(
                new Location(id, city, 0, 0, "Texas", "TX", "United States", null, null));
    }

    /**
     * The default current location's conditions, next day and current hour, all in imperial units.
     */
    @Test
    public void homeShowsTheCurrentLocationsConditions() throws Exception {
        final Activity activity = start();
        final View bar = activity.findViewById(R.id.photo_weather_bar);
        idleUntil(() -> !text(bar, R.id.cur_temp).isEmpty());
        assertEquals("88°F", text(bar, R.id.cur_temp));
        assertEquals("Partly Cloudy", text(bar, R.id.cur_cond));
        assertEquals("55%", text(bar, R.id.cur_cond_humidity));
        assertEquals("70°F", text(bar, R.id.cur_cond_dew_point));
        assertEquals("SSW 10 mph", text(bar, R.id.cur_cond_wind));
        assertEquals("95°F", text(bar, R.id.cur_cond_feels_like));
        final View nextDay = bar.findViewById(R.id.photo_weather_bar_daily_next_day);
        assertEquals("Friday", text(nextDay, R.id.panel_title));
        assertEquals("89° / 72°", text(nextDay, R.id.panel_temp));
        final View hour = bar.findViewById(R.id.photo_weather_bar_hourly_current_hour);
        assertEquals("3 PM", text(hour, R.id.panel_title));
        assertEquals("90°F", text(hour, R.id.panel_temp));
        assertEquals("Partly Cloudy", text(hour, R.id.panel_cond));
    }

    @Test
    public void homeFollowsTheUnitsAndTheDataThatIsMissing() throws Exception {
        // Replacing ">imperial<" with ">metric<" in the shipped settings switches units, giving
        // "30°C" and a calm wind shown as "Calm".
        loadSettings(shippedSettings(mServer.port()).replace(">imperial<", ">metric<"));
        makeCurrent("USTX0286", "Fort Worth");
        final WSIMasterActivity activity = start();
        final View bar = activity.findViewById(R.id.photo_weather_bar);
        idleUntil(() -> !text(bar, R.id.cur_temp).isEmpty());
        assertEquals("30°C", text(bar, R.id.cur_temp));
        assertEquals("Clear", text(bar, R.id.cur_cond));
        assertEquals("Calm", text(bar, R.id.cur_cond_wind));

        // Back on HOME with a current location that has no observation: the bar is cleared.
        TestSupport.openPage(activity, DestinationEndPoint.LOCATIONS);
        shadowOf(Looper.getMainLooper()).idle();
        makeCurrent("USTX0617", "Houston");
        activity.onBackPressed();
        idleUntil(() -> text(bar, R.id.cur_temp).isEmpty());
        assertEquals("", text(bar, R.id.cur_cond_dew_point));
        assertEquals("", text(bar, R.id.cur_cond));

        makeCurrent("USMA0046", "Boston");
        final View boston = start().findViewById(R.id.photo_weather_bar);
        idleUntil(() -> !text(boston, R.id.cur_temp).isEmpty());
        // Boston lacks humidity, which shows as "--", while its wind appears in km/h.
        assertEquals("--", text(boston, R.id.cur_cond_humidity));
        assertEquals("NE 23 km/h", text(boston, R.id.cur_cond_wind));
    }

    /**
     * Menu titles in order; each item id is used as an index into DestinationEndPoint.values(),
     * and back from each page restores HOME with the weather bar shown.
     */
    @Test
    public void menuOpensEachPageOfThePageListAndBackReturnsHome() {
        final WSIMasterActivity activity = start();
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("10 Day", "Alerts", "Headlines", "News", "Locations", "Your Say"), titles);
        for (int i = 0; i < menu.size(); i++) {
            activity.onOptionsItemSelected(menu.getItem(i));
            assertEquals(DestinationEndPoint.values()[menu.getItem(i).getItemId()], activity.getNavigator().getCurrentDestination());
            activity.onBackPressed();
            assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
            assertTrue(activity.findViewById(R.id.photo_weather_bar).isShown());
        }
    }

    @Test
    public void dailyListsTheConfiguredDaysWithOneOpenAtATime() throws Exception {
        final WSIMasterActivity activity = start();
        final Bundle args = new Bundle();
        // Passing day 3 opens with group 3 expanded; the argument is then overwritten with -1 so
        // it is used once.
        args.putInt("ten_day_details_day_number", 3);
        activity.getNavigator().navigateTo(DestinationEndPoint.DAILY, args, Navigator.NavigationAction.OPEN_VIA_PAGE);
        final ExpandableListView days = activity.findViewById(R.id.daily_list);
        idleUntil(() -> days.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(10, days.getExpandableListAdapter().getGroupCount());
        assertTrue(days.isGroupExpanded(3));
        assertEquals(-1, args.getInt("ten_day_details_day_number"));

        // Clearing the log drops events from the initial expansion, so only the clicks below are
        // compared.
        ShadowLog.clear();
        days.expandGroup(5);
        assertFalse(days.isGroupExpanded(3));
        days.collapseGroup(5);
        final List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WSIAppAnalyticsProvider.TAG)) {
            events.add(item.msg);
        }
        // Expanding 5 closes 3, and the open of 5 is logged before the close of 3.
        assertEquals(List.of("DAILYDETAILOPEN 5", "DAILYDETAILCLOSE 3", "DAILYDETAILCLOSE 5"), events);
    }

    /**
     * DAILY can be opened twice; each visit expands day 2, but returning from ALERTS does not
     * expand it again.
     */
    @Test
    public void dailyCanBeLeftAndOpenedAgainAndOpensThePassedDayOnce() throws Exception {
        final WSIMasterActivity activity = start();
        for (int visit = 0; visit < 2; visit++) {
            final Bundle args = new Bundle();
            args.putInt("ten_day_details_day_number", 2);
            activity.getNavigator().navigateTo(DestinationEndPoint.DAILY, args, Navigator.NavigationAction.OPEN_VIA_PAGE);
            shadowOf(Looper.getMainLooper()).idle();
            // TestSupport.screen finds this visit's list rather than the first visit's.
            final ExpandableListView days = TestSupport.screen(activity).findViewById(R.id.daily_list);
            idleUntil(() -> days.getExpandableListAdapter().getGroupCount() > 0);
            assertTrue(days.isGroupExpanded(2));
            TestSupport.openPage(activity, DestinationEndPoint.ALERTS);
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(days.isGroupExpanded(2));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        }
    }

    /**
     * After a rotation LOCATIONS stays on top with HOME beneath it, so back shows HOME instead of
     * finishing the activity.
     */
    @Test
    public void aTurnKeepsTheScreenOnTopAndTheOneUnderIt() {
        final ActivityController<WSIMasterActivity> controller = Robolectric.buildActivity(WSIMasterActivity.class).setup();
        TestSupport.openPage(controller.get(), DestinationEndPoint.LOCATIONS);
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        final WSIMasterActivity activity = controller.get();
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
        assertTrue(activity.findViewById(R.id.locations_list).isShown());
        assertFalse(activity.findViewById(R.id.photo_weather_bar).isShown());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        assertTrue(activity.findViewById(R.id.photo_weather_bar).isShown());
    }

    /**
     * Starts a new activity and opens ALERTS for whatever location is current, so makeCurrent must
     * run first.
     */
    private static ListView openAlerts() {
        final WSIMasterActivity activity = start();
        activity.getNavigator().navigateTo(DestinationEndPoint.ALERTS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        return activity.findViewById(R.id.alert_list);
    }

    @Test
    public void alertsListsTheLocationsAlertsAndThePushedOnes() throws Exception {
        // Fort Worth has no alerts, so the list shows its empty view.
        makeCurrent("USTX0286", "Fort Worth");
        final ListView none = openAlerts();
        idleUntil(() -> none.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(0, none.getAdapter().getCount());

        // The push is delivered by calling onReceive directly with an "alerts" extra; the Dallas
        // list then holds three String[] items with the title at index 0 and the pushed alert
        // last.
        final Intent push = new Intent(app(), PushNotificationReceiver.class).putExtra("alerts", "Tornado Warning");
        new PushNotificationReceiver().onReceive(app(), push);
        makeCurrent("USTX0327", "Dallas");
        final ListView alerts = openAlerts();
        idleUntil(() -> alerts.getAdapter().getCount() == 3);
        assertEquals("Severe Thunderstorm Watch", ((String[]) alerts.getAdapter().getItem(0))[0]);
        assertEquals("Tornado Warning", ((String[]) alerts.getAdapter().getItem(2))[0]);
    }
}
