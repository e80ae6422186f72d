/*
 * Checks the privacy policy dialog that ScanActivity shows on first start, and the choice it
 * stores as hasAgreed in MyAppPrefs. With AppDriver(false) the dialog comes up; with
 * AppDriver(true) it does not. Tests cover agree, disagree, Back, and reopening the policy from
 * the bottom statement.
 */
package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ble.scan.PrivacyPolicyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the privacy policy on first start, agree, disagree, Back, and opening it again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private static PrivacyPolicyFragment dialog(ScanActivity activity) {
        // Idles so the transaction that adds the dialog has run before the tag lookup. The lookup
        // returns null when no dialog is present.
        AppDriver.idle(10);
        return (PrivacyPolicyFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
    }

    @Test
    public void firstStartShowsPolicyAndAgreeClosesItForGood() {
        AppDriver driver = new AppDriver(false);
        // Clears the stored prefs so this start counts as the first.
        driver.app.getSharedPreferences("MyAppPrefs", 0).edit().clear().commit();
        ScanActivity scan = driver.startScanActivity();
        PrivacyPolicyFragment shown = dialog(scan);
        assertNotNull(shown);
        assertTrue(shown.getDialog().isShowing());
        assertTrue(shown.policyText.getText().toString().contains("Privacy"));

        shown.agreeButton.performClick();
        AppDriver.idle(10);
        // Agreement is stored as true, the dialog goes away, and a second ScanActivity shows none.
        assertTrue(driver.app.getSharedPreferences("MyAppPrefs", 0).getBoolean("hasAgreed", false));
        assertNull(dialog(scan));

        assertNull(dialog(driver.startScanActivity()));
    }

    @Test
    public void disagreeStoresRefusalAndLeaves() {
        AppDriver driver = new AppDriver(false);
        ScanActivity scan = driver.startScanActivity();
        dialog(scan).disagreeButton.performClick();
        // The default of true means this passes only if false was actually stored.
        assertFalse(driver.app.getSharedPreferences("MyAppPrefs", 0).getBoolean("hasAgreed", true));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backIsSwallowedWhileThePolicyShows() {
        ScanActivity scan = new AppDriver(false).startScanActivity();
        dialog(scan);
        // Back while the policy shows neither finishes the activity nor dismisses the dialog.
        scan.onBackPressed();
        assertFalse(scan.isFinishing());
        assertTrue(dialog(scan).getDialog().isShowing());
    }

    @Test
    public void bottomStatementOpensThePolicyAgain() {
        ScanActivity scan = new AppDriver(true).startScanActivity();
        assertNull(dialog(scan));
        TextView statement = scan.findViewById(R.id.tv_bottom_statement);
        assertTrue(statement.getText().toString().contains(scan.getString(R.string.app_name)));
        statement.performClick();
        DialogFragment shown = dialog(scan);
        assertNotNull(shown);
        assertEquals(true, shown.getDialog().isShowing());
    }
}
