package com.bravelor.cwdblelibrary.ota;

import java.util.UUID;

/**
 * One OTA step queued by CwdBleClient: what to do on which characteristic, the bytes to write, a
 * tag that tells the steps apart and an optional delay in milliseconds before it is sent.
 */
public class Command {

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public Object tag;
    public byte[] data;
    public int delay;

    public static Command newInstance() {
        return new Command();
    }

    public enum CommandType {
        READ, WRITE_NO_RESPONSE, ENABLE_NOTIFY, DISABLE_NOTIFY
    }

    public interface Callback {
        void success(Command command, Object response);

        void error(Command command, String errorMsg);

        /**
         * @return true to send the same command again
         */
        boolean timeout(Command command);
    }
}
