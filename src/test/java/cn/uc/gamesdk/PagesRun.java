package cn.uc.gamesdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.Page;
import stubs.Stands;

/** The stand-ins and an online device for a test that opens SDK pages; the pages it opened end with it. */
public abstract class PagesRun {

    protected Stands stands;
    /**
     * Each page a test opens is added here; a page left out of this list is not closed at
     * teardown.
     */
    protected final List<Page> pages = new ArrayList<Page>();

    @Before
    public void startStands() throws Exception {
        stands = new Stands().start();
        Device.online(RuntimeEnvironment.getApplication());
    }

    /** Ends the pages a test left open, as the process would, so no page state leaks to the next test. */
    @After
    public void closePages() {
        for (Page p : pages) {
            // Pages the test already closed are skipped, so each page is destroyed at most once.
            if (!p.activity.isDestroyed()) {
                p.controller.pause().stop().destroy();
            }
        }
        stands.stop();
    }
}
