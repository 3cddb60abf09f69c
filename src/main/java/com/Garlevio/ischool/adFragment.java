package com.Garlevio.ischool;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class adFragment extends Fragment {


    /**
     * The system needs a public no-argument constructor to recreate fragments.
     */
    public adFragment() {
        // Required empty public constructor
    }

}
