/*
 * Robolectric tests that start MainActivity through Host, which waits for the splash sign-in
 * against the SOAP service it runs. They check the dashboard's slider, tabs and operator tiles, a
 * refused sign-in, the double-back exit and the drawer's three text screens. A test that changes a
 * service record restores it in a finally block, so later tests see the original value.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltador.batas.dashboard.BasicFragment;
import com.daltador.batas.dashboard.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


/** Start and sign-in, and the drawer's screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void startSignsInAndShowsTheDashboard() throws Exception {
        MainActivity main = Host.dashboard().get();
        Batham batham = (Batham) main.getApplication();
        assertEquals("AG1001", batham.getLoggedInUser().getAgentID());
        assertNotNull(main.getSupportActionBar());

        // The slider view wraps its pager as child 0, so the slide count is read from that child's
        // adapter.
        ViewPager slides = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(12, slides.getAdapter().getCount());

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Top Up", "Utility", "Internet"};
        ViewPager pages = main.findViewById(R.id.viewPager);
        Map<Integer, Integer> tiles = new java.util.HashMap<>();
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
            pages.setCurrentItem(i);
            // A condition that is true at once still idles the main looper for 20 ms, which lets
            // the pager create the selected page's fragment.
            Host.waitUntil("tab " + i, () -> true);
            for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
                if (page instanceof BasicFragment) {
                    RecyclerView grid = (RecyclerView) page.getView();
                    // Tiles are keyed by the fragment's KEY_STATE argument, not by tab index, so
                    // tab 0 lands under key 2; the page's root view is the tile grid itself.
                    tiles.put(page.getArguments().getInt(BasicFragment.KEY_STATE), grid.getAdapter().getItemCount());
                }
            }
        }
        // Top Up (2) has six operators, Utility (1) four and Internet (3) five.
        assertEquals(Integer.valueOf(6), tiles.get(2));
        assertEquals(Integer.valueOf(4), tiles.get(1));
        assertEquals(Integer.valueOf(5), tiles.get(3));
    }

    @Test
    public void refusedSignInShowsErrorAndKeepsTheSplash() throws Exception {
        // With the agent pin set to 0000 the service refuses the sign-in; put returns the old pin,
        // which the finally block puts back.
        Map<String, String> agent = Host.record("agent");
        String pin = agent.put("pin", "0000");
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Waiting on the AppCompat alert type skips the loading dialog, which is a
            // ProgressDialog.
            Host.waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertFalse(((Batham) controller.get().getApplication()).getLoginStauts());
            // The fragment tagged dialog is still attached, which shows the splash stayed up after
            // the refusal.
            assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        } finally {
            agent.put("pin", pin);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = Host.dashboard().get();
        // The first press only shows a toast; the second comes with no clock advance, so it falls
        // inside the two-second window, finishes the activity and clears the login flag.
        main.onBackPressed();
        assertEquals("Press again to Exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(((Batham) main.getApplication()).getLoginStauts());
    }

    @Test
    public void drawerOpensContactPrivacyAndTerms() throws Exception {
        MainActivity main = Host.dashboard().get();
        NavigationView drawer = main.findViewById(R.id.navigationDrawer);
        // The report entry is hidden, while each of the three tested entries starts a screen.
        assertFalse(drawer.getMenu().findItem(R.id.report).isVisible());
        int[] items = {R.id.contactUs, R.id.privacyPolicy, R.id.terms};
        int[] texts = {R.string.contact_us_text, R.string.privacy_policy_text, R.string.terms_text};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Robolectric records the started intent instead of launching it, so the test builds
            // the screen itself from the intent's class name.
            Intent started = shadowOf(main).getNextStartedActivity();
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(AppCompatActivity.class), started).setup().get();
            assertEquals(main.getString(texts[i]), ((TextView) screen.findViewById(R.id.screenText)).getText().toString());
            assertNotNull(screen.getSupportActionBar().getTitle());
        }
    }
}
