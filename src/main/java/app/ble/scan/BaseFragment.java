package app.ble.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The supertype of MainActivity's screens: onCreateView hands on to createView, and i, n and o
 * are the short names the screens use for getActivity and getString.
 */
public abstract class BaseFragment extends Fragment {
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    public final FragmentActivity i() {
        return getActivity();
    }

    public final String n(int resId) {
        return getString(resId);
    }

    public final String o(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}
