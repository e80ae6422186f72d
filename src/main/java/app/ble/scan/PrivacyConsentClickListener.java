/*
 * Records the user's answer to the privacy policy under hasAgreed in the MyAppPrefs preferences.
 * Kind 0 stores agreement; any other kind stores refusal and closes the app's task.
 */
package app.ble.scan;

import android.content.SharedPreferences;
import android.view.View;

public final class PrivacyConsentClickListener implements View.OnClickListener {

    public final int kind;
    public final PrivacyPolicyFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PrivacyPolicyFragment fragment = this.owner;
                SharedPreferences.Editor edit = fragment.i().getSharedPreferences("MyAppPrefs", 0).edit();
                // apply writes to disk asynchronously, but the value is already visible in memory
                // when F runs.
                edit.putBoolean("hasAgreed", true);
                edit.apply();
                fragment.F(false, false);
                return;
            default:
                androidx.fragment.app.n_2 current = this.owner;
                SharedPreferences.Editor edit2 = current.i().getSharedPreferences("MyAppPrefs", 0).edit();
                edit2.putBoolean("hasAgreed", false);
                edit2.apply();
                // finishAffinity closes this activity and the ones below it in the same task, so
                // refusing leaves the app.
                current.i().finishAffinity();
                return;
        }
    }

    public PrivacyConsentClickListener(PrivacyPolicyFragment privacyPolicyFragment, int i) {
        this.kind = i;
        this.owner = privacyPolicyFragment;
    }
}
