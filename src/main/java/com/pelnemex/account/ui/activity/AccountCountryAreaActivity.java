/*
 * Shows a searchable list of countries with their dial codes and lets the user pick one. onCreate
 * reads the preselected dial code from the intent and binds the views. initViews then loads the
 * full list from CountryCodes, marks the matching entry and wires the list and the search box. A
 * pick, made at startup through selectByCode or by tapping a row, stores the dial code in
 * CountryCodes and posts it to EventNotifier, and a tap then closes the page. Typing in the search
 * box rebuilds the adapter's contents from allAreas, which stays the unfiltered source.
 */
package com.pelnemex.account.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.paroz.barnert.R;
import app.notifiers.EventNotifier;
import app.login.nav.ActivityNavigator;
import app.login.nav.CountryCodes;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountCountryAreaActivity extends AppCompatActivity {
    private EditText searchInput;
    private ListView countryListView;

    /**
     * The value "+86" is used unless the intent's "default_key" extra gives another.
     */
    private String defaultAreaCode = "+86";
    private CountryAdapter adapter;
    /**
     * The full loaded list, assigned once and only read afterwards; the adapter copies its
     * elements into its own list, which filtering clears and refills.
     */
    private List<CountryCodes.CountryCode> allAreas;
    private TitleBarHolder titleBar;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    private void closePage() {
        ActivityNavigator.finishWithAnimation(AccountCountryAreaActivity.this);
    }

    private void initViews() {
        StatusBarUtil.setup(AccountCountryAreaActivity.this, true);

        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.rightText.setVisibility(View.INVISIBLE);
        titleBar.titleText.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.account_select_country_area);

        // Loaded once here; filterAreas always starts from this list, so clearing the search
        // brings back every entry.
        allAreas = CountryCodes.loadCountryCodes(getApplicationContext());

        adapter = new CountryAdapter(AccountCountryAreaActivity.this);
        adapter.addAreas(allAreas);
        // Selecting the default also stores its dial code in CountryCodes and posts it to
        // EventNotifier when the page opens; if no entry has exactly that dial code, nothing is
        // selected.
        adapter.selectByCode(defaultAreaCode);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current, possibly filtered list, so the tapped
                // row is the one selected even while a search is active.
                adapter.selectPosition(position);
                adapter.notifyDataSetChanged();
                closePage();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's text rather than s, and filters again on every change.
                String content = searchInput.getText().toString();
                filterAreas(content);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Must run before initViews, which selects defaultAreaCode in the adapter.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String code = intent.getStringExtra("default_key");
            if (code != null) {
                defaultAreaCode = code;
            }
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_country_area);
        readIntent();
        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));
        searchInput = findViewById(R.id.et_search);
        countryListView = findViewById(R.id.lv_country_code);
        initViews();
    }

    /**
     * Rebuilds from allAreas rather than from the current filtered list, so deleting characters
     * widens the result again; an empty query restores every area.
     */
    private synchronized void filterAreas(String content) {
        List<CountryCodes.CountryCode> tempList = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            tempList.addAll(allAreas);
        } else {
            // A name matches without regard to case, or failing that a dial code matches, by
            // substring, and each area is added at most once. For example, "+8" keeps every
            // code containing "+8".
            String match = content.toLowerCase();
            for (CountryCodes.CountryCode area : allAreas) {
                if (area.countryName.toLowerCase().startsWith(match) || area.countryName.toLowerCase().contains(match)) {
                    tempList.add(area);
                } else if (area.dialCode.startsWith(match) || area.dialCode.contains(match)) {
                    tempList.add(area);
                }
            }
        }
        // The adapter's list is replaced in place, and notifyDataSetChanged redraws the ListView
        // with the new rows.
        adapter.clear();
        adapter.addAreas(tempList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Holds the areas now shown and the selected area; the selection is a stored object, not a
     * position, so it survives filtering.
     */
    private class CountryAdapter extends BaseAdapter {
        private List<CountryCodes.CountryCode> areas = new ArrayList<>();
        private CountryCodes.CountryCode selectedArea;
        private LayoutInflater inflater;

        public CountryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void addAreas(List<CountryCodes.CountryCode> val) {
            areas.addAll(val);
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and then reused; the ViewHolder in the tag saves
                // repeating the view lookups while scrolling.
                convertView = inflater.inflate(R.layout.layout_account_area_item, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CountryCodes.CountryCode area = areas.get(position);
            // Each row shows the name followed by the dial code in parentheses; for example, name
            // "Canada" with code "+1" shows "Canada (+1)".
            String val = area.countryName
                    + " (" + area.dialCode + ")";
            boolean select = false;
            // Matched by country name rather than by reference, so the tick appears on any row
            // with the same name as the selection.
            if (selectedArea != null && selectedArea.countryName.equals(area.countryName)) {
                select = true;
            }
            holder.textView.setText(val);
            holder.textView.setSelected(select);
            if (select) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void clear() {
            areas.clear();
        }

        /**
         * Takes the first entry whose dial code equals code exactly, so when several areas share a
         * code, only the earliest in list order is selected.
         */
        public void selectByCode(String code) {
            for (int i = 0; i < areas.size(); ++i) {
                CountryCodes.CountryCode area = areas.get(i);
                if (code.equals(area.dialCode)) {
                    this.selectPosition(i);
                    break;
                }
            }
        }

        /**
         * Besides marking the area, this writes its code to CountryCodes and notifies
         * EventNotifier; callers must call notifyDataSetChanged themselves to redraw.
         */
        public void selectPosition(int i) {
            selectedArea = areas.get(i);
            CountryCodes.setCurrentCode(selectedArea.dialCode);
            EventNotifier.getInstance().postMessage(selectedArea.dialCode);
        }

        public class ViewHolder {
            TextView textView;
            ImageView iconView;

            public ViewHolder(View view) {
                textView = view.findViewById(R.id.tv_content);
                iconView = view.findViewById(R.id.iv_icon);
            }
        }
    }
}
