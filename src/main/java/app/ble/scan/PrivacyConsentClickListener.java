/*
 * Records the user's answer to the privacy policy under hasAgreed in the MyAppPrefs preferences.
 * Kind 0 stores agreement; any other kind stores refusal and closes the app's task.
 */
package app.ble.scan;

import android.content.Context;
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
                SharedPreferences.Editor edit = fragment.getActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit();
                // apply writes to disk asynchronously, but the value is already visible in memory
                // when dismiss runs.
                edit.putBoolean("hasAgreed", true);
                edit.apply();
                fragment.dismiss();
                return;
            default:
                androidx.fragment.app.Fragment current = this.owner;
                SharedPreferences.Editor edit2 = current.getActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit();
                edit2.putBoolean("hasAgreed", false);
                edit2.apply();
                // finishAffinity closes this activity and the ones below it in the same task, so
                // refusing leaves the app.
                current.getActivity().finishAffinity();
                return;
        }
    }

    public PrivacyConsentClickListener(PrivacyPolicyFragment privacyPolicyFragment, int i) {
        this.kind = i;
        this.owner = privacyPolicyFragment;
    }
}
