/*
 * Opens MainActivity through Robolectric's full start-up. It checks that the content view holds a
 * React root for the JavaScript component wowtruckdriver without Fabric. It also checks that both
 * native modules are registered under their JavaScript names and classes.
 */
package in.prilerex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void openingTheAppShowsTheMainComponentWithBothModules() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    ViewGroup content = activity.findViewById(android.R.id.content);
    // The React root must be the first child of android.R.id.content; the cast fails if another
    // view is there.
    ReactRootView rootView = (ReactRootView) content.getChildAt(0);
    assertEquals("wowtruckdriver", rootView.getJSModuleName());
    assertFalse(rootView.isFabric());

    assertTrue(TestSupport.module(activity, "AccountPickerModule") instanceof AccountPickerModule);
    assertTrue(TestSupport.module(activity, "ActivityStartAndStop") instanceof ServiceStartStopModule);
  }
}
