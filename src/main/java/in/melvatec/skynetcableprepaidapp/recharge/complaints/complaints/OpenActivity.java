/*
 * A fragment that only inflates the status_complain_new layout, the same layout
 * StatusComplaintFragment uses for each list row, and returns it without attaching it.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;

public class OpenActivity extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        view = inflater.inflate(R.layout.status_complain_new, container, false);


        return view;
    }
}
