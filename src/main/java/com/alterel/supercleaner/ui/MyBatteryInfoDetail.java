/*
 * A compound view that inflates its own layout and fills three text rows from a BatteryInfo.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.model.BatteryInfo;
import app.util.DeviceUtils;
import app.util.SafePreferences;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The battery's temperature, voltage and technology.
 */
public class MyBatteryInfoDetail extends LinearLayout {
    private final TextView temperatureView;
    private final TextView voltageView;
    private final TextView technologyView;

    public MyBatteryInfoDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root puts the layout's views under this LinearLayout, so the
        // lookups below find them.
        inflate(context, R.layout.view_battery_info_detail, this);
        temperatureView = findViewById(R.id.battery_detail_temperature);
        voltageView = findViewById(R.id.battery_detail_voltage);
        technologyView = findViewById(R.id.battery_detail_technology);
    }

    public void updateInfo(BatteryInfo info) {
        // The unit code comes from the "temperature_unit" preference, 1 when unset; the helper
        // returns two parts that are shown joined.
        String[] temperature = DeviceUtils.getTemperatureText(info.temperature,
                SafePreferences.getInt(DeviceUtils.getPrefs(getContext()), "temperature_unit", 1));
        temperatureView.setText(temperature[0] + temperature[1]);
        // Divided by 1000 and formatted with Locale.US: a reading of 4123 shows as "4.12 V", with
        // a dot on every locale.
        voltageView.setText(String.format(Locale.US, "%.2f V", info.voltage / 1000f));
        technologyView.setText(info.technology);
    }
}
