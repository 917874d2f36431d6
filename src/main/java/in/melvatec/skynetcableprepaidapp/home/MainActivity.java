package in.melvatec.skynetcableprepaidapp.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that LoginActivity opens after a successful login. It shows the dashboard.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DashboardFragment())
                    .commit();
        }
    }
}
