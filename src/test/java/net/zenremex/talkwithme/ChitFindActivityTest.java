/*
 * Tests the search screen: the package's launch intent must resolve to it, and a search must
 * reject or save the trimmed name and open the chat after a delay. Leaving in the middle of a
 * search must start nothing, and the policy link must open a screen that renders HTML with its
 * placeholder tokens filled in. Activities are built through Robolectric, delayed tasks are fired
 * by advancing the main looper by hand, and started activities are read from the shadow's queue.
 */
package net.zenremex.talkwithme;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChitFindActivityTest
{
    @Test
    public void launchIntentOpensSearchScreen() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("net.zenremex.talkwithme");
        // The launcher class is loaded by name from the intent, so the test follows whatever the
        // manifest declares as the entry activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof ChitFindActivity);
        assertTrue(activity.findViewById(R.id.btnChitSearch).isShown());
    }

    @Test
    public void searchSavesValidNameAndOpensChat()
    {
        ChitFindActivity find = Robolectric.buildActivity(ChitFindActivity.class).setup().get();

        // Trimmed, this input is one character, and it is expected to fail with a field error,
        // store nothing and leave the button enabled.
        find.etChitName.setText(" a   ");
        find.btnChitSearch.performClick();
        assertEquals(find.getString(R.string.chit_invalid_name), find.etChitName.getError().toString());
        assertFalse(find.prefs.contains(ChitFindActivity.CHIT_NAME));
        assertTrue(find.btnChitSearch.isEnabled());

        find.etChitName.setText(" Bob ");
        find.btnChitSearch.performClick();
        // The stored name is trimmed. While searching, the field and the button are disabled, the
        // finding text is shown, and no activity starts until the delay runs out.
        assertEquals("Bob", find.prefs.getString(ChitFindActivity.CHIT_NAME, null));
        assertFalse(find.etChitName.isEnabled() || find.btnChitSearch.isEnabled());
        assertEquals(find.getString(R.string.chit_finding), find.tvChitCenter.getText().toString());
        assertNull(shadowOf(find).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(ChitChatActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertTrue(find.isFinishing());

        // A new instance fills the field from the saved preference.
        ChitFindActivity again = Robolectric.buildActivity(ChitFindActivity.class).setup().get();
        assertEquals("Bob", again.etChitName.getText().toString());
    }

    @Test
    public void backDuringSearchOpensNoChat()
    {
        ActivityController<ChitFindActivity> controller = Robolectric.buildActivity(ChitFindActivity.class).setup();
        ChitFindActivity find = controller.get();
        find.etChitName.setText("Bob");
        find.btnChitSearch.performClick();

        find.onBackPressed();
        // The activity is torn down before the clock moves, which checks that the pending chat
        // start does not fire after the back press.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void policyShowsFilledInHtmlAndHomeGoesBack()
    {
        ChitFindActivity find = Robolectric.buildActivity(ChitFindActivity.class).setup().get();
        find.tvChitPolicy.performClick();
        Intent intent = shadowOf(find).getNextStartedActivity();
        assertEquals(ChitPolicyActivity.class.getName(), intent.getComponent().getClassName());

        ChitPolicyActivity policy = Robolectric.buildActivity(ChitPolicyActivity.class, intent).setup().get();
        // The shadow returns the HTML string handed to the WebView, so the substitution can be
        // checked without rendering.
        String html = shadowOf(policy.vwAgreementChit).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Talk With Me") && html.contains("17.02.2020"));
        assertFalse(html.contains("APP_NAME") || html.contains("APP_DATE"));
        assertTrue(policy.vwAgreementChit.isShown());

        // Selecting the home item must be reported as handled and must finish the policy screen.
        assertTrue(policy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(policy.isFinishing());
    }
}
