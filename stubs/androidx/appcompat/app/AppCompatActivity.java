/*
 * Stand-in for androidx.appcompat's AppCompatActivity, not the library itself. The real AAR needs
 * its own resources and the R classes of the libraries it brings, which this Maven build with
 * Debian's aapt can't make. MainActivity uses only what android.app.Activity offers.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly with an empty body, unlike the library's class, which extends
 * FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
