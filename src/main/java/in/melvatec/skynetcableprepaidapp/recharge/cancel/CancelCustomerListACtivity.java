/*
 * Shows the customer list layout with an up button and opens CancelActivity when the stb_layout
 * row is tapped.
 */
package in.melvatec.skynetcableprepaidapp.recharge.cancel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;

public class CancelCustomerListACtivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerlist_cancel);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout linearLayout = findViewById(R.id.stb_layout);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The application context builds this Intent, and the launch goes through this
                // activity's startActivity.
                Intent intent = new Intent(getApplicationContext(), CancelActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Up behaves like back, returning to the previous screen, and true marks the navigation
     * handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
