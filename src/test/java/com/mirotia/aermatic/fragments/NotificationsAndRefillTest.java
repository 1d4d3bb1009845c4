/*
 * Checks local notifications and the refill shop. Device alerts broadcast to AlarmReceiver must be
 * posted on their channels, stored for the user, listed in the drawer and deletable there. A
 * refill intent with openFragment set to BuyRefillFragment must open the shop with one pager page
 * per stored variant. That holds both when HomeActivity is created with the intent and when it
 * receives the intent while running. Each test first signs user "7" in locally. ExtrasTestSupport
 * gives each test a fresh database and a settle() step that lets animations finish between steps.
 */
package com.mirotia.aermatic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.NotificationRepository;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.fragments.AerDevice.BuyRefillFragment;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.Notifications;
import com.mirotia.aermatic.models.User;
import com.mirotia.aermatic.services.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class NotificationsAndRefillTest extends ExtrasTestSupport {

    /**
     * The intent a low-refill notification opens HomeActivity with.
     */
    private Intent refillTap;

    /**
     * Runs before each test, so every screen finds user "7" signed in. The refill intent is built
     * here, once context is available.
     */
    @Before
    public void signInLocally() {
        User user = new User();
        user.setUserId("7");
        user.setAccessToken("token-7");
        TestBackend.signInLocally(user);
        // The extra HomeActivity reads to open BuyRefillFragment; the low-refill notification's
        // content intent must carry the same value.
        refillTap = new Intent(context, HomeActivity.class).putExtra("openFragment", "BuyRefillFragment");
    }

    /**
     * Returns the first notification on channelId and otherwise fails with the channel named, not
     * with a null further on.
     */
    private static Notification postedOn(List<Notification> posted, String channelId) {
        for (Notification notification : posted) {
            if (notification.getChannelId().equals(channelId)) {
                return notification;
            }
        }
        throw new AssertionError("nothing posted on " + channelId);
    }

    @Test
    public void deviceAlertsArePostedStoredListedAndDeleted() {
        // The device belongs to user "7", the signed-in user, so the alerts and stored
        // notifications are attributed to that user.
        AerDevice device = new AerDevice("CWD", "AA:BB:CC:DD:EE:01", 2750);
        device.setDevicePersonalisedName("Hall");
        device.setRefillLevel(6);
        device.setUserId("7");
        device.setDeviceUID(1001L);
        DeviceRepository devices = new DeviceRepository(context);
        devices.addDevice(device);
        // The database assigns the row id, so it is read back by MAC; the broadcasts below carry
        // it as aerDeviceId.
        int deviceId = devices.getDeviceByMac("AA:BB:CC:DD:EE:01").getDeviceId();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();

        // As the device screen sends them when it reads a low battery and a low refill.
        for (String type : new String[]{"battery_low", "low_refill"}) {
            // One broadcast per alert type, in the order battery then refill.
            home.sendBroadcast(new Intent(home, AlarmReceiver.class)
                    .putExtra("aerDeviceId", deviceId).putExtra("notificationType", type));
        }
        settle();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        // Exactly two are posted, one per broadcast, each on its own channel.
        assertEquals(2, posted.size());
        Notification battery = postedOn(posted, "ChannelBattery");
        Notification refill = postedOn(posted, "ChannelRefill");
        assertNotNull(notificationManager.getNotificationChannel("ChannelBattery"));
        assertNotNull(notificationManager.getNotificationChannel("ChannelRefill"));
        // The title uses the device's personalised name, "Hall".
        assertEquals("Device : Hall", shadowOf(battery).getContentTitle().toString());
        assertEquals(home.getString(R.string.low_battery_alert), shadowOf(battery).getContentText().toString());
        assertEquals(home.getString(R.string.push_low_refill_alert), shadowOf(refill).getContentText().toString());
        assertEquals("BuyRefillFragment", shadowOf(refill.contentIntent).getSavedIntent().getStringExtra("openFragment"));
        List<Notifications> stored = new NotificationRepository(context).getNotifications("7");
        assertEquals(2, stored.size());
        // Stored newest first: low_refill, sent second, is listed first.
        assertEquals("low_refill", stored.get(0).type);
        assertEquals("battery_low", stored.get(1).type);

        // The bell opens the drawer, which reloads the list; the badge shows on the next menu
        // preparation. Robolectric draws no frames, so the slide's last frame is run by hand.
        ((View) home.findViewById(R.id.tvNotificationBadge).getParent()).performClick();
        home.invalidateOptionsMenu();
        settle();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView rvNotifications = home.findViewById(R.id.rvNotifications);
        assertEquals(2, rvNotifications.getAdapter().getItemCount());
        TextView badge = home.findViewById(R.id.tvNotificationBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Deletes row 0 twice; after each tap the adapter count drops, first to 1 and then to 0.
        for (int left = 1; left >= 0; left--) {
            rvNotifications.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.btnDeleteNotification).performClick();
            settle();
            assertEquals(left, rvNotifications.getAdapter().getItemCount());
        }
        // Once the list is empty, the stored rows are gone, the empty message replaces the list,
        // the badge hides and the preference flag is cleared.
        assertTrue(new NotificationRepository(context).getNotifications("7").isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvEmptyMessage).getVisibility());
        assertEquals(View.GONE, rvNotifications.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(new AppSharedPreferences(context).hasNotification());
    }

    /**
     * The shopping link is built from the id, so the buy button's expected URL is known for each
     * variant.
     */
    private static AerDeviceVariant variant(String id, String name, String colour) {
        AerDeviceVariant variant = new AerDeviceVariant();
        variant.setVariantId(id);
        variant.setVariantName(name);
        variant.setVariantColor(colour);
        variant.setVariantShoppingLink("https://shop.example/" + id);
        return variant;
    }

    /**
     * Fails unless the content frame shows the shop, then returns it for its view.
     */
    private static BuyRefillFragment shop(HomeActivity home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof BuyRefillFragment);
        return (BuyRefillFragment) shown;
    }

    @Test
    public void aLowRefillNotificationOpensTheShopWithOnePagePerVariant() throws Exception {
        VariantRepository variants = new VariantRepository(context);
        // Two stored variants must give two pager pages.
        variants.addVariants(variant("P100", "ocean blue", "#1E88E5"));
        variants.addVariants(variant("P101", "rose pink", "#D81B60"));
        // Where the variants job downloads each variant's picture.
        Files.copy(new File("stubs/backend/images/P101.png").toPath(),
                new File(context.getDir("images", Context.MODE_PRIVATE), "rose pink.png").toPath());

        // HomeActivity is created with the refill intent, so it opens the shop at start-up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, refillTap).setup().get();
        settle();
        ViewPager pager = shop(home).getView().findViewById(R.id.refillViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the second variant, rose pink.
        pager.setCurrentItem(1);
        settle();

        // instantiateItem hands back the fragment the adapter already made for position 1, so its
        // view is the page on screen.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("rose pink", ((TextView) page.findViewById(R.id.tvVariantName)).getText().toString());
        // The swatch tint comes from the variant's colour string.
        assertEquals(Color.parseColor("#D81B60"),
                page.findViewById(R.id.viewColorVariant).getBackgroundTintList().getDefaultColor());
        // The picture is loaded from the file named after the variant name, copied above.
        assertNotNull(((ImageView) page.findViewById(R.id.imgVariant)).getDrawable());
        // The buy button must start an ACTION_VIEW on the variant's shopping link.
        page.findViewById(R.id.btnBuyRefill).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://shop.example/P101", buy.getDataString());
    }

    @Test
    public void aRunningHomeOpensTheShopForTheNotificationAndBackReturnsHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The intent reaches an activity that is already running, through newIntent and not
        // through creation.
        controller.newIntent(refillTap);
        settle();
        shop(controller.get());

        // Back pops the shop and leaves HomeFragment in the content frame.
        controller.get().onBackPressed();
        settle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }
}
