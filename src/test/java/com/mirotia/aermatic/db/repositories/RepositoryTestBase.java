package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.Looper;

import com.mirotia.aermatic.db.DatabaseClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Repositories run their DAO calls in AsyncTasks on the serial executor, so a blocking read waits
 * for every write queued before it. Each test gets a fresh database: the process-wide one is
 * closed and forgotten afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RepositoryTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetDatabase() throws Exception {
        // Delivers the tasks' results to the paused main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DatabaseClient.getInstance(context).getAppDatabase().close();
        Field instance = DatabaseClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
