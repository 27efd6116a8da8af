/*
 * Clears the manager singletons before RedrawApplication.onCreate, so each test gets managers
 * built fresh from its own storage instead of ones left over from an earlier test.
 */
package com.dramerio.redrawkeyboard;

/**
 * RedrawApplication as each test starts it: Robolectric keeps the managers' singletons between
 * tests, so they are cleared before the application starts them again.
 */
public class TestRedrawApplication extends RedrawApplication {

    @Override
    public void onCreate() {
        CoreTestSupport.clearSingletons(CoreTestSupport.MANAGERS);
        super.onCreate();
    }
}
