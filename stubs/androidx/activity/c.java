// Stand-in for the obfuscated AndroidX ComponentActivity bundled with the app.
package androidx.activity;

import android.app.Activity;

public class c extends Activity {
}
