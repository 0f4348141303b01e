/*
 * Drives the chat screen under Robolectric by typing into the message field and clicking send,
 * then moving the main looper's clock forward so that delayed replies and status changes run. Each
 * test gets a fresh activity from openChat. The helpers read messages back by their child index in
 * the message list and check each one's text and horizontal gravity. Gravity tells the user's own
 * messages (END), the talker's replies (START) and notices (CENTER_HORIZONTAL) apart. The file
 * also covers the double back-press exit and the bounds of the random number helper.
 */
package net.zenremex.talkwithme;

import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChitChatActivityTest
{
    ChitChatActivity chat;

    @Before
    public void openChat()
    {
        chat = Robolectric.buildActivity(ChitChatActivity.class).setup().get();
    }

    private void send(String msg)
    {
        chat.etMessageChit.setText(msg);
        chat.ivSendChit.performClick();
    }

    private void idle(int seconds)
    {
        // idleFor runs every posted task whose delay falls within the given span, so each timing
        // assertion below depends on the activity's delays fitting inside these windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private TextView message(int index)
    {
        return (TextView) chat.llMessagesChit.getChildAt(index);
    }

    private void assertMessage(String text, int side, int index)
    {
        assertEquals(text, message(index).getText().toString());
        // Masking with the relative horizontal mask drops the vertical bits, so a view set to
        // START plus a vertical gravity still compares equal to START.
        assertEquals(side, message(index).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void conversationRunsToLeaveNotice()
    {
        String name = chat.tvNameChit.getText().toString();
        assertTrue(Arrays.asList(chat.getResources().getStringArray(R.array.chit_names)).contains(name));

        // Text made only of spaces must add no view and must leave the sent counter at zero.
        send("   ");
        assertEquals(0, chat.llMessagesChit.getChildCount());
        assertEquals(0, chat.numOfMessagesSentChit);

        send("Hi");
        assertMessage("Hi", Gravity.END, 0);
        idle(3);
        // Three seconds after a send, the name label shows the typing notice built from the
        // talker's name instead of the bare name.
        assertEquals(chat.getString(R.string.chit_typing, name), chat.tvNameChit.getText().toString());

        // Sent while the talker types: shown, unanswered, and the threshold message is held back.
        while (chat.numOfMessagesSentChit < chat.talkerGoAwayThresholdChit - 1) send("More");
        // Here shown is one below the threshold, and the next send reaches it; that message is
        // expected to add no view while the talker is typing.
        int shown = chat.numOfMessagesSentChit;
        send("Bye");
        assertEquals(shown, chat.llMessagesChit.getChildCount());

        idle(7);
        assertEquals(name, chat.tvNameChit.getText().toString());
        assertTrue(Arrays.asList(chat.getResources().getStringArray(R.array.chit_greetings)).contains(chat.greetingChit));
        // The greeting lands right after the user's visible messages, so its index equals shown.
        assertMessage(chat.greetingChit, Gravity.START, shown);

        send("Bye");
        // The count stays at shown plus one, the earlier messages and the greeting, so this send
        // adds no view at once.
        assertEquals(shown + 1, chat.llMessagesChit.getChildCount());
        idle(2);
        // Two seconds later a centred leave notice naming the talker fills the next slot.
        assertMessage(chat.getString(R.string.chit_leave, name), Gravity.CENTER_HORIZONTAL, shown + 1);

        send("Hello?");
        idle(10);
        // After the leave notice, a further send adds nothing even after ten seconds, yet the
        // input field is still cleared.
        assertEquals(shown + 2, chat.llMessagesChit.getChildCount());
        assertEquals("", chat.etMessageChit.getText().toString());
    }

    @Test
    public void talkerAnswersThreeTimesThenStaysSilent()
    {
        for (int i = 0; i < 5; i++)
        {
            send("Hi");
            idle(10);
        }

        // Five send-and-wait rounds give eight views: replies sit at 1, 3 and 5, between the first
        // three sends, and the last two sends at 6 and 7 get no answer.
        assertEquals(8, chat.llMessagesChit.getChildCount());
        assertMessage(chat.greetingChit, Gravity.START, 1);
        assertMessage(chat.interChit, Gravity.START, 3);
        assertMessage(chat.lastChit, Gravity.START, 5);
    }

    @Test
    public void secondBackPressWithinTwoSecondsLeaves()
    {
        // The first press only shows the leave toast.
        chat.onBackPressed();
        assertEquals(chat.getString(R.string.chit_leave_me), ShadowToast.getTextOfLatestToast());
        // Three seconds is longer than the two-second window, so this press shows a second toast
        // and does not finish.
        idle(3);
        chat.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(chat.isFinishing());

        // This press comes one second after the previous one, inside the window, so it starts the
        // search screen and finishes without a third toast.
        idle(1);
        chat.onBackPressed();
        assertEquals(ChitFindActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void randomNumberReachesBothBoundsAndNothingOutside()
    {
        Set<Integer> seen = new HashSet<>();
        // A thousand draws over three values make it very unlikely that an inclusive end is missed
        // by chance, and comparing the whole set also rejects any value outside 10 to 12.
        for (int i = 0; i < 1000; i++) seen.add(ChitRandomizer.getRandomNumber(10, 12));
        assertEquals(new HashSet<>(Arrays.asList(10, 11, 12)), seen);
    }
}
