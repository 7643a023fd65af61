/*
 * Robolectric tests that drive the master activity against a stub server and check how headlines
 * reach the screen: the HEADLINES page list, the sliding panel on the default screen, the tabbed
 * panel on a sw600dp screen, and the tabbed drawer's width across a rotation. Each test starts the
 * activity, then waits with idleUntil, because headline data arrives asynchronously. The default
 * current location yields two headlines, one of them severe. Fort Worth is made current to reach a
 * location whose lists end up empty. The two helpers compare drawable resource ids and row
 * background colors, so assertions check resources rather than pixels.
 */
package com.belronor.android.weather.ui;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.test.TestSupport;
import com.belronor.android.weather.ui.fragment.HeadlineFragment;
import com.kdfw.android.weather.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesTest {

    /**
     * Zero coordinates and no county or zip; only the location id and city matter to these tests,
     * which make it current to get empty headline lists.
     */
    private static final Location FORT_WORTH =
            new Location("USTX0286", "Fort Worth", 0, 0, "Texas", "TX", "United States", null, null);

    /**
     * JUnit rule from TestSupport that holds the stub server answering the app's requests during
     * each test.
     */
    @Rule
    public final TestSupport.StubServerRule mServer = new TestSupport.StubServerRule();

    /**
     * Asks Robolectric's shadow which drawable resource the ImageView's current drawable was
     * created from, so tests can tell which icon is showing; the cast fails if the id is not an
     * ImageView.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Inflates a fresh row for the position (null convertView, so no recycled row) and reads the
     * default color of its background's ColorStateList; the cast assumes the row background is a
     * GradientDrawable.
     */
    private static int rowColor(ListView list, int position) {
        return ((GradientDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Covers the list with two items, a tap that leads to ALERTS, the empty page for Fort Worth,
     * and a null update sent to the first page's fragment.
     */
    @Test
    public void headlinesPageListsTheCurrentLocationsAlertsAndATapOpensAlerts() throws Exception {
        final WSIMasterActivity activity = start();
        activity.getNavigator().navigateTo(DestinationEndPoint.HEADLINES, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        final ListView list = activity.findViewById(R.id.headline_listview);
        // Two items are expected for the default current location; the count is polled because the
        // adapter fills after an async load.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Severe Thunderstorm Watch", ((HeadlineItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals(150, ((HeadlineItem) list.getAdapter().getItem(1)).getPriority());
        // Kept so the first HEADLINES fragment can be sent an update after another HEADLINES page
        // has been opened over it.
        final HeadlineFragment headlines = (HeadlineFragment) activity.getFragmentManager().findFragmentByTag("HEADLINES");
        // Position 1 with id 1 and a null view; the list's item click listener does the
        // navigating.
        list.performItemClick(null, 1, 1);
        assertEquals(DestinationEndPoint.ALERTS, activity.getNavigator().getCurrentDestination());

        // With Fort Worth current, the newly opened HEADLINES page gets no items, so its list
        // shows its empty view and message.
        app().getSettingsManager().getSettings(WSIAppLocationsSettings.class).setStationaryLocationAsCurrent(FORT_WORTH);
        activity.getNavigator().navigateTo(DestinationEndPoint.HEADLINES, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        // Looked up through TestSupport.screen rather than the activity, because the first
        // HEADLINES list is still referenced and checked again below.
        final ListView none = TestSupport.screen(activity).findViewById(R.id.headline_listview);
        idleUntil(() -> none.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals("There are no Weather Headlines for this location.", ((TextView) none.getEmptyView()).getText().toString());

        // An update without a set empties the first list.
        headlines.onHeadlineUpdated(null, null);
        // Runs queued main-looper work so the first list reflects the null update before its empty
        // view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    /**
     * The handle image and row colors show severity, and headlines come only from the current
     * location even when another location's weather is loaded.
     */
    @Test
    public void slidingPanelMarksSevereHeadlinesOfTheCurrentLocationOnly() throws Exception {
        final WSIMasterActivity activity = start();
        final ListView list = activity.findViewById(R.id.headline_sliding_panel_listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(R.drawable.photoheadlinestabsevere, imageOf(activity, R.id.headline_panel_handle_bg));
        // The severe first row gets a fixed color; the second row falls back to the panel's
        // content background color from resources.
        assertEquals(0xFFD32F2F, rowColor(list, 0));
        assertEquals(activity.getColor(R.color.sliding_headline_panel_content_bg), rowColor(list, 1));
        // The open drawer shows its rows over HOME's content, on the default screen too.
        ((View) activity.findViewById(R.id.headline_panel_handle_bg).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        // Loading Fort Worth's weather data leaves the panel at two rows, since it follows only
        // the current location.
        app().getWeatherDataProvider().requestWeatherData(FORT_WORTH);
        idleUntil(() -> app().getWeatherDataProvider().getWeatherInfo(FORT_WORTH) != null);
        assertEquals(2, list.getAdapter().getCount());

        // A second activity started after Fort Worth becomes current shows the non-severe handle
        // image and the panel's empty view.
        app().getSettingsManager().getSettings(WSIAppLocationsSettings.class).setStationaryLocationAsCurrent(FORT_WORTH);
        final WSIMasterActivity fortWorth = start();
        idleUntil(() -> imageOf(fortWorth, R.id.headline_panel_handle_bg) == R.drawable.photoheadlinestabnonsevere);
        assertEquals(View.VISIBLE, fortWorth.findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * On sw600dp the tabbed panel's handle image alternates between the severe open and close
     * icons on each click, and the title uses the priority background color.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabbedPanelSwapsItsOpenAndCloseIcons() throws Exception {
        final WSIMasterActivity activity = start();
        idleUntil(() -> imageOf(activity, R.id.tabbed_headline_panel_handle) == R.drawable.headlinesopenbuttonsevere);
        final View title = activity.findViewById(R.id.tabbed_headline_panel_title);
        assertEquals(activity.getColor(R.color.tabbed_headline_panel_priority_bg),
                ((ColorDrawable) title.getBackground()).getColor());
        // The clickable handle is the image's parent; the first click shows the close icon and the
        // list, the second brings back the open icon.
        final View handle = (View) activity.findViewById(R.id.tabbed_headline_panel_handle).getParent();
        handle.performClick();
        assertEquals(R.drawable.headlinesclosebuttonsevere, imageOf(activity, R.id.tabbed_headline_panel_handle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabbed_headline_panel_listview).getVisibility());
        handle.performClick();
        assertEquals(R.drawable.headlinesopenbuttonsevere, imageOf(activity, R.id.tabbed_headline_panel_handle));
    }

    /**
     * The drawer's width is set for portrait and changed on rotation; assertSame shows the same
     * drawer view survives the configuration change, so its existing layout params carry the new
     * width.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabbedDrawerWidthFollowsATurn() {
        final ActivityController<WSIMasterActivity> controller = Robolectric.buildActivity(WSIMasterActivity.class).setup();
        final View drawer = controller.get().findViewById(R.id.sliding_drawer);
        assertEquals(768, drawer.getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(drawer, controller.get().findViewById(R.id.sliding_drawer));
        assertEquals(1008, drawer.getLayoutParams().width);
    }
}
