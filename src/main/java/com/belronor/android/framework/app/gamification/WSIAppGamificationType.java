/*
 * Each constant bundles the string and drawable resource IDs that settings shows for one
 * gamification choice, a maximum inactive time in milliseconds, and a factory for the matching
 * provider. Callers pick a constant and call createGamificationProvider, and the provider is
 * handed the constant so it can read these values.
 */
package com.belronor.android.framework.app.gamification;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.WSIApp;

public enum WSIAppGamificationType {
	SESSION_M(
			R.string.android_sessionm_gamification_settings_section_label, 
			R.string.android_sessionm_gamification_settings_toggle_label,
			R.drawable.sessionm_icon_selector,
			30 * 24 * 60 * 60 * 1000l
	) {

		@Override
		public WSIAppGamificationProvider createGamificationProvider(WSIApp app) {
			return new WSIAppSessionMGamificationProviderImpl(app, this);
		}
	},
	NONE (
			R.string.no_data_sign, 
			R.string.no_data_sign,
			R.drawable.sessionm_icon,
			0
	) {

		@Override
		public WSIAppGamificationProvider createGamificationProvider(WSIApp app) {
			return new WSIAppNullGamificationProvider(app, this);
		}
	}
	;
	
	private int mGamificationSettingsLabel;
	private int mGamificationSettingsToggleLabel;
	private  int mGamificationPortalButtonIconID;
	private long mGamificationMaxAllowedUnactiveTimeInMilliseconds;	
	
	private WSIAppGamificationType(
			int gamificationLabel,
			int gamificationToggleLabel,
			int gamificationServiceButtonIconID,
			long gamificationMaxAllowedUnactiveTimeInMilliseconds) {
		mGamificationSettingsLabel = gamificationLabel;
		mGamificationSettingsToggleLabel = gamificationToggleLabel;
		mGamificationPortalButtonIconID = gamificationServiceButtonIconID;
		mGamificationMaxAllowedUnactiveTimeInMilliseconds = gamificationMaxAllowedUnactiveTimeInMilliseconds;
	}
	
	public int getGamificationSettingsLabel() {
		return mGamificationSettingsLabel;
	}
	
	public int getGamificationSettingsToggleLabel() {
		return mGamificationSettingsToggleLabel;
	}
	
	public int getGamificationPortalButtonIconID() {
		return mGamificationPortalButtonIconID;
	}
	
	public long getGamificationMaxAllowedUnactiveTimeInMilliseconds() {
		return mGamificationMaxAllowedUnactiveTimeInMilliseconds;
	}


	public abstract WSIAppGamificationProvider createGamificationProvider(WSIApp app);

}
