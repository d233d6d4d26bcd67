package com.telsavan.batterysaver.ui.pro;

import android.os.Bundle;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.BatteryBaseActivity;

/**
 * Landing screen about the pro version. There is no billing code, so it only describes the pro
 * version and changes nothing.
 */
public class PromoProActivity extends BatteryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_promo_pro);
        EventSender.getInstance().sendScreen(EventSender.SCREEN_LANDING_ABOUT_PRO);
    }
}
