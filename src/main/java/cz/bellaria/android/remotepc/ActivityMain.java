/*
 * Hosts the remote-control screen: a pager of six fragments (mouse, keyboard, media, presentation,
 * power, desktop) with matching tabs and a floating action button. The screen is meant to be
 * started through navigate, whose Group extra picks the first tab by id. It binds the Binder's
 * service in onCreate and unbinds it in onDestroy. The tab position is the shared key: the TAB_
 * constants index the adapter slots, the icon array and the switches that route FAB clicks, action
 * clicks, key events, received frames and received JSON to the fragment of the current tab.
 */
package cz.bellaria.android.remotepc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import cz.bellaria.android.remotepc.adapter.PageFragmentAdapter;
import cz.bellaria.android.remotepc.data.Tools;
import cz.bellaria.android.remotepc.fragment.PageDesktopFragment;
import cz.bellaria.android.remotepc.fragment.PageKeyboardFragment;
import cz.bellaria.android.remotepc.fragment.PageMediaFragment;
import cz.bellaria.android.remotepc.fragment.PageMouseFragment;
import cz.bellaria.android.remotepc.fragment.PagePowerFragment;
import cz.bellaria.android.remotepc.fragment.PagePresentationFragment;
import cz.bellaria.android.remotepc.model.Group;
import cz.bellaria.android.remotepc.network.Binder;
import cz.bellaria.android.remotepc.network.BinderCallback;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.utils.SupportUtils;
import cz.bellaria.android.remotepc.widget.NonSwipeableViewPager;

import org.json.JSONObject;

/**
 * The main remote control Activity. It hosts the remote control tabs
 * (mouse, keyboard, media, presentation, power and desktop).
 */
public class ActivityMain extends AppCompatActivity implements BinderCallback {


    /**
     * Stored as the FAB's tag to record which icon it shows, so setCurrentViewPager swaps the
     * drawable only when the icon has to change.
     */
    private static final String TAG_LIST = "list";
    private static final String TAG_IMP_DEVICES = "imp_devices";
    // tabs constants
    public static final int TAB_KEYBOARD = 1;
    /**
     * The TAB_ values are pager positions; they must match the slots used in setupViewPager and
     * the order of imageResId.
     */
    private static final int TAB_MOUSE = 0;
    private static final int TAB_DESKTOP = 5;
    private static final int TAB_MEDIA = 2;
    private static final int TAB_PRESENTATION = 3;
    private static final int TAB_POWER = 4;

    private Vibrator vibe;
    /**
     * Vibration lengths in milliseconds for Vibrator.vibrate; LOW_VIBRATE is used for every action
     * click.
     */
    public final static long HIGH_VIBRATE = 75;
    public final static long LOW_VIBRATE = 20;


    // initialize tab icons
    private static int imageResId[] = {
            R.drawable.ic_tab_mouse,
            R.drawable.ic_tab_keyboard,
            R.drawable.ic_tab_music_note,
            R.drawable.ic_tab_pie_chart,
            R.drawable.ic_tab_power,
            R.drawable.ic_tab_desktop_windows};

    private View parent_view;

    private TabLayout tabLayout;
    private Binder binder;
    private FloatingActionButton fab;
    private NonSwipeableViewPager viewPager;
    private PageFragmentAdapter adapter;

    private Group group;

    /**
     * Used both as the intent extra key for the Group and as the shared-element transition name.
     */
    public static String KEY_GROUP = "cz.bellaria.android.remotepc.GROUP";

