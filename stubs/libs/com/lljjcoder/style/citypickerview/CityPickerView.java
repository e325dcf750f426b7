// Stand-in for CityPickerView: a dialog with three single-choice lists (province, city, district)
// over the region data of CityParseHelper. OK hands the chosen beans to the listener's onSelected,
// Cancel or dismissing calls onCancel.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityParseHelper;

import java.util.List;

public class CityPickerView {

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * CityPickerView shows scrolling wheels in a popup window, while this stub puts three
     * single-choice lists in an AlertDialog with rows sized at 48 dp each.
     */
    public void showCityPicker() {
        List<ProvinceBean> provinces = CityParseHelper.getProvinces();
        ListView provinceList = list();
        ListView cityList = list();
        ListView districtList = list();
        provinceList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, provinces));
        provinceList.setOnItemClickListener((parent, view, position, id) -> showCities(provinces.get(position), cityList, districtList));
        cityList.setOnItemClickListener((parent, view, position, id) ->
                showDistricts((CityBean) cityList.getItemAtPosition(position), districtList));
        provinceList.setItemChecked(0, true);
        showCities(provinces.get(0), cityList, districtList);

        LinearLayout layout = new LinearLayout(context);
        int height = (int) (config.getVisibleItems() * 48 * context.getResources().getDisplayMetrics().density);
        for (ListView v : new ListView[]{provinceList, cityList, districtList}) {
            layout.addView(v, new LinearLayout.LayoutParams(0, height, 1f));
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        ProvinceBean province = provinces.get(provinceList.getCheckedItemPosition());
                        CityBean city = province.getCityList().get(cityList.getCheckedItemPosition());
                        listener.onSelected(province, city, city.getDistrictList().get(districtList.getCheckedItemPosition()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private ListView list() {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return list;
    }

    private void showCities(ProvinceBean province, ListView cityList, ListView districtList) {
        cityList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, province.getCityList()));
        cityList.setItemChecked(0, true);
        showDistricts(province.getCityList().get(0), districtList);
    }

    private void showDistricts(CityBean city, ListView districtList) {
        districtList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, city.getDistrictList()));
        districtList.setItemChecked(0, true);
    }
}
