/*
 * Reads every province and its cities from AreaDao into a list of province names and a map from
 * name to city names, and hands both to AreaItemAdapter under a header row. A click on any item
 * sets the header's right button text to OK. Pressing that button posts a
 * PersonalProfileSettingEvent whose only non-null field is the adapter's current selection, then
 * closes the screen.
 */
package com.talnetec.immc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talnetec.immc.R;
import com.talnetec.immc.local.data.AreaDao;
import com.talnetec.immc.model.Area;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * First step of area selection: lists the provinces; one with cities opens CityChooserActivity,
 * one without becomes the selection that OK sends.
 */
public class ProvinceChooserActivity extends BaseHeaderActivity implements AreaItemAdapter.OnAreaItemClickListener {
    private ListView lvProvince;
    private AreaItemAdapter areaItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_province_and_city);
        setHeaderCenterTextRes(R.string.personal_profile_choose_area);
        lvProvince = (ListView) findViewById(R.id.lv_area);
        lvProvince.addHeaderView(View.inflate(this, R.layout.header_province_and_city, null));
        initData();
    }

    private void initData() {
        AreaDao areaDao = AreaDao.getInstance();
        List<String> provinces = new ArrayList<String>();
        // Insertion order follows getProvinces. Keys are names, so two provinces with the same
        // name share one entry and the later city list wins.
        LinkedHashMap<String, ArrayList<String>> areaMap = new LinkedHashMap<String, ArrayList<String>>();
        for (Area province : areaDao.getProvinces()) {
            ArrayList<String> cities = new ArrayList<String>();
            // One getCities query per province. A province without cities maps to an empty list.
            for (Area city : areaDao.getCities(province.getId())) {
                cities.add(city.getName());
            }
            provinces.add(province.getName());
            areaMap.put(province.getName(), cities);
        }

        areaItemAdapter = new AreaItemAdapter(this, provinces, areaMap);
        areaItemAdapter.setOnAreaItemClickListener(this);
        lvProvince.setAdapter(areaItemAdapter);
    }

    @Override
    protected void onClickHeaderRight() {
        // The selection fills only the province slot; city and the other five stay null, which the
        // event treats as not changed.
        EventBus.getDefault().post(new PersonalProfileSettingEvent(areaItemAdapter.getCurrentSelectedArea(),
                null, null, null, null, null, null));
        finish();
    }

    @Override
    public void clickAreaItem() {
        // The label is set on every item click; setting it again just repeats the same text.
        setHeaderRightTextRes(R.string.ok);
    }
}
