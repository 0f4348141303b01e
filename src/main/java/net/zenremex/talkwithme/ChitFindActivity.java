/*
 * Collects the user's name and stores it in the default shared preferences. After a random wait of
 * 3 to 10 seconds, shown as a search, it opens the chat and closes itself. The saved name is put
 * back into the field each time the screen is created, and the policy text opens the privacy
 * policy screen.
 */
package net.zenremex.talkwithme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import static net.zenremex.talkwithme.ChitRandomizer.getRandomNumber;

public class ChitFindActivity extends AppCompatActivity
{
    public static final String CHIT_NAME = "chitname";

    Button btnChitSearch;
    EditText etChitName;
    TextView tvChitPolicy;
    TextView tvChitCenter;

    SharedPreferences prefs;
    /**
     * Kept as a field so that onDestroy can cancel the pending chat start that findChit posts.
     */
    Handler handlerChit = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chit_find);

        btnChitSearch = findViewById(R.id.btnChitSearch);
        etChitName = findViewById(R.id.etChitName);
        tvChitPolicy = findViewById(R.id.tvChitPolicy);
        tvChitCenter = findViewById(R.id.tvChitName);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        etChitName.setText(prefs.getString(CHIT_NAME, ""));

        btnChitSearch.setOnClickListener(v -> findChit());
        tvChitPolicy.setOnClickListener(v -> startActivity(new Intent(this, ChitPolicyActivity.class)));
    }

    private void findChit()
    {
        String name = etChitName.getText().toString().trim();

        // A trimmed name shorter than two characters, including empty input, only shows an error
        // and starts nothing.
        if (name.length() < 2) etChitName.setError(getString(R.string.chit_invalid_name));
        else
        {
            prefs.edit().putString(CHIT_NAME, name).apply();
            // Disabling the field and the button stops a second tap from posting another chat
            // start.
            etChitName.setEnabled(false);
            btnChitSearch.setEnabled(false);
            tvChitCenter.setText(R.string.chit_finding);

            handlerChit.postDelayed
            (
                () ->
                {
                    startActivity(new Intent(this, ChitChatActivity.class));
                    finish();
                },
                getRandomNumber(3000, 10000)
            );
        }
    }

    @Override
    protected void onDestroy()
    {
        // Leaving the screen cancels a pending start, so the chat doesn't open after the user left.
        handlerChit.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
