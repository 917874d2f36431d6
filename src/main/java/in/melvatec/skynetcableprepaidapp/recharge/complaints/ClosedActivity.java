/*
 * A fragment that only inflates the createcomplain layout, the same one CreateComplaintFragment
 * fills in, and binds no data or listeners, so every field stays as the layout defines it.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;

public class ClosedActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.createcomplain, container, false);

        return view;
    }

}
