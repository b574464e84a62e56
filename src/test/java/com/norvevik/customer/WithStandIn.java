package com.norvevik.customer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tests of the app's jobs: each test runs against a fresh stand-in backend, and its push
 * services are destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

    protected StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void stopStandIn() {
        Ui.stopServices();
        standIn.close();
    }
}
