/*
 * Screen that displays the text carried in the intent's "description" extra, which the holiday
 * notification's content intent supplies.
 */
package oblevan.greetingscards;

import android.os.Bundle;
import android.widget.TextView;

// Opened from a holiday notification: shows the holiday's description.
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
    }
}
