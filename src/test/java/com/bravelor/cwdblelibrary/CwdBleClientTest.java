/*
 * Runs CwdBleClient under Robolectric against a Diffuser object whose recorded requests and OTA
 * writes the assertions inspect. DeviceTestSupport is a rule, and a support.run call follows each
 * step so its callbacks can complete before anything is asserted. One test connects, discovers
 * characteristics and subscribes a decoder before writing two requests back to back. The other
 * makes the device refuse with security exceptions and checks that both the connection and a
 * following firmware upgrade fail.
 */
package com.bravelor.cwdblelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.mirotia.aermatic.fragments.DeviceTestSupport;
import com.mirotia.aermatic.helpers.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import device.Diffuser;

/**
 * The BLE client against the device stand-in, as the device screens use it: connect, find the
 * characteristics, take the decoded replies and write requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CwdBleClientTest {
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    private final CwdBleClient client = new CwdBleClient();
    /**
     * Callback log shared by both tests, compared as an exact ordered list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Turns a Runnable into the connected callback and logs every disconnect as "disconnected
     * <status>" so a test can assert the status code.
     */
    private CwdBleClient.ConnectionCallback connection(Runnable onConnected) {
        return new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice bluetoothDevice, int statusCode) {
                onConnected.run();
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int statusCode) {
                events.add("disconnected " + statusCode);
            }
        };
    }

    @Test
    public void requestsWrittenTogetherAreEachAnswered() {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        List<Integer> answered = new ArrayList<>();
        client.initializeCwdBleClient(context);
        // The calls are nested so the characteristics are looked up only after the connection
        // succeeds, and the reply subscription starts only once they are found.
        client.startBleConnection(diffuser.bluetoothDevice, true, connection(() ->
                client.getGATTCharacteristicsUUID(diffuser.bluetoothDevice, characteristics ->
                        new CwdDecodingClient().fetchResponse(client, new CwdDecodingClient.DecodedDataCallback() {
                            @Override
                            public void onDecodedDataAvailable(Response response) {
                                answered.add(response.getMessageID());
                            }

                            @Override
                            public void onDecodeError(String errorMessage) {
                            }
                        }))));
        support.run(3000);

        CwdEncodingClient encoder = new CwdEncodingClient();
        // Both writes go out with no wait between them, as message numbers 1 and 2.
        encoder.setTime(1, client);
        encoder.fetchStatus(2, client);
        support.run(1000);
        // The device must have received both requests in write order, and each reply must be
        // decoded and tagged with its own message number.
        assertEquals(List.of(102, 107), diffuser.requests);
        assertEquals(List.of(1, 2), answered);
    }

    @Test
    public void aConnectionTheStackRefusesAndAnUpgradeWithoutOneBothFail() {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        shadowOf(diffuser.bluetoothDevice).setShouldThrowSecurityExceptions(true);
        client.initializeCwdBleClient(context);
        // The client is destroyed right after it is initialised, before the connection attempt.
        client.destroyCwdBleClient();
        client.startBleConnection(diffuser.bluetoothDevice, true, connection(() -> events.add("connected")));
        support.run(2000);
        // The connected callback never fires; the only event is a disconnect with status 10.
        assertEquals(List.of("disconnected 10"), events);

        client.performFirmwareUpgrade(new byte[64], new CwdBleClient.OtaStateCallback() {
            @Override
            public void onOtaProgress(int progress) {
            }

            @Override
            public void onOtaSuccess() {
                events.add("success");
            }

            @Override
            public void onOtaFailure() {
                events.add("failure");
            }
        });
        // No support.run comes before this check, so the failure is reported before
        // performFirmwareUpgrade returns, and no image bytes reach the device.
        assertEquals(List.of("disconnected 10", "failure"), events);
        assertTrue(diffuser.otaWrites.isEmpty());
    }
}
