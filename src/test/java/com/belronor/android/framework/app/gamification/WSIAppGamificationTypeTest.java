/*
 * Checks that the app's gamification provider is the SessionM type and counts actions in its
 * preferences, and that the NONE type builds the null provider.
 */
package com.belronor.android.framework.app.gamification;

import static com.belronor.android.test.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSIAppGamificationTypeTest {

    @Test
    public void appActionsReachTheSessionMProvider() {
        final WSIAppGamificationProvider provider = app().getGamificationProvider();
        assertSame(WSIAppGamificationType.SESSION_M, provider.getGamificationType());
        provider.onAction(WSIGamificationAction.CHANGING_A_DEFAULT_LOCATION);
        provider.onAction(WSIGamificationAction.CHANGING_A_DEFAULT_LOCATION);
        // Two CHANGING_A_DEFAULT_LOCATION actions should leave 2 under that action's name in the
        // provider's preferences file; mode 0 is MODE_PRIVATE.
        assertEquals(2, app().getSharedPreferences(WSIAppSessionMGamificationProviderImpl.PREFERENCES_NAME, 0)
                .getInt("CHANGING_A_DEFAULT_LOCATION", 0));
    }

    @Test
    public void noneTypeMakesTheNullProvider() {
        assertTrue(WSIAppGamificationType.NONE.createGamificationProvider(app()) instanceof WSIAppNullGamificationProvider);
    }
}
