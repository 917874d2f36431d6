/*
 * Shows the STB screen with an up arrow: tapping the STB layout starts RechargeTabNewActivity, and
 * the up arrow acts like the back button.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;

/**
 * Entry screen where tapping the STB layout opens RechargeTabNewActivity.
 */
public class RechargeSTbSCreen extends AppCompatActivity{

    LinearLayout layoutClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_stb_screen);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layoutClick = findViewById(R.id.stb_layout);
        layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so no ids are passed from this screen to the tab
                // activity.
                Intent intent = new Intent(getApplicationContext(), RechargeTabNewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up event as handled after onBackPressed.
        onBackPressed();
        return true;
    }
}
