/*
 * Starts ScanActivity under Robolectric through AppDriver, then prints the visible view tree of
 * its window as an indented outline, followed by the latest dialog's tree if that dialog is still
 * showing.
 */
package com.brisara.ydebms001;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): launches ScanActivity in Robolectric, with the BMS stand-in in reach,
 * as on a first run, and prints what the screen shows, the privacy dialog included.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Boolean.getBoolean reads the system property "agreed", so this is true only when it is
        // set to "true" in any letter case; unset means false.
        AppDriver driver = new AppDriver(Boolean.getBoolean("agreed"));
        ScanActivity scan = driver.startScanActivity();
        AppDriver.idle(100);
        System.out.println("=== " + scan.getTitle() + " (ScanActivity) ===");
        print(scan.getWindow().getDecorView(), "");
        // The latest dialog may be null, or already dismissed, so both checks are needed before
        // reading its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // Returning early also skips every child, so a hidden group hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to the next branch and prints only its class
        // name; groups print nothing themselves, only their children two spaces deeper.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
