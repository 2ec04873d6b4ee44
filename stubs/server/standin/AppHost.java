/*
 * The app's start here, where no Android device or emulator exists: Robolectric stands in for
 * Android. It starts the SOAP stand-in, points the app at it, sends the manifest's launcher intent
 * to MainActivity in application Batham, waits until the splash has signed in, and prints what
 * the dashboard shows. Run it with: mvn -q test -Dtest=AppHost
 */
package standin;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.daltador.batas.Batham;
import com.daltador.batas.Host;
import com.daltador.batas.R;
import com.daltador.batas.dashboard.MainActivity;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.dashboard().get();
        System.out.println("SOAP stand-in: " + System.getProperty("soap.base.url"));
        Batham batham = (Batham) main.getApplication();
        System.out.println("Signed in: " + batham.getLoginStauts() + " as " + batham.getLoggedInUser().getUserName()
                + " (agent " + batham.getLoggedInUser().getAgentID() + ")");
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.imageSlider)).getChildAt(0);
        System.out.println("Slides: " + slides.getAdapter().getCount());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int[] keys = {RuntimeRecharge.TOPUP_STATE, RuntimeRecharge.UTILITY_STATE, RuntimeRecharge.Internet_STATE};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            StringBuilder tiles = new StringBuilder();
            for (RuntimeRecharge operator : RuntimeRecharge.getOperators(keys[i])) {
                tiles.append(" [").append(operator.getTitle().trim()).append(']');
            }
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ":" + tiles);
        }
    }
}
