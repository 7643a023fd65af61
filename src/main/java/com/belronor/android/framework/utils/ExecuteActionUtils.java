package com.belronor.android.framework.utils;

/**
 * Runs an action with retries: a failed attempt is reported to the action, and after a pause the
 * action is tried again, until the attempts run out and the last failure is thrown.
 */
public final class ExecuteActionUtils {

    public interface IAction {
        void perform() throws Throwable;

        void onFailedToPerformAction(Throwable thr) throws Throwable;

        String getActionDescription();
    }

    public interface IActionExecutor {
        void executeAction(IAction action, int attempts, long delayBetweenAttemptsMs) throws Throwable;
    }

    private ExecuteActionUtils() {
    }

    public static IActionExecutor createActionExecutor() {
        return new IActionExecutor() {
            @Override
            public void executeAction(IAction action, int attempts, long delayBetweenAttemptsMs) throws Throwable {
                for (int attempt = 1; ; attempt++) {
                    try {
                        action.perform();
                        return;
                    } catch (Throwable thr) {
                        action.onFailedToPerformAction(thr);
                        if (attempt >= attempts) {
                            throw thr;
                        }
                        Thread.sleep(delayBetweenAttemptsMs);
                    }
                }
            }
        };
    }
}
