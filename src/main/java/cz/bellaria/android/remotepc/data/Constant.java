/*
 * Supplies static helpers that format timestamps and build lists of Group, ChatDetails, Player and
 * KeyboardShortcut objects from string, integer and typed resource arrays. Most list builders read
 * parallel arrays by the same index. The arrays in each group must therefore be at least as long
 * as the array driving the loop, or as the fixed indices used. Each TypedArray is recycled once
 * its resource ids have been read. A random generator and a fixed-pattern date format are kept in
 * static fields and shared by all callers.
 */
package cz.bellaria.android.remotepc.data;

import android.content.Context;
import android.content.res.TypedArray;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.model.ChatDetails;
import cz.bellaria.android.remotepc.model.Group;
import cz.bellaria.android.remotepc.model.KeyboardShortcut;
import cz.bellaria.android.remotepc.model.Player;
import cz.bellaria.android.remotepc.utils.OSInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Constant {

    public static final int DISABLED_COLOR = 0x44dddddd;

    private static Random rnd = new Random();

    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Chooses a coarser pattern the further the time is from now. The same calendar day gives a
     * clock time such as "3:05 PM". The same year but another day gives the month abbreviation and
     * day. Another year gives the month and year. Both calendars use the default time zone.
     */
    public static String formatTime(long millis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat format;
        if(cal.get(Calendar.YEAR)==now.get(Calendar.YEAR)){
            // Day of year is compared only after the year matches, so the same day number in
            // another year does not count as today.
            if(cal.get(Calendar.DAY_OF_YEAR)==now.get(Calendar.DAY_OF_YEAR)){
                format = new SimpleDateFormat("h:mm a", Locale.US);
            } else {
                format = new SimpleDateFormat("MMM d", Locale.US);
            }
        } else {
            format =  new SimpleDateFormat("MMM yyyy", Locale.US);
        }
        return format.format(millis);
    }

    // Get current date
    public static String getFormattedDate(){
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }

    // Return random boolean value
    public static boolean getBoolean(){
        return rnd.nextBoolean();
    }

    // Return list group
    public static List<Group> getGroupData(Context ctx, OSInfo.OS os){
        List<Group> items=new ArrayList<>();

        String[] arr_name = ctx.getResources().getStringArray(R.array.groups_name);
        String[] arr_date = ctx.getResources().getStringArray(R.array.groups_date);
        String[] arr_desc = ctx.getResources().getStringArray(R.array.groups_desc);
        TypedArray arr_photo = ctx.getResources().obtainTypedArray(R.array.groups_photos);

        items.add(new Group(0,arr_name[0],arr_date[0],arr_desc[0], arr_photo.getResourceId(0,-1)));
        items.add(new Group(1,arr_name[1],arr_date[1],arr_desc[1], arr_photo.getResourceId(1,-1)));
        items.add(new Group(2,arr_name[2],arr_date[2],arr_desc[2], arr_photo.getResourceId(2,-1)));
        items.add(new Group(3,arr_name[3],arr_date[0],arr_desc[3], arr_photo.getResourceId(3,-1)));
        items.add(new Group(4,arr_name[4],arr_date[1],arr_desc[4], arr_photo.getResourceId(4,-1)));
        // The last group's icon depends on os: index 6 for WINDOWS, 7 for MAC, 8 for UNIX, and 5
        // for null or any other value. groups_photos therefore needs at least nine entries.
        int osIcon = 5;
        if (os != null) {
            if (OSInfo.OS.WINDOWS.equals(os)) {
                osIcon = 6;
            } else if (OSInfo.OS.MAC.equals(os)) {
                osIcon = 7;
            } else if (OSInfo.OS.UNIX.equals(os)) {
                osIcon = 8;
            }
        }
        items.add(new Group(5,arr_name[5],arr_date[2],arr_desc[5], arr_photo.getResourceId(osIcon,-1)));
        arr_photo.recycle();

        return items;
    }

    // Return list ChatDetails keyboardShortcuts
    public static ArrayList<ChatDetails> getChatKeyboardDetailsData(Context ctx){
        ArrayList<ChatDetails> items = new ArrayList<>();

        String info = ctx.getResources().getString(R.string.info);
        String message = ctx.getResources().getString(R.string.chat_keyboard_message);

        items.add(new ChatDetails(0,info,message,false));

        return items;
    }

    // Return list ChatDetails terminal
    public static ArrayList<ChatDetails> getChatTerminalDetailsData(Context ctx){
        ArrayList<ChatDetails> items = new ArrayList<>();

        String info = ctx.getResources().getString(R.string.info);
        String message = ctx.getResources().getString(R.string.chat_terminal_message);
        items.add(new ChatDetails(0,info,message,false));

        return items;
    }

    // Return list media player
    public static List<Player> getMediaPlayersData(Context ctx){
        List<Player> playersList = new ArrayList<>();
        String[] arrNames = ctx.getResources().getStringArray(R.array.media_player_names);
        TypedArray arrLogos = ctx.getResources().obtainTypedArray(R.array.media_player_logos);
        int[] arrCodes = ctx.getResources().getIntArray(R.array.media_player_codes);

        for (int i = 0; i < arrNames.length; i++) {
            // getResourceId yields -1 when an entry holds no resource.
            playersList.add(new Player(i, arrNames[i], arrLogos.getResourceId(i, -1), arrCodes[i]));
        }
        arrLogos.recycle();

        return playersList;
    }

    // Return list presentation player
    public static List<Player> getPresentationPlayersData(Context ctx){
        List<Player> playersList = new ArrayList<>();
        String[] arrNames = ctx.getResources().getStringArray(R.array.presentation_player_names);
        TypedArray arrLogos = ctx.getResources().obtainTypedArray(R.array.presentation_player_logos);
        String[] arrCodes = ctx.getResources().getStringArray(R.array.presentation_player_codenames);

        for (int i = 0; i < arrNames.length; i++) {
            playersList.add(new Player(i, arrNames[i], arrLogos.getResourceId(i, -1), arrCodes[i]));
        }
        arrLogos.recycle();

        return playersList;
    }

    // Return list KeyboardShortcut
    public static List<KeyboardShortcut> getDefaultKeysData(Context ctx){
        List<KeyboardShortcut> keysList = new ArrayList<>();

        String[] arr_name = ctx.getResources().getStringArray(R.array.key_names);
        String[] arr_desc = ctx.getResources().getStringArray(R.array.key_desc);
        String[] arr_content = ctx.getResources().getStringArray(R.array.key_content);
        // The date is read once, so every shortcut carries the same timestamp.
        String date = getFormattedDate();

        for (int i = 0; i < arr_name.length; i++) {
            keysList.add(new KeyboardShortcut(arr_name[i], arr_desc[i], arr_content[i], date));
        }

        return keysList;
    }

    // Return key photos
    public static List<Integer> getKeyPhotos(Context ctx){
        List<Integer> keyPhotos = new ArrayList<>();

        TypedArray arr_keys = ctx.getResources().obtainTypedArray(R.array.key_photos);

        int length = arr_keys.length();
        for (int i=0; i<length ; i++){
            keyPhotos.add(arr_keys.getResourceId(i, -1));
        }
        arr_keys.recycle();

        return keyPhotos;
    }

    /**
     * Random position get
     */
    private static int getRandomIndex(Random rnd, int min, int max){
        return rnd.nextInt(max-min)+min;
    }
}
