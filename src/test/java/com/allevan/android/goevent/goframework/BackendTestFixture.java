package com.allevan.android.goevent.goframework;

import com.allevan.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * For tests whose app talks to the backend stand-in: starts it (with nothing posted yet) before
 * the class and stops it after, and drops the app's singletons before the class and after each
 * test (see AppSingletons).
 */
public abstract class BackendTestFixture {

    @BeforeClass
    public static void startServer() throws Exception {
        // Reset runs after start so each class begins with nothing posted. Singletons are dropped
        // so the first test builds its own.
        BackendServer.start();
        BackendServer.reset();
        AppSingletons.reset();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @After
    public void dropSingletons() throws Exception {
        // Done after each test so the next test's new Application is not held by this one's
        // managers.
        AppSingletons.reset();
    }
}
