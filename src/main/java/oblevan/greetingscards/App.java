package oblevan.greetingscards;

import android.app.Application;

public class App extends Application {
    // Name of the preferences file that holds "PREMIUM".
    public static String MyPref = "MyPref";
}
