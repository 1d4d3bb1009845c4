package com.mirotia.aermatic.db.repositories;

import android.content.Context;

import com.mirotia.aermatic.TestBackend;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Repositories run their DAO calls in AsyncTasks on the serial executor, so a blocking read waits
 * for every write queued before it. Each test gets a fresh database: the process-wide one is
 * closed and forgotten afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RepositoryTestBase {
    /**
     * The application context is shared by every repository the test builds.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetDatabase() {
        // This runs after every test, so the next test starts on an empty database.
        TestBackend.forgetDatabase();
    }
}
