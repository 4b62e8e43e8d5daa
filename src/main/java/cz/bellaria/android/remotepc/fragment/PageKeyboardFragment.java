/*
 * Hosts a nested tabbed pager with two keyboard pages: a writing page (KeyboardChatFragment) and a
 * shortcut typing page (PageTypingFragment). The floating button is hidden on the writing tab, and
 * on the typing tab its clicks go to that page. onReceive turns keyboard replies that carry a
 * keyCode or keyChar into an unsupported-character notice in whichever page is shown.
 */
package cz.bellaria.android.remotepc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.adapter.PageFragmentAdapter;

import org.json.JSONObject;

public class PageKeyboardFragment extends Fragment {

    private View layout;
    
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    
    private PageFragmentAdapter adapter;

    /**
     * These indices must match the order used in setupViewPager, because onReceive and the FAB
     * cast adapter.getItem(index) by them.
     */
    private static final int TAB_WRITING = 0;
    private static final int TAB_TYPING = 1;

    private KeyboardChatFragment f_writing;
    private PageTypingFragment f_typing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.page_fragment_keyboard, container, false);

        fab = (FloatingActionButton) layout.findViewById(R.id.sub_fab);
        viewPager = (ViewPager) layout.findViewById(R.id.sub_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) layout.findViewById(R.id.sub_tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabTexts();
        setupTabClick();
        onFabClick();
        // Starts on the writing tab, which also hides the FAB.
        setCurrentViewPager(TAB_WRITING);

        return layout;
    }

    private void onFabClick() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = viewPager.getCurrentItem();

                // The writing page has no FAB action, so clicks there do nothing.
                if (currentIndex == TAB_TYPING) {
                    PageTypingFragment fragment = (PageTypingFragment) adapter.getItem(currentIndex);
                    fragment.onFabClick();
                }
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // Child fragment manager, because these pages live inside this fragment rather than in the
        // activity.
        adapter = new PageFragmentAdapter(getChildFragmentManager());

        // Existing child fragments are reused when only the view is rebuilt.
        if (f_writing == null) f_writing = new KeyboardChatFragment();
        if (f_typing == null) f_typing = new PageTypingFragment();

        adapter.addFragment(f_writing, TAB_WRITING, getString(R.string.tab_writing));
        adapter.addFragment(f_typing, TAB_TYPING, getString(R.string.tab_keyboard_shortcuts));

        viewPager.setAdapter(adapter);
    }

    private void setupTabTexts() {
        // Runs after setupWithViewPager has built the tabs, replacing their titles with upper-case
        // text.
        tabLayout.getTabAt(TAB_WRITING).setText(getActivity().getString(R.string.tab_writing).toUpperCase());
        tabLayout.getTabAt(TAB_TYPING).setText(getActivity().getString(R.string.tab_keyboard_shortcuts).toUpperCase());
    }

    private void setupTabClick() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Routes tab taps through setCurrentViewPager so the FAB visibility follows the
                // tab.
                setCurrentViewPager(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setCurrentViewPager(int index) {
        if (index == TAB_WRITING) fab.hide();
        else fab.show();

        viewPager.setCurrentItem(index);
    }

    public void onReceive(JSONObject msg) {
        int currentIndex = viewPager.getCurrentItem();

        // Only "Ke" messages with a key field count; keyCode takes precedence over keyChar.
        if (msg.has("A") && msg.optString("A").equals("Ke") && (msg.has("keyCode") || msg.has("keyChar"))) {
            // A key code is shown with a "#" prefix, e.g. keyCode 65 becomes "#65"; otherwise the
            // key character string is shown.
            String message = getString(R.string.unsupported_character, msg.has("keyCode") ? "#" 
                    + msg.optInt("keyCode") : msg.optString("keyChar"));

            if (currentIndex == TAB_WRITING)
                ((KeyboardChatFragment) adapter.getItem(currentIndex)).putNewMessage(message);
            else ((PageTypingFragment) adapter.getItem(currentIndex)).putNewMessage(message);
        }
    }
}
