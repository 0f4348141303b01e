/*
 * Shows the privacy policy in a WebView. It reads a raw HTML resource, puts the English app name
 * and a date in place of placeholder words, and loads the result. The toolbar's up arrow is routed
 * to the back action.
 */
package net.zenremex.talkwithme;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class ChitPolicyActivity extends AppCompatActivity
{
    /**
     * These are the placeholders searched for in the policy text, together with the value that
     * replaces the date placeholder; replaceAll reads each placeholder as a regular expression.
     */
    public static final String CHIT_APP_OLD_DATE = "APP_DATE";
    public static final String CHIT_APP_NEW_DATE = "17.02.2020";
    public static final String CHIT_APP_NAME = "APP_NAME";

    WebView vwAgreementChit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chit_policy);

        vwAgreementChit = findViewById(R.id.wvAgreementChit);
        setSupportActionBar(findViewById(R.id.tbAgreementChit));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chit_policy);

        BufferedReader reader = new BufferedReader
        (
            new InputStreamReader(getApplicationContext().getResources().openRawResource(R.raw.privacy_policy))
        );

        StringBuilder builder = new StringBuilder();
        String str;

        // Lines are joined with no separator between them, and a read error leaves the text that
        // was read so far.
        try { while ((str = reader.readLine()) != null) builder.append(str); }
        catch (Exception ignored) {}
        try { reader.close(); } catch (Exception ignored) {}

        // The app name is always inserted in its English form
        Configuration conf = new Configuration(getApplicationContext().getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        // A copy of the configuration set to the English locale gives a context whose resources
        // resolve to English strings, without changing the activity's own locale.
        Context context = getApplicationContext().createConfigurationContext(conf);
        String name = context.getResources().getString(R.string.app_name);

        String data = builder.toString()
            .replaceAll(CHIT_APP_NAME, name)
            .replaceAll(CHIT_APP_OLD_DATE, CHIT_APP_NEW_DATE);

        // With a null base URL and the text/html type, the WebView renders the string itself as a
        // page.
        vwAgreementChit.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
