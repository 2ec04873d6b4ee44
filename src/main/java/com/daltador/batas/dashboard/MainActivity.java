/*
 * Hosts the main dashboard: a toolbar with a navigation drawer, three tabs that each show a
 * BasicFragment for one operator category, and an image slider fed by SliderAdapter. onCreate
 * wires the drawer toggle, pager and tabs, routes drawer menu items to information screens, and
 * shows a splash dialog when the user is not logged in. The login flag is the shared state: it
 * lives on the Batham application object, is read in onCreate and is cleared in onBackPressed on
 * exit.
 */
package com.daltador.batas.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.daltador.batas.Batham;
import com.daltador.batas.R;
import com.daltador.batas.authenticate.SplashScreenDialogFragment;
import com.daltador.batas.report.ReportActivity;
import com.daltador.batas.single_activity.ContactUsActivity;
import com.daltador.batas.single_activity.PrivacyPolicy;
import com.daltador.batas.single_activity.TermsActivity;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.smarteist.autoimageslider.SliderView;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private ViewPagerAdapter mAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Timestamps in milliseconds for the double-press exit; lastTime starts at 0, so the first
     * press always lands in the toast branch.
     */
    private long currentTime = 0, lastTime = 0;
    private Batham batham;
    /**
     * Set only when this activity creates the dialog; it stays null when a restored dialog already
     * exists.
     */
    private DialogFragment splashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setting the status bar colour needs API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(ActivityCompat.getColor(this,R.color.PrimaryDarkColor));
        }
        Toolbar appBar = findViewById(R.id.main_toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        NavigationView navigationView = findViewById(R.id.navigationDrawer);
        // Hidden from the drawer at start; the listener below still has a case for it.
        navigationView.getMenu().findItem(R.id.report).setVisible(false);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle draws the drawer icon in the toolbar; syncState here and again in
        // onPostCreate matches that icon to the drawer's open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, appBar, R.string.open, R.string.close);
        drawerToggle.syncState();
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Builds the tabs from the adapter's page titles, so tabs 0 to 2 exist only after this
        // call, and the icons below can then be set on them.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_topup);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_bills);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_internet);

        // Closes the drawer before any navigation; returning true marks the item as handled, while
        // unknown ids return false.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            switch (menuItem.getItemId()) {
                case R.id.report:
                    startActivity(new Intent(this, ReportActivity.class));
                    return true;
                case R.id.contactUs:
                    startActivity(new Intent(this, ContactUsActivity.class));
                    return true;
                case R.id.privacyPolicy:
                    startActivity(new Intent(this, PrivacyPolicy.class));
                    return true;
                case R.id.terms:
                    startActivity(new Intent(this, TermsActivity.class));
                    return true;
                default:
            }
            return false;
        });
        // Requires the application object to be a Batham; the login flag read below lives there
        // and outlives this activity.
        batham = (Batham) getApplication();
        // Pressing back twice to exit resets this flag, so the next launch shows the splash dialog
        // again.
        // A splash dialog restored with a recreated screen is already showing.
        if (!batham.getLoginStauts() && getSupportFragmentManager().findFragmentByTag("dialog") == null) {
            splashFragment = SplashScreenDialogFragment.newInstance();
            splashFragment.show(getSupportFragmentManager(), "dialog");
        }


        SliderView sliderView = findViewById(R.id.imageSlider);

        // The slider's pages come entirely from SliderAdapter's fixed image list.
        SliderAdapter sliderAdapter = new SliderAdapter(MainActivity.this);
        sliderView.setSliderAdapter(sliderAdapter);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle updates its icon for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    // A second back press within two seconds clears the login status and exits
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press without touching the exit timer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            currentTime = System.currentTimeMillis();
            // Example: a first press at t=10000 with lastTime 0 passes 2000 <= 10000, so it shows
            // the toast and stores 10000; a second press at 11500 fails 12000 <= 11500 and exits,
            // while a press at 12000 or later starts the cycle again.
            if (lastTime + 2000 <= currentTime) {
                lastTime = currentTime;
                Toast.makeText(this, "Press again to Exit!", Toast.LENGTH_SHORT).show();
            } else {
                batham.setLoginStauts(false);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Supplies the three tab pages; FragmentPagerAdapter keeps created fragments in the manager,
     * so getItem runs only for a page that has no fragment yet.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {


        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Position maps to the category key passed to BasicFragment; this order must match the
            // titles in getPageTitle and the icons set in onCreate.
            switch (position) {
                case 0:
                    return BasicFragment.newInstance(RuntimeRecharge.TOPUP_STATE);
                case 1:
                    return BasicFragment.newInstance(RuntimeRecharge.UTILITY_STATE);
                case 2:
                    return BasicFragment.newInstance(RuntimeRecharge.Internet_STATE);
                default:
                    return null;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Top Up";
                case 1:
                    return "Utility";
                case 2:
                    return "Internet";
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle and with the three tab
            // icons set in onCreate.
            return 3;
        }
    }
}
