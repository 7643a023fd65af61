package com.belronor.android.framework.app.gamification;

/**
 * The user actions that the gamification service rewards.
 */
public enum WSIGamificationAction {
    CHANGING_A_DEFAULT_LOCATION
}
