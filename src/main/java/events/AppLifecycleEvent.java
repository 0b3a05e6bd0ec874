/*
 * Maps lifecycle and page-load moments to the string names that getValue returns, so they can be
 * passed wherever a NamedValue event is taken.
 */
package events;

import contract.NamedValue;

public enum AppLifecycleEvent implements NamedValue {
    ON_APP_START("onAppStart"),
    ON_APP_RESUME("onAppResume"),
    ON_APP_PAUSE("onAppPause"),
    ON_APP_STOP("onAppStop"),
    ON_APP_DESTROY("onAppDestroy"),
    ON_PAGE_FINISHED("onPageFinished"),
    RESET_TIMERS("resetTimers");


    /**
     * Set once per constant by the constructor and returned unchanged by getValue.
     */
    private String value;
    AppLifecycleEvent(String value){
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
