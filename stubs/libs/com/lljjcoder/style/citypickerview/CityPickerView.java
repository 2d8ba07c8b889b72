// Small working replacement for the CityPickerView 3.x library (com.lljjcoder, not served by any registry): a bottom popup
// with linked province / city / district wheels (NumberPickers over CityData), cancel and confirm; confirm reports the
// three picked names to the OnCityItemClickListener.
package com.lljjcoder.style.citypickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bottom popup of linked province, city and district NumberPickers over CityData.
 * Changing the province refills the city and district wheels, and changing the city refills the
 * districts. Confirm dismisses the popup and passes the picked names to the listener, with blank
 * names for hidden wheels. init must get a Context before showCityPicker, which otherwise shows
 * nothing.
 */
public class CityPickerView {

    private static CityPickerView instance;
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private PopupWindow popupWindow;
    private NumberPicker provinceWheel, cityWheel, districtWheel;

    public static synchronized CityPickerView getInstance() {
        if (instance == null) {
            instance = new CityPickerView();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** The popup now showing (or last shown), or null. */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showCityPicker() {
        if (context == null) {
            return;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        TextView cancel = text(config.getCancelText(), config.getCancelTextColor(), config.getCancelTextSize());
        TextView title = text(config.getTitle(), "#202020", 16);
        TextView confirm = text(config.getConfirmText(), config.getConfirmTextColor(), config.getConfirmTextSize());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        provinceWheel = wheel(wheels);
        cityWheel = wheel(wheels);
        districtWheel = wheel(wheels);
        root.addView(wheels);
        cityWheel.setVisibility(config.getWheelType() == CityConfig.WheelType.PRO ? View.GONE : View.VISIBLE);
        districtWheel.setVisibility(config.getWheelType() == CityConfig.WheelType.PRO_CITY_DIS ? View.VISIBLE : View.GONE);

        // The wheels offer only the few provinces in CityData, whereas the real library ships
        // region data for the whole country.
        List<String> provinces = new ArrayList<>(CityData.REGIONS.keySet());
        fill(provinceWheel, provinces, config.getDefaultProvinceName());
        fillCities(config.getDefaultCityName(), config.getDefaultDistrict());
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities("", "");
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts("");
            }
        });

        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSelected(new ProvinceBean(picked(provinceWheel)),
                            new CityBean(cityWheel.getVisibility() == View.VISIBLE ? picked(cityWheel) : ""),
                            new DistrictBean(districtWheel.getVisibility() == View.VISIBLE ? picked(districtWheel) : ""));
                }
            }
        });
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : root;
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private TextView text(String s, String color, int size) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.parseColor(color));
        tv.setTextSize(size);
        tv.setPadding(30, 24, 30, 24);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, List<String> values, String selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[0]));
        int index = values.indexOf(selected);
        picker.setValue(index < 0 ? 0 : index);
    }

    private static String picked(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private void fillCities(String city, String district) {
        fill(cityWheel, new ArrayList<>(CityData.REGIONS.get(picked(provinceWheel)).keySet()), city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        fill(districtWheel, CityData.REGIONS.get(picked(provinceWheel)).get(picked(cityWheel)), district);
    }
}
