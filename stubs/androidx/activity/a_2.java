// Stand-in for the obfuscated AndroidX ComponentActivity's activity-result registry bundled with the app.
package androidx.activity;

import androidx.activity.result.e_2;

public class a_2 extends e_2 {
    // The activity that launches requests and receives their results.
    public c i;
}
