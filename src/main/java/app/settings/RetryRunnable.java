/*
 * MainActivity's retry Runnable: kind 1 runs the activity's next reconnect attempt.
 */
package app.settings;

import com.brisara.ydebms001.MainActivity;

public final class RetryRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RetryRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((MainActivity) this.target).retryConnect();
    }
}
