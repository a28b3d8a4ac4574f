/*
 * Base class for the screens shown here; it adds nothing to AppCompatActivity.
 */
package oblevan.greetingscards;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
