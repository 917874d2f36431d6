/*
 * A fragment that inflates status_complain_new, the row layout StatusComplaintFragment uses for
 * each complaint, and fills none of its fields, leaving each as the layout defines it.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;

public class OpenActivity extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.status_complain_new, container, false);


        return view;
    }
}