    /**
     * Puts the Group in the intent, which onCreate reads back with getSerializable, and animates
     * transitionImage into the pager, which onCreate gives the same transition name.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, Group group) {
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.putExtra(KEY_GROUP, group);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, transitionImage, KEY_GROUP);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        setContentView(R.layout.activity_main);
        // The pager itself serves as the parent for snackbars and as the shared-element target.
        parent_view = findViewById(R.id.viewpager);

        // initialize preference manager
        PreferencesManager.initializeInstance(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so the tabs are built from its pages,
        // and the tabs must exist before setupTabIcons calls getTabAt.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
        setupTabClick();
        onFabClick();

        ViewCompat.setTransitionName(parent_view, KEY_GROUP);

        // group name
        group = (Group) getIntent().getExtras().getSerializable(KEY_GROUP);

        // set remote mode and view pager item
        setCurrentViewPager(group.getId());

        // acquire a wake lock so that the device will stay on
        Tools.systemWakeLock(this);

        // set system bar color in android version 5.0 and higher
        Tools.systemBarLolipop(this);

        // vibrate
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // initialize Binder
        binder = new Binder(this, viewPager);

        // Bind the service
        binder.doBindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbind the service
        binder.doUnbindService();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The presentation fragment gets the key event first; if it returns true the event is
        // consumed, otherwise normal dispatch runs.
        int currentTab = viewPager.getCurrentItem();

        // let the Presentation tab handle key events first
        if (currentTab == TAB_PRESENTATION) {

            PagePresentationFragment fragment = (PagePresentationFragment) adapter.getItem(currentTab);

            if(fragment.dispatchKeyEvent(event)) {
                return true;
            }
        }
           return super.dispatchKeyEvent(event);
    }

    private void onFabClick() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes by the pager's current item. The media, presentation and power fragments
                // handle the click themselves; no case handles the desktop tab.
                int index = viewPager.getCurrentItem();
                switch (index) {
                    case TAB_KEYBOARD:
                        Snackbar.make(parent_view, "New Keyboard Clicked", Snackbar.LENGTH_SHORT).show();
                        break;
                    case TAB_MOUSE:
                        Snackbar.make(parent_view, "Add Mouse Clicked", Snackbar.LENGTH_SHORT).show();
                        break;
                    case TAB_MEDIA:
                        PageMediaFragment fragmentMedia = (PageMediaFragment)adapter.getItem(index);
                        fragmentMedia.onFabClick();
                        break;
                    case TAB_PRESENTATION:
                        PagePresentationFragment fragmentPresentation = (PagePresentationFragment)adapter.getItem(index);
                        fragmentPresentation.onFabClick();
                        break;
                    case TAB_POWER:
                        PagePowerFragment fragmentPower = (PagePowerFragment)adapter.getItem(index);
                        fragmentPower.onFabClick();
                        break;
                }
            }
        });
    }

    private void setupViewPager(NonSwipeableViewPager viewPager) {
         adapter = new PageFragmentAdapter(getSupportFragmentManager());

        // Each of the six slots is filled only when the adapter has no fragment there yet.
        if(adapter.getItem(TAB_MOUSE) == null)
            adapter.addFragment(new PageMouseFragment(), TAB_MOUSE, getString(R.string.tab_mouse));

        if(adapter.getItem(TAB_KEYBOARD) == null)
            adapter.addFragment(new PageKeyboardFragment(), TAB_KEYBOARD, getString(R.string.tab_keyboard));

        if(adapter.getItem(TAB_MEDIA) == null)
            adapter.addFragment(new PageMediaFragment(), TAB_MEDIA, getString(R.string.tab_media));

        if(adapter.getItem(TAB_PRESENTATION) == null)
            adapter.addFragment(new PagePresentationFragment(), TAB_PRESENTATION, getString(R.string.tab_presentation));

        if(adapter.getItem(TAB_POWER) == null)
            adapter.addFragment(new PagePowerFragment(), TAB_POWER, getString(R.string.tab_power));

        if(adapter.getItem(TAB_DESKTOP) == null)
            adapter.addFragment(new PageDesktopFragment(), TAB_DESKTOP, getString(R.string.tab_desktop));


        // Set only after all six slots are filled, so the pager and the tabs see all six pages.
        viewPager.setAdapter(adapter);

        viewPager.addToForbiddenList(TAB_MOUSE);
        viewPager.addToForbiddenList(TAB_DESKTOP);
    }

    private void setupTabIcons() {
        // Expects exactly six tabs in TAB_ order; with fewer tabs getTabAt returns null.
        tabLayout.getTabAt(0).setIcon(imageResId[0]);
        tabLayout.getTabAt(1).setIcon(imageResId[1]);
        tabLayout.getTabAt(2).setIcon(imageResId[2]);
        tabLayout.getTabAt(3).setIcon(imageResId[3]);
        tabLayout.getTabAt(4).setIcon(imageResId[4]);
        tabLayout.getTabAt(5).setIcon(imageResId[5]);
    }

    private void setupTabClick() {

        // Only a selection acts. Reselecting the current tab does not run setCurrentViewPager
        // again.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                setCurrentViewPager(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /** Set Current View Pager (on created and when you click on tab)
     * Hides the FAB for the mouse, keyboard and desktop tabs and
     * shows it with a matching icon for the other tabs.
     * @param position position of the tab to show
     */
    public void setCurrentViewPager(int position) {
        // Remote control mode
        boolean activateFAB;
        // Positions 0, 1 and 5 hide the FAB; 2, 3 and 4 show it. For example, 4 gives the power
        // icon, and 3 falls through to the list-icon branch.
        if((position >= TAB_MOUSE && position <= TAB_KEYBOARD) || position == TAB_DESKTOP) activateFAB = false;
        else activateFAB = true;

        if(activateFAB) {
            // Showing TAG to check current status of icon
            if (position == TAB_POWER) {
                // Sets the devices icon when there is no tag yet or the tag is a different one; if
                // the tag already matches, the drawable is left as it is.
                if(fab.getTag() == null || !fab.getTag().equals(TAG_IMP_DEVICES)) {
                    Drawable drawFabList = SupportUtils.getDrawable(this, R.drawable.ic_important_devices);
                    fab.setImageDrawable(drawFabList);
                    fab.setTag(TAG_IMP_DEVICES);
                }
            }
            else {
                // Requires a non-null tag. Opening on media leaves the layout's own icon, since
                // the tag is still null; after a visit to power, going back to media finds tag
                // imp_devices and sets the list icon.
                if (fab.getTag() != null && !fab.getTag().equals(TAG_LIST)) {
                    Drawable drawFabList = SupportUtils.getDrawable(this, R.drawable.ic_list);
                    fab.setImageDrawable(drawFabList);
                    fab.setTag(TAG_LIST);
                }
            }

            fab.show();
        }
        else fab.hide();

        // Called from onTabSelected too, where the pager is moved to the tab the user picked.
        viewPager.setCurrentItem(position);
    }

