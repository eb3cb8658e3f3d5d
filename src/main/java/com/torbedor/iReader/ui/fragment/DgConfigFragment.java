/*
 * Builds a scrollable debug form in code from the presenter's current values and writes edits back
 * through it. The server-type radio group writes the chosen type straight into the presenter's
 * urlType field and toggles the simulation field. The text fields are read only when Save is
 * tapped, and Reset goes to the presenter without touching the fields. The channel, version and
 * host fields start empty, with their current values shown in the labels, so an untouched field is
 * passed as an empty string.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

/**
 * Debug page (hidden About rows): server type, simulation config, channel, inner version and a
 * custom host, saved through the presenter into the debug preferences.
 */
public class DgConfigFragment extends BaseFragment<DgConfigPresenter> {

    private EditText mConfigureEdit;
    private EditText mChannelEdit;
    private EditText mVersionEdit;
    private EditText mHostEdit;

    public DgConfigFragment() {
        setPresenter(new DgConfigPresenter(this));
    }

    /**
     * Section headings get 12 dp of top padding to separate them from the field above.
     */
    private TextView label(String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setPadding(0, (int) (12 * getResources().getDisplayMetrics().density), 0, 0);
        return tv;
    }

    /**
     * The input is single-line; when number is true, input is restricted to the number input type.
     */
    private EditText edit(String value, boolean number) {
        EditText et = new EditText(getActivity());
        et.setSingleLine(true);
        et.setText(value);
        if (number) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return et;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        scrollView.addView(root);

        root.addView(label("服务器: " + mPresenter.baseUrl));
        RadioGroup group = new RadioGroup(getActivity());
        group.setOrientation(RadioGroup.HORIZONTAL);
        // One button is added per entry of urlTypeNames, in index order, and each button's tag
        // keeps that entry's key so the listener can recover the type directly. With no names the
        // group stays empty and urlType keeps its value.
        if (mPresenter.urlTypeNames != null) {
            for (int i = 0; i < mPresenter.urlTypeNames.size(); i++) {
                int type = mPresenter.urlTypeNames.keyAt(i);
                RadioButton button = new RadioButton(getActivity());
                button.setId(View.generateViewId());
                button.setTag(type);
                button.setText(mPresenter.urlTypeNames.valueAt(i));
                group.addView(button);
                if (type == mPresenter.urlType) {
                    // The button matching the current urlType is checked before the listener is
                    // attached below, so building the group does not write back to the presenter.
                    group.check(button.getId());
                }
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View checked = radioGroup.findViewById(checkedId);
                if (checked != null && checked.getTag() instanceof Integer) {
                    // mConfigureEdit is assigned later in this method, but the listener fires only
                    // on user taps after the view is built, so it is set by then.
                    mPresenter.urlType = (Integer) checked.getTag();
                    mConfigureEdit.setEnabled(mPresenter.urlType == 2);
                }
            }
        });
        root.addView(group);

        root.addView(label("仿真配置"));
        mConfigureEdit = edit(String.valueOf(mPresenter.simulateConfigure), true);
        // Only server type 2 allows editing the simulation config, and the same rule is reapplied
        // whenever the radio choice changes.
        mConfigureEdit.setEnabled(mPresenter.urlType == 2);
        root.addView(mConfigureEdit);
        root.addView(label("渠道号（当前 " + mPresenter.customerId + "）"));
        mChannelEdit = edit("", false);
        root.addView(mChannelEdit);
        root.addView(label("内部版本号（当前 " + mPresenter.appUpdateVersion + "）"));
        mVersionEdit = edit("", false);
        root.addView(mVersionEdit);
        root.addView(label("自定义域名"));
        mHostEdit = edit("", false);
        root.addView(mHostEdit);

        Button save = new Button(getActivity());
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed; urlType is not passed because the radio listener
                // has already stored it in the presenter.
                mPresenter.saveConfig(mConfigureEdit.getText().toString().trim(), mChannelEdit.getText().toString().trim(),
                        mVersionEdit.getText().toString().trim(), mHostEdit.getText().toString().trim());
                APP.showToast("已保存，重启后生效");
            }
        });
        root.addView(save);
        Button reset = new Button(getActivity());
        reset.setText("恢复默认");
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resetConfig();
                APP.showToast("已恢复，重启后生效");
            }
        });
        root.addView(reset);
        return scrollView;
    }

    @Override
    protected String getFragmentTitle() {
        return "调试配置";
    }
}
