/*
 * Runs a simulated chat with a randomly named talker. On creation it picks a name, a greeting, a
 * middle line, a last line and a leave threshold; each send then shows the user's text and may
 * schedule a delayed talker reply. Replies come in a fixed order, greeting then middle then last,
 * and at most three arrive, while isTyping keeps a second reply from being scheduled as long as
 * one is pending. Once the threshold is reached a system notice says the talker left, and later
 * sends are dropped. All delayed work is posted to the main thread, so the counters and flags are
 * only touched there.
 */
package net.zenremex.talkwithme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import static net.zenremex.talkwithme.ChitRandomizer.getRandomNumber;

public class ChitChatActivity extends AppCompatActivity
{
    /**
     * Selects which bubble layout addMsgToLinearLayout inflates.
     */
    public enum ChitMessagesTypes { ChitIncoming, ChitOutgoing, ChitSystem }

    ImageView ivSendChit;
    TextView tvNameChit;
    EditText etMessageChit;
    LinearLayout llMessagesChit;

    String nameChit;
    String greetingChit;
    String interChit;
    String lastChit;

    boolean isTyping;
    boolean isBackPressed;

    /**
     * Send count at which the talker leaves, drawn once per activity from 10 to 20 inclusive.
     */
    int talkerGoAwayThresholdChit;
    int numOfMessagesSentChit;
    int numOfAnswersReceivedChit;

    ScrollView scrollChit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chit_chat);
        initChit();
    }

    private void initChit()
    {
        numOfMessagesSentChit = 0;
        numOfAnswersReceivedChit = 0;
        talkerGoAwayThresholdChit = getRandomNumber(10, 20);
        isTyping = false;

        String[] chitNamesArray = getResources().getStringArray(R.array.chit_names);
        nameChit = chitNamesArray[getRandomNumber(0, chitNamesArray.length - 1)];

        String[] chitGreetingsArray = getResources().getStringArray(R.array.chit_greetings);
        greetingChit = chitGreetingsArray[getRandomNumber(0, chitGreetingsArray.length - 1)];

        String[] chitInterMessagesArray = getResources().getStringArray(R.array.chit_inter_messages);
        interChit = chitInterMessagesArray[getRandomNumber(0, chitInterMessagesArray.length - 1)];

        String[] chitLastMessagesArray = getResources().getStringArray(R.array.chit_last_messages);
        lastChit = chitLastMessagesArray[getRandomNumber(0, chitLastMessagesArray.length - 1)];

        ivSendChit = findViewById(R.id.ivChitSendMessage);
        tvNameChit = findViewById(R.id.tvChitChatName);
        etMessageChit = findViewById(R.id.etChitInput);
        llMessagesChit = findViewById(R.id.llChitChatMess);
        scrollChit = findViewById(R.id.svChit);

        tvNameChit.setText(nameChit);
        ivSendChit.setOnClickListener(v -> addUserMessage());
    }

    private void addUserMessage()
    {
        String msg = etMessageChit.getText().toString().trim();

        if (msg.isEmpty()) return;

        // The input is cleared even when the message is then dropped. For example, with a
        // threshold of 12, sends 1 to 11 are shown and may be answered, the 12th only triggers the
        // leave notice, and the 13th onward is ignored.
        numOfMessagesSentChit++;

        etMessageChit.setText("");

        if (numOfMessagesSentChit > talkerGoAwayThresholdChit) return;

        if (numOfMessagesSentChit == talkerGoAwayThresholdChit)
        {
            // The talker only leaves once it has finished typing its current answer
            if (isTyping)
            {
                // Undoing the count lets a later send reach the threshold again once the pending
                // reply has arrived.
                numOfMessagesSentChit--;
                return;
            }

            // On the leaving send the user's own text is not shown; only the system notice
            // appears, after 1 to 2 seconds.
            new Handler().postDelayed
            (
                () -> addMsgToLinearLayout(getString(R.string.chit_leave, nameChit), ChitMessagesTypes.ChitSystem),
                getRandomNumber(1000, 2000)
            );
        }
        else
        {
            addMsgToLinearLayout(msg, ChitMessagesTypes.ChitOutgoing);
            addTalkerMessage();
        }
    }

    private void addTalkerMessage()
    {
        switch (numOfAnswersReceivedChit)
        {
            // After three answers the talker stays silent for the rest of the chat.
            case 3: return;
        }

        // Nothing is queued, so a send made while a reply is pending gets no reply of its own.
        if (isTyping) return;

        isTyping = true;
        // An answer count of 0 gives the greeting, 1 gives the middle line, and 2 gives the last
        // line.
        String talkerMessage = numOfAnswersReceivedChit == 0 ? greetingChit
            : (numOfAnswersReceivedChit == 1 ? interChit : lastChit);

        // The typing label's delay of 1.5 to 3 s always ends before the reply's delay of 5 to 10
        // s, so the label shows first and is then replaced by the name.
        new Handler().postDelayed
        (
            () -> tvNameChit.setText(getString(R.string.chit_typing, nameChit)),
            getRandomNumber(1500, 3000)
        );

        new Handler().postDelayed
        (
            () ->
            {
                tvNameChit.setText(nameChit);
                addMsgToLinearLayout(talkerMessage, ChitMessagesTypes.ChitIncoming);
                // Counted only on delivery, so the next call's choice of message and its
                // three-answer check see the updated count.
                numOfAnswersReceivedChit++;
                isTyping = false;
            },
            getRandomNumber(5000, 10000)
        );
    }

    private void addMsgToLinearLayout(String msg, ChitMessagesTypes msgType)
    {
        View  view = View.inflate
        (
            getApplicationContext(),
            msgType == ChitMessagesTypes.ChitOutgoing ? R.layout.chit_chat_mes_user :
                (msgType == ChitMessagesTypes.ChitIncoming ?
                    R.layout.chit_chat_mes_talker : R.layout.chit_chat_mes_system),
            null
        );

        ((TextView) view.findViewById(R.id.tvChitChatMessage)).setText(msg);
        view.setId(View.generateViewId());

        llMessagesChit.addView(view);

        // Posting defers the scroll until after the new child is laid out, so the scroll to the
        // bottom includes it.
        scrollChit.post(() -> scrollChit.fullScroll(View.FOCUS_DOWN));
    }

    @Override
    public void onBackPressed()
    {
        // A second back press within 2 seconds of the first returns to the search screen and
        // closes the chat; the first press only shows a hint and arms the flag.
        if (isBackPressed)
        {
            startActivity(new Intent(this, ChitFindActivity.class));
            finish();
            return;
        }

        isBackPressed = true;
        Toast.makeText(this, getString(R.string.chit_leave_me), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(() -> isBackPressed = false, 2000);
    }
}
