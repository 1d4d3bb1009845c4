/*
 * Shows the signed-in user's stored notifications as a list inside a navigation drawer, with an
 * empty-state message and a toolbar badge. onCreate creates the repository and preferences helper.
 * onViewCreated then finds the views through the host activity, builds the adapter, loads the list
 * and registers an observer that re-runs checkIfEmpty on adapter changes. The list is reloaded
 * from the repository whenever the notifications drawer opens and after each delete. The badge
 * view is only known once onPrepareOptionsMenu has run, so checkIfEmpty can hide it only after
 * that.
 */
package com.mirotia.aermatic.fragments.Home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.NotificationsAdapter;
import com.mirotia.aermatic.db.repositories.NotificationRepository;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.listeners.NotificationListItemListener;
import com.mirotia.aermatic.models.Notifications;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListFragment extends Fragment implements NotificationListItemListener {

    public static final String TAG = "NotificationsFragment";
    RecyclerView rvNotifications;
    TextView tvNotificationBadge, tvPlaceholder;
    DrawerLayout drawer;
    ImageButton btnCloseNotificationDrawer;
    FragmentActivity fragmentActivity;
    /**
     * Replaced wholesale by each getNotificationList call, so delete positions and the empty check
     * refer to the most recently loaded list.
     */
    List<Notifications> notifications;
    NotificationsAdapter notificationsAdapter;
    private NotificationRepository notificationRepository;
    AppSharedPreferences appSharedPreferences;

    public NotificationsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity = getActivity();
        notifications = new ArrayList<>();
        notificationRepository = new NotificationRepository(getContext());
        appSharedPreferences = new AppSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_notifications_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up on the host activity, not on the view passed in, so these ids must
        // be reachable from the activity's window at this point or later calls on them throw.
        rvNotifications = fragmentActivity.findViewById(R.id.rvNotifications);
        tvPlaceholder = fragmentActivity.findViewById(R.id.tvEmptyMessage);
        btnCloseNotificationDrawer = fragmentActivity.findViewById(R.id.btnCloseNotificationDrawer);
        notificationsAdapter = new NotificationsAdapter(notifications, getContext(), this);
        // The first load happens before the observer is registered, so it cannot reach
        // checkIfEmpty. The notifyDataSetChanged call after registration is what sets the initial
        // placeholder or list visibility.
        getNotificationList();
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNotifications.addItemDecoration(
                new DividerItemDecoration(fragmentActivity,
                        DividerItemDecoration.VERTICAL));
        // Whole-set changes, insertions and removals re-evaluate the empty state; item changes and
        // moves do not, since they leave the count unchanged.
        notificationsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkIfEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkIfEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkIfEmpty();
            }
        });
        notificationsAdapter.notifyDataSetChanged();
        rvNotifications.setAdapter(notificationsAdapter);
        btnCloseNotificationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the activity's back handling rather than closing the drawer
                // directly.
                fragmentActivity.onBackPressed();
            }
        });
        drawer = fragmentActivity.findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

                // The listener is attached to the whole drawer layout and fires for every drawer,
                // so the view id picks out the notifications drawer before reloading.
                if (drawerView.getId() == R.id.nav_notifications_list) {
                    getNotificationList();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Shows the placeholder instead of the list when nothing is loaded. An empty list also clears
     * the stored has-notification flag and hides the badge if the menu has been prepared; a
     * non-empty list neither sets the flag nor shows the badge here.
     */
    private void checkIfEmpty() {
        boolean emptyViewVisible = notifications.size() == 0;
        Log.i("emptyViewVisible", String.valueOf(emptyViewVisible));
        //shows the message when there is no notifications
        if (emptyViewVisible) {
            appSharedPreferences.setHasNotification(false);
            if (tvNotificationBadge != null)
                tvNotificationBadge.setVisibility(View.GONE);
        }

        tvPlaceholder.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
        rvNotifications.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
    }

    private void getNotificationList() {
        Log.d(TAG, "calling notification list");
        // Reads the notifications for the user id kept in preferences; the result becomes the
        // fragment's list and is handed to the adapter.
        notifications = notificationRepository.getNotifications(appSharedPreferences.getUserId());
        notificationsAdapter.updateNotificationList(notifications);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_notification);
        // Assumes the menu holds action_notification with an action view containing the badge; the
        // badge is only made visible here, never hidden.
        tvNotificationBadge = item.getActionView().findViewById(R.id.tvNotificationBadge);
        if (appSharedPreferences.hasNotification())
            tvNotificationBadge.setVisibility(View.VISIBLE);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDeleteClick(int position) {
        // The position indexes the fragment's current list; after the repository delete the whole
        // list is reloaded instead of removing one row.
        Notifications notification = notifications.get(position);
        notificationRepository.deleteNotification(notification);
        getNotificationList();
    }
}
