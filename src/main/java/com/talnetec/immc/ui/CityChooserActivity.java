/*
 * Second step of choosing an area. It shows the cities passed in the intent by the province step,
 * under a list header, through an AreaItemAdapter without a map, so every city is a leaf and a tap
 * only marks it. The first tap turns the right header item into an OK button. Pressing it posts a
 * PersonalProfileSettingEvent on the default EventBus with the province and the marked city, then
 * closes the screen.
 */
package com.talnetec.immc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CityChooserActivity extends BaseHeaderActivity implements AreaItemAdapter.OnAreaItemClickListener {
    private ListView lvCity;
    private String selectedProvince;
    private ArrayList<String> cities;
    private AreaItemAdapter areaItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_province_and_city);
        setHeaderCenterTextRes(R.string.personal_profile_choose_area);
        lvCity = (ListView) findViewById(R.id.lv_area);
        // The header view is added before initData calls setAdapter, the order older Android
        // versions require for addHeaderView.
        setHeaderView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The "provice" and "cities" keys match the extras AreaItemAdapter puts into the intent.
        selectedProvince = intent.getStringExtra("provice");
        cities = intent.getStringArrayListExtra("cities");

        areaItemAdapter = new AreaItemAdapter(this, cities);
        areaItemAdapter.setOnAreaItemClickListener(this);
        lvCity.setAdapter(areaItemAdapter);
    }

    private void setHeaderView() {
        LinearLayout header = (LinearLayout) View.inflate(this, R.layout.header_province_and_city, null);
        lvCity.addHeaderView(header);
    }

    @Override
    protected void onClickHeaderRight() {
        // The city is whatever the adapter last marked; the remaining five event fields are passed
        // as null.
        EventBus.getDefault().post(new PersonalProfileSettingEvent(selectedProvince,
                areaItemAdapter.getCurrentSelectedArea(), null, null, null, null, null));
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void clickAreaItem() {
        setHeaderRightTextRes(R.string.ok);
    }
}
