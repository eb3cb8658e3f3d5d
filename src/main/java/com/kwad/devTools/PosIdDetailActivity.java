/*
 * Detail screen for the debug config of one ad position, identified by the "key_pos_id" extra,
 * where the user picks a convert type or a material type or enters a creative id, and each change
 * is stored. All configs live in one JSON array string, read with f.a(this) and written with
 * f.a(this, ...); parseConfigs turns it into g objects and d.a serialises the list back. onCreate
 * finds the entry whose b matches the extra and keeps it in posConfig. The click handler, activity
 * results and creative-id watcher all change posConfig before calling saveConfig or clearConfig.
 * The clear button's colour and selected state show whether posConfig holds any choice.
 */
package com.kwad.devTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cy.library.test_tools.R;
import com.dj.cihuai.util.ChapListCallback;
import com.kwad.devTools.b.g;
import com.kwad.devTools.b.i;
import com.kwad.devTools.e.d;
import com.kwad.devTools.e.f;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosIdDetailActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    ImageView clearCreativeIdButton;
    private TextView clearButton;
    private LinearLayout convertTypeLayout;
    TextView convertTypeText;
    EditText creativeIdInput;
    private LinearLayout materialTypeLayout;
    TextView materialTypeText;
    /**
     * Entry being edited; saveConfig writes this same object back into the stored list, and it
     * stays null when no stored entry matches the id.
     */
    g posConfig;
    /**
     * Loaded in onCreate from f.c and f.b and sent to PosIdConfigListActivity as extras when the
     * matching picker opens.
     */
    private String materialTypeStr;
    private String convertTypeStr;
    private com.kwad.devTools.d.a_2 inputPicker;

    /**
     * A null or empty string gives an empty list and elements that are not objects are skipped; a
     * JSONException ends parsing with the entries built so far, so an unparseable array gives an
     * empty list.
     */
    private static List<g> parseConfigs(String str) {
        ArrayList<g> configs = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray array = new JSONArray(str);
                if (array.length() > 0) {
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject item = array.optJSONObject(index);
                        if (item != null) {
                            g config = new g();
                            config.a(item);
                            configs.add(config);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return configs;
    }

    /**
     * Static entry point the creative-id watcher uses to reach the private saveConfig.
     */
    static void access$21700(PosIdDetailActivity activity, g config) {
        activity.saveConfig(config);
    }

    /**
     * Re-reads the stored list, replaces the first entry with the same b, writes the list back and
     * enables the clear button. Nothing is written when no list is stored, and a list with no
     * match is rewritten unchanged. Example: stored b values 101 and 102 with posIdConfig.b equal
     * to 102 replace index 1.
     */
    private void saveConfig(g posIdConfig) {
        String json = f.a(this);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<g> configs = parseConfigs(json);
        int index = 0;
        while (true) {
            if (index >= configs.size()) {
                break;
            } else if (configs.get(index).b == posIdConfig.b) {
                configs.set(index, posIdConfig);
                break;
            } else {
                index++;
            }
        }
        f.a(this, d.a(configs).toString());
        updateClearButton(true);
    }

    /**
     * Enabled means white text and selected state; disabled means grey text and unselected.
     */
    private void updateClearButton(boolean enabled) {
        this.clearButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.ksad_white : R.color.ksad_gray_bf));
        this.clearButton.setSelected(enabled);
    }

    /**
     * Resets the six choice fields on every stored entry with the same b and on posConfig, writes
     * the list and disables the clear button. When no list is stored it returns before posConfig
     * is touched.
     */
    private void clearConfig(g posIdConfig) {
        String json = f.a(this);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<g> configs = parseConfigs(json);
        for (g storedConfig : configs) {
            if (storedConfig.b == posIdConfig.b) {
                storedConfig.h = 0;
                storedConfig.g = "";
                storedConfig.f = 0;
                storedConfig.e_3 = "";
                storedConfig.j = 0L;
                storedConfig.i = "";
            }
        }
        this.posConfig.h = 0;
        this.posConfig.g = "";
        this.posConfig.f = 0;
        this.posConfig.e_3 = "";
        this.posConfig.j = 0L;
        this.posConfig.i = "";
        f.a(this, d.a(configs).toString());
        updateClearButton(false);
    }

    /**
     * Static entry point the watcher uses to disable the clear button once the creative id is
     * emptied.
     */
    static void access$22900(PosIdDetailActivity activity) {
        activity.updateClearButton(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean hideKeyboard;
        // Action 0 is ACTION_DOWN: a press outside the focused EditText hides its cursor and the
        // soft keyboard, while a press inside keeps both.
        if (motionEvent.getAction() == 0) {
            View currentFocus = getCurrentFocus();
            if (currentFocus == null || !(currentFocus instanceof EditText)) {
                hideKeyboard = false;
            } else {
                int[] location = {0, 0};
                currentFocus.getLocationInWindow(location);
                // The bounds are exclusive. For example, a field at (40, 200) sized 300x60 keeps
                // the keyboard for a press at (100, 230) and hides it for one at (100, 300).
                int left = location[0];
                int top = location[1];
                int bottom = currentFocus.getHeight() + top;
                int right = currentFocus.getWidth() + left;
                if (motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top && motionEvent.getY() < bottom) {
                    ((EditText) currentFocus).setCursorVisible(true);
                    hideKeyboard = false;
                } else {
                    ((EditText) currentFocus).setCursorVisible(false);
                    hideKeyboard = true;
                }
            }
            if (hideKeyboard) {
                InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        }
        // Other actions go to the window first and fall back to the activity's handling only when
        // the window does not consume them.
        if (getWindow().superDispatchTouchEvent(motionEvent)) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK (-1) results that carry data are applied, so a cancelled picker leaves
        // the config unchanged.
        if (resultCode != -1 || intent == null) {
            return;
        }
        // Request 1 comes from the convert-type picker and 2 from the material-type picker, both
        // launched in onClick.
        if (requestCode == 1) {
            i typeOption = (i) intent.getSerializableExtra("key_type_selected");
            if (typeOption != null) {
                this.convertTypeText.setText(typeOption.b);
                g posIdConfig = this.posConfig;
                // Choosing a type drops any creative id, since the two exclude each other.
                posIdConfig.f = typeOption.a;
                posIdConfig.e_3 = typeOption.b;
                posIdConfig.j = 0L;
                posIdConfig.i = "";
                // setText notifies the creative-id watcher, whose empty branch saves and disables
                // the clear button. The saveConfig call after it saves again and re-enables the
                // button, so the button ends up enabled.
                this.creativeIdInput.setText("");
                saveConfig(this.posConfig);
            }
        } else if (requestCode == 2) {
            i typeOption2 = (i) intent.getSerializableExtra("key_type_selected");
            if (typeOption2 != null) {
                this.materialTypeText.setText(typeOption2.b);
                g posIdConfig2 = this.posConfig;
                posIdConfig2.h = typeOption2.a;
                posIdConfig2.g = typeOption2.b;
                posIdConfig2.j = 0L;
                posIdConfig2.i = "";
                this.creativeIdInput.setText("");
                saveConfig(this.posConfig);
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Every branch ends with a single trackViewOnClick call; a tap on the creative-id field
        // itself is only tracked.
        if (view.equals(this.backButton)) {
            onBackPressed();
        } else if (view.equals(this.convertTypeLayout)) {
            Intent intent = new Intent(this, PosIdConfigListActivity.class);
            intent.putExtra("key_page_title", getString(R.string.ksad_campaign_type));
            intent.putExtra("key_conv_type_str", this.convertTypeStr);
            startActivityForResult(intent, 1);
        } else if (view.equals(this.materialTypeLayout)) {
            Intent intent2 = new Intent(this, PosIdConfigListActivity.class);
            intent2.putExtra("key_page_title", getString(R.string.ksad_material_type));
            intent2.putExtra("key_material_type_str", this.materialTypeStr);
            // The material picker also receives posConfig.c as its option list.
            intent2.putExtra("key_type_list", this.posConfig.c);
            startActivityForResult(intent2, 2);
        } else if (!view.equals(this.clearButton)) {
            // Emptying the input lets the watcher reset and save the creative id; the button is
            // then disabled here as well.
            if (view.equals(this.clearCreativeIdButton)) {
                this.creativeIdInput.setText("");
                updateClearButton(false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        } else {
            // Labels and input are reset before clearConfig, so the watcher's save comes first and
            // clearConfig's write, which also wipes the type choices, is the last one.
            this.materialTypeText.setText(getString(R.string.ksad_select));
            this.convertTypeText.setText(getString(R.string.ksad_select));
            this.creativeIdInput.setText("");
            clearConfig(this.posConfig);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_pos_detail);
        // Zero counts as a missing id: the screen shows a toast and does no setup.
        long longExtra = getIntent().getLongExtra("key_pos_id", 0L);
        if (longExtra == 0) {
            ChapListCallback.showToast(Toast.makeText(this, "未知异常", 0));
            return;
        }
        // Takes the first stored entry whose b equals the requested id.
        String json = f.a(this);
        g posIdConfig = null;
        if (!TextUtils.isEmpty(json)) {
            Iterator<g> it = parseConfigs(json).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                g next = it.next();
                if (next.b == longExtra) {
                    posIdConfig = next;
                    break;
                }
            }
        }
        this.posConfig = posIdConfig;
        this.materialTypeStr = f.c(this);
        this.convertTypeStr = f.b(this);
        ((TextView) findViewById(R.id.ksad_tv_pos_id)).setText(String.valueOf(this.posConfig.b));
        ((TextView) findViewById(R.id.ksad_tv_pos_type)).setText(this.posConfig.d_3);
        this.creativeIdInput = (EditText) findViewById(R.id.kasd_tv_creative_id);
        this.convertTypeText = (TextView) findViewById(R.id.ksad_tv_convert_type);
        this.materialTypeText = (TextView) findViewById(R.id.ksad_tv_material_type);
        this.clearCreativeIdButton = (ImageView) findViewById(R.id.ksad_tv_clear_creative_id);
        // Any stored convert type, material type or creative id enables the clear button.
        boolean hasConfig = false;
        if (!TextUtils.isEmpty(this.posConfig.e_3)) {
            this.convertTypeText.setText(this.posConfig.e_3);
            hasConfig = true;
        }
        if (!TextUtils.isEmpty(this.posConfig.g)) {
            this.materialTypeText.setText(this.posConfig.g);
            hasConfig = true;
        }
        if (!TextUtils.isEmpty(this.posConfig.i)) {
            this.creativeIdInput.setText(this.posConfig.i);
            hasConfig = true;
        }
        // The watcher is attached after the stored creative id is put into the field, so loading
        // it neither saves nor resets the type choices.
        this.creativeIdInput.addTextChangedListener(new PosIdDetailActivity$1(this));
        this.backButton = (ImageView) findViewById(R.id.ksad_iv_back);
        this.convertTypeLayout = (LinearLayout) findViewById(R.id.ksad_ll_convert_type);
        this.materialTypeLayout = (LinearLayout) findViewById(R.id.ksad_ll_material_type);
        this.clearButton = (TextView) findViewById(R.id.ksad_tv_clear);
        // The creative-id input is registered too, so taps on it reach onClick and are tracked.
        for (View view : new View[]{this.backButton, this.convertTypeLayout, this.materialTypeLayout, this.clearButton, this.clearCreativeIdButton, this.creativeIdInput}) {
            view.setOnClickListener(this);
        }
        updateClearButton(hasConfig);
        this.inputPicker = new com.kwad.devTools.d.a_2(this);
        this.inputPicker.b = new PosIdDetailActivity$2(this);
    }
}
