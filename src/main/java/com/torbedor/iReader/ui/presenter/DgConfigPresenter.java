/*
 * Holds editable debug settings for a configuration screen. The fields start as copies of the
 * current static values, the view edits them, and saveConfig writes them into a dedicated
 * SharedPreferences file before DgConfig.config() runs. resetConfig wipes that file and runs
 * config() again. onCreate builds display names for URL types 1 to 3.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {

    public int urlType = DgConfig.sUrlType;
    public int simulateConfigure = DgConfig.sSimulateConfigure;
    public SparseArray<String> urlTypeNames;
    public String customerId = Device.CUSTOMER_ID;
    public String appUpdateVersion = Device.APP_UPDATE_VERSION;
    public String baseUrl = URL.URL_BASE_PHP;
    /**
     * The value -1 means no topic was chosen, and saveConfig then leaves the stored topic
     * untouched.
     */
    public int topicId = -1;

    public DgConfigPresenter(DgConfigFragment view) {
        super(view);
    }

    private void initUrlTypeNames() {
        urlTypeNames = new SparseArray<>();
        urlTypeNames.put(1, "灰度");
        urlTypeNames.put(2, "仿真");
        urlTypeNames.put(3, "正式");
    }

    public void resetConfig() {
        SharedPreferences dgSp = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.dg.SP", APP.getPreferenceMode());
        // Clears every key in the debug preferences file, not only the ones saveConfig writes.
        dgSp.edit().clear().apply();
        DgConfig.config();
    }

    public void saveConfig(String configure, String channel, String innerVersion, String customHost) {
        SharedPreferences dgSp = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.dg.SP", APP.getPreferenceMode());
        SharedPreferences.Editor editor = dgSp.edit();
        // The URL type is written on every save, whatever the other arguments hold.
        editor.putInt("com.torbedor.iReader.UrlType", urlType);
        // The configure value is parsed and stored only when urlType is 2. Text that fails to
        // parse is logged and the previous simulateConfigure is written instead, so
        // saveConfig("abc", ...) with urlType 2 keeps the old number.
        if (urlType == 2 && !TextUtils.isEmpty(configure)) {
            try {
                simulateConfigure = Integer.parseInt(configure);
            } catch (NumberFormatException e) {
                LOG.d(e.toString());
            }
            editor.putInt("com.torbedor.iReader.configure", simulateConfigure);
        }

        // Null or empty strings are skipped, which keeps whatever value the file already holds for
        // that key.
        if (!TextUtils.isEmpty(channel)) {
            editor.putString("com.torbedor.iReader.channel", channel);
        }

        if (!TextUtils.isEmpty(innerVersion)) {
            editor.putString("com.torbedor.iReader.innerversion", innerVersion);
        }

        if (!TextUtils.isEmpty(customHost)) {
            editor.putString("com.torbedor.iReader.custom_host", customHost);
        }

        if (this.topicId != -1) {
            editor.putInt("com.torbedor.iReader.topic", this.topicId);
        }

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        DgConfig.config();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initUrlTypeNames();
    }
}
