/*
 * Robolectric tests of the survey panel message and the new-surveys dialog, with the stub server
 * answering survey requests. By default the stub returns two unviewed surveys. The shipped
 * settings carry an auth key in the survey path: nextUpdateWithKey swaps it for another, reloads
 * the settings and advances the main looper clock by 1200 seconds, so the next update uses the new
 * path. A path registered in a test returns one survey; an unregistered key makes the update fail,
 * which is logged once under "SurveysManager".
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.test.TestSupport;
import com.kdfw.android.weather.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    /**
     * Panel message for the default stub answer of two unviewed surveys.
     */
    private static final String MANY = "There are 2 new questions.";

    @Rule
    public final TestSupport.StubServerRule mServer = new TestSupport.StubServerRule();

    /**
     * Reads the panel message from anywhere in the activity window.
     */
    private static String panelMessage(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.survey_panel_message);
    }

    /**
     * Points the survey settings at the auth key, and lets a polling interval pass.
     */
    private void nextUpdateWithKey(String authKey) throws Exception {
        loadSettings(shippedSettings(mServer.port()).replace("k3y-4pp", authKey));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1200));
    }

    @Test
    public void surveyPanelCountsTheUnviewedSurveysAfterEachUpdate() throws Exception {
        // Serves a single survey on the new key's path, with status 200 and the exact body length,
        // so the next update drops the count to one.
        mServer.server().createContext("/surveys/0n3-k3y", exchange -> {
            final byte[] body = "<Surveys><Survey id=\"svy-103\" question=\"Q\"/></Surveys>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        final WSIMasterActivity activity = start();
        idleUntil(() -> panelMessage(activity).equals(MANY));
        nextUpdateWithKey("0n3-k3y");
        idleUntil(() -> panelMessage(activity).equals("There is 1 new question."));

        // Opening SURVEYS marks them viewed, so after back the panel reports none as new.
        activity.getNavigator().navigateTo(DestinationEndPoint.SURVEYS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        activity.onBackPressed();
        assertEquals("There are no new questions.", panelMessage(activity));
    }

    /**
     * On start the dialog shows a badge of 2; View closes it and opens SURVEYS with both rows;
     * shown again after back, the badge reads 0 and Close leaves HOME on top.
     */
    @Test
    public void newSurveysDialogOpensTheSurveysPageOrCloses() throws Exception {
        final WSIMasterActivity activity = start();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final View body = dialog.getWindow().getDecorView();
        assertEquals("There are new questions in Your Say Surveys.", text(body, R.id.surveys_notification_dialog_text));
        assertEquals("2", text(body, R.id.surveys_notification_dialog_badge_text));
        body.findViewById(R.id.surveys_notification_dialog_view_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(DestinationEndPoint.SURVEYS, activity.getNavigator().getCurrentDestination());
        assertEquals(2, ((ListView) activity.findViewById(R.id.surveys_list)).getAdapter().getCount());

        activity.onBackPressed();
        activity.getNavigator().showDialog(WSIMasterActivityDialogProvider.ACTIVE_SURVEYS_NOTIFICATION_DIALOG);
        final Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("0", text(again.getWindow().getDecorView(), R.id.surveys_notification_dialog_badge_text));
        again.findViewById(R.id.surveys_notification_dialog_close_button).performClick();
        assertFalse(again.isShowing());
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
    }

    /**
     * No dialog appears with notifications off, for surveys already known, or after a failed
     * update; assertNull at the end covers all three cases.
     */
    @Test
    public void noDialogWhenNotificationsAreOffNothingIsNewOrTheUpdateFails() throws Exception {
        app().getSettingsManager().getSettings(WSIAppSurveySettings.class).setShowSurveysNotificationAlert(false);
        final ActivityController<WSIMasterActivity> off = Robolectric.buildActivity(WSIMasterActivity.class).setup();
        idleUntil(() -> panelMessage(off.get()).equals(MANY));
        // The first activity is paused and stopped before the setting is turned back on.
        off.pause().stop();

        app().getSettingsManager().getSettings(WSIAppSurveySettings.class).setShowSurveysNotificationAlert(true);
        final WSIMasterActivity known = start();
        idleUntil(() -> panelMessage(known).equals(MANY));

        // An unregistered key makes the update fail; the panel keeps the two-survey message.
        nextUpdateWithKey("wr0ng-k3y");
        idleUntil(() -> ShadowLog.getLogsForTag("SurveysManager").size() == 1);
        assertEquals(MANY, panelMessage(known));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
