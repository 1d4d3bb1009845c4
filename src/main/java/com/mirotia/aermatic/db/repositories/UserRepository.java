/*
 * Keeps user rows in the shared AppDatabase, looked up by a string user id. addUser first runs a
 * blocking lookup. If the user exists, it updates the row; otherwise it inserts a new one. Either
 * write then runs in a background task. The static appDatabase is set by the constructor and used
 * by the private static tasks.
 */
package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mirotia.aermatic.db.AppDatabase;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.User;

import java.util.concurrent.ExecutionException;

public class UserRepository {
    private static AppDatabase appDatabase;
    private Context context;

    public UserRepository(Context context) {
        this.context = context;
        appDatabase = DatabaseClient.getInstance(context).getAppDatabase();
    }

    public User getUserById(String userId) {
        try {
            User user = new GetUserByIdTask().execute(userId).get();
            return user;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an exception; callers cannot tell that apart from a user that is not
        // stored.
        return null;
    }

    public void addUser(User user) {
        // getUserById blocks the caller for this check. Only the write that follows is
        // asynchronous.
        if (getUserById(user.getUserId()) != null) {
            Log.e("updating user", user.getUserId());
            updateUser(user);
        } else {
            Log.e("adding user", user.getUserId());
            new AddUserTask().execute(user);
        }
    }

    public void updateUser(User user) {
        // updatedAt is stamped on the calling thread before the task starts; createdAt is left as
        // the object carries it.
        user.setUpdatedAt(AppUtility.getCurrentDateTime());
        new UpdateUserTask().execute(user);
    }


    private static class GetUserByIdTask extends AsyncTask<String, Void, User> {

        @Override
        protected User doInBackground(String... userId) {
            return appDatabase.userDao().getUserById(userId[0]);
        }
    }

    private static class AddUserTask extends AsyncTask<User, Void, Void> {
        @Override
        protected Void doInBackground(User... user) {
            // Both timestamps are set only for a new row. updateUser never sets createdAt.
            user[0].setCreatedAt(AppUtility.getCurrentDateTime());
            user[0].setUpdatedAt(AppUtility.getCurrentDateTime());
            appDatabase.userDao().addUser(user[0]);
            return null;
        }
    }

    private static class UpdateUserTask extends AsyncTask<User, Void, Void> {
        @Override
        protected Void doInBackground(User... user) {
            // Existence is checked again on the background thread, so updating a user that is not
            // stored writes nothing.
            if (appDatabase.userDao().getUserById(user[0].getUserId()) != null) {
                appDatabase.userDao().updateUser(user[0]);
            }
            return null;
        }
    }
}
