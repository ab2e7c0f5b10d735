/*
 * Shows a paged introduction whose pages are picked at start from launch extras and saved
 * preferences. onCreate builds an ordered list of page codes, hands it to PageAdapter behind a
 * ViewPager with a TabLayout indicator, and wires a button that moves forward one page. A
 * page-change listener swaps the button label on the last page. The click handler finishes the
 * screen only when that last-page label is showing and the pager sits on the final index. onResume
 * applies the stored font size as a display scale.
 */
package bible.offline.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bible.offline.BaseActivity;
import bible.offline.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.PageAdapter;

public class IntroActivity extends BaseActivity {

    private ViewPager pager;
    private Button nextButton;
    /**
     * Set from the adapter's count once the pages are built; both listeners compare pager
     * positions against it.
     */
    private int pageCount = 0;
    private List<Integer> items = new ArrayList<>();
    /**
     * Permission results passed in the launch extras; they stay false when no extras arrive, which
     * makes every permission page eligible.
     */
    private boolean perm_coarse, perm_state, perm_overlay, perm_chinese, perm_xiaomi;
    private boolean isChinese = false, isXiaomi = false;
    /**
     * Loaded from preferences; when prefs is null they stay 0, so the location, state and overlay
     * pages are all left out.
     */
    private int find, state, fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.impuri_bitter);

        utils.applyWindowStyle(context, getWindow());

        if (analytics != null)
            analytics.logScreen(this, "Intro");

        Bundle extra = getIntent().getExtras();
        if (extra != null && !extra.isEmpty()) {
            perm_coarse = extra.getBoolean("Perm_Location");
            perm_state = extra.getBoolean("Perm_State");
            perm_overlay = extra.getBoolean("Perm_Overlay");
            perm_chinese = extra.getBoolean("Perm_Chinese");
            perm_xiaomi = extra.getBoolean("Perm_Xiaomi");
            isChinese = extra.getBoolean("Is_Chinese");
            isXiaomi = extra.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            // Defaults come from string resources parsed as integers, so those resources must hold
            // plain digits or parseInt throws.
            find = prefs.getInt("find", Integer.parseInt(getString(R.string.icreepExulti)));
            state = prefs.getInt("state", Integer.parseInt(getString(R.string.khaggedoShaken)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));
        }

        // Codes for PageAdapter: 0 and 6 are always added first and last, so there are at least
        // two pages.
        items.add(0);//first Intro
        if (!perm_coarse && find == 1) {
            items.add(1);//Location
        }
        if (!perm_state && state == 1) {
            items.add(2);//State
        }
        // The overlay page is gated by the same state setting as the state page, not by a setting
        // of its own.
        if (!perm_overlay && state == 1) {
            items.add(3);//Overlay
        }
        if (isChinese && !perm_chinese) {
            items.add(4);//Chinese ROM
        }
        if (isXiaomi && !perm_xiaomi) {
            items.add(5);//Xiaomi devices
        }
        items.add(6);//Outro

        pager = findViewById(R.id.gappeareMighty);
        TabLayout indicator = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // With this behaviour only the visible page's fragment is moved to the resumed state; the
        // others stop at started.
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, items);

        pager.setAdapter(pageAdapter);
        indicator.setupWithViewPager(pager);
        pageCount = pageAdapter.getCount();

        // Button Click
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing is keyed to the button's label, which the page-change callback sets.
                // With 4 pages, pageCount is 4, and a tap on index 3 finishes the screen. The
                // advance below still runs afterwards.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.zresponFearfu))) {
                    if ((pager.getCurrentItem() + 1) == pageCount) {
                        utils.finishScreen(context, "IntroActivity");
                    }
                }
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        // PageChange
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }

            @Override
            public void onPageSelected(int position) {
                // Not called for the first page when the screen opens, so page 0 shows whatever
                // label the layout gives the button.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.zresponFearfu);
                } else {
                    nextButton.setText(R.string.fcouldntIkjc);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 2 gives "1.2f", parsed as 1.2, and 15 gives 1.15.
        String fs = "1." + fontSize + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fs));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
