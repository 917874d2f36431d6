/*
 * A fragment that only inflates the createcomplain layout into its container and returns it,
 * without attaching it, and adds no listeners or other behaviour of its own.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;

public class ClosedActivity extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        view = inflater.inflate(R.layout.createcomplain, container, false);



        return view;
    }
}
