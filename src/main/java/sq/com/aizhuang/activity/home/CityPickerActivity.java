/*
 * Lists the cities from a string-array resource, returns the tapped one to the caller as an
 * activity result, then closes. Leaving through the toolbar's back button calls finish without
 * setResult, so the caller receives the default cancelled result.
 */
package sq.com.aizhuang.activity.home;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * 选择城市，结果放在 picked_city
 */
public class CityPickerActivity extends BaseActivity {

    private Toolbar toolbar;
    private ListView lv;
    /**
     * Kept as a field so the item-click listener can map a list position back to the same array
     * the adapter displays.
     */
    private String[] cities;

    @Override
    public int setView() {
        return R.layout.activity_city_picker;
    }

    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lv = (ListView) findViewById(R.id.lv);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        cities = getResources().getStringArray(R.array.city_list);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the array because the adapter is built from
                // it unchanged; for example, tapping the third row returns cities[2] under the
                // picked_city key.
                setResult(RESULT_OK, new Intent().putExtra("picked_city", cities[position]));
                finish();
            }
        });
    }

    @Override
    public void handleClick(View v) {

    }
}
