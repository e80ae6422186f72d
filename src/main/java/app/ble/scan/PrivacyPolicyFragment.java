/*
 * Shows the privacy policy as HTML with agree and disagree buttons, whose clicks go to
 * PrivacyConsentClickListener. The text comes from a bundled asset chosen by the device language.
 * In onStart, the Dialog is made non-cancelable, so one of the two buttons must be used.
 */
package app.ble.scan;

import android.app.Dialog;
import android.os.Bundle;
import android.content.res.AssetManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brisara.ydebms001.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class PrivacyPolicyFragment extends DialogFragment {
    public TextView policyText;
    public Button agreeButton;
    public Button disagreeButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, rootView, false);
        this.policyText = (TextView) view.findViewById(R.id.policyText);
        this.agreeButton = (Button) view.findViewById(R.id.agreeButton);
        this.disagreeButton = (Button) view.findViewById(R.id.disagreeButton);

        // 根据语言加载对应的隐私政策
        String language = Locale.getDefault().getLanguage();
        String privacyPolicyFilePath;
        // Only the language code is compared, so every Chinese locale, whatever its region, gets
        // the Chinese file, and every other language gets the English one.
        if ("zh".equals(language)) {
            // 中文版隐私政策文件路径
            privacyPolicyFilePath = "privacy_policy_zh.html";
        } else {
            // 英文版隐私政策文件路径
            privacyPolicyFilePath = "privacy_policy_en.html";
        }

        // 加载 HTML 文件内容
        String privacyPolicy;
        try {
            AssetManager assetManager = getActivity().getAssets();
            InputStream is = assetManager.open(privacyPolicyFilePath);
            // The buffer is sized from available() and filled by a single read call; the bytes are
            // then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            privacyPolicy = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            privacyPolicy = getString(R.string.no_privacy_policy);
        }

        // Html.fromHtml turns the markup into styled text, so the file's tags are not shown
        // literally.
        policyText.setText(Html.fromHtml(privacyPolicy));

        // Kind 0 is the agree action and kind 1 the disagree action in
        // PrivacyConsentClickListener.
        agreeButton.setOnClickListener(new PrivacyConsentClickListener(this, 0));
        disagreeButton.setOnClickListener(new PrivacyConsentClickListener(this, 1));

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);// No exit on back press
            dialog.setCanceledOnTouchOutside(false);  // No exit on touch outside
        }
    }
}
