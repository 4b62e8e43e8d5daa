/*
 * Declares distinct integer codes 11 to 20 for message kinds, plus string keys for the data,
 * device name, toast and snackbar payloads.
 */
package cz.bellaria.android.remotepc.data;

public interface Constants {

    int MESSAGE_STATE_CHANGE = 11;
    int MESSAGE_READ = 12;
    int MESSAGE_READ_FRAME = 13;
    int MESSAGE_WRITE = 14;
    int MESSAGE_DEVICE_NAME = 15;
    int MESSAGE_TOAST = 16;
    int MESSAGE_SNACKBAR = 17;
    int MESSAGE_CONNECT_BLUETOOTH = 18;
    int MESSAGE_CONNECT_WIFI = 19;
    int MESSAGE_SCREEN_SIZE = 20;

    String DATA = "data";

    String DEVICE_NAME = "device_name";
    String TOAST = "toast";
    String SNACKBAR = "snackbar";
}