    /**
     * Forwards a click on an action view to the fragment of the selected tab.
     */
    public void actionClick(View view) {
        // Routes by the tab layout's selected position, not by the pager item. Keyboard and
        // desktop take no action, but the vibration below still runs.
        int position = tabLayout.getSelectedTabPosition();
        switch (position) {
            case TAB_KEYBOARD:
                break;
            case TAB_MOUSE:
                PageMouseFragment fragmentMouse = (PageMouseFragment)adapter.getItem(TAB_MOUSE);
                fragmentMouse.actionClick(view);
                break;
            case TAB_DESKTOP:
                break;
            case TAB_MEDIA:
                PageMediaFragment fragmentMedia = (PageMediaFragment)adapter.getItem(TAB_MEDIA);
                fragmentMedia.actionClick(view);
                break;
            case TAB_PRESENTATION:
                PagePresentationFragment fragmentPresentation = (PagePresentationFragment)adapter.getItem(TAB_PRESENTATION);
                fragmentPresentation.actionClick(view);
                break;
            case TAB_POWER:
                PagePowerFragment fragmentPower = (PagePowerFragment)adapter.getItem(TAB_POWER);
                fragmentPower.actionClick(view);
                break;
        }

        // Vibrates for 20 ms after routing, only when vibration is enabled in the preferences.
        if(PreferencesManager.getInstance().isVibrateEnabled()) {
            vibe.vibrate(LOW_VIBRATE);
        }
    }

    /**
     * Frames reach the desktop fragment only while the desktop tab is selected; otherwise they are
     * dropped.
     */
    public void onReceiveFrame(int arr[]) {
        int index = tabLayout.getSelectedTabPosition();
        switch (index) {
            case TAB_DESKTOP:
                PageDesktopFragment fragment = (PageDesktopFragment)adapter.getItem(TAB_DESKTOP);
                fragment.onReceiveFrame(arr);
                break;
        }
    }

    @Override
    public void onReceive(JSONObject object) {

        // JSON is passed only to the keyboard fragment, and only while its tab is selected; it is
        // dropped on every other tab.
        int index = tabLayout.getSelectedTabPosition();
        switch (index) {
            case TAB_KEYBOARD:
                PageKeyboardFragment fragment = (PageKeyboardFragment) adapter.getItem(index);
                fragment.onReceive(object);
        }
    }

    /**
     * Returns the Binder created in onCreate, or null before onCreate has run.
     */
    public Binder getBinder() {
        return binder;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
