package com.obtavo.txdvenues.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alnomex.logs.StepsLogHelper;

/**
 * Base of every content fragment: logs the ordering funnel step the fragment stands for.
 */
public class CoreFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per creation, so a recreated fragment logs its step again. requireContext is
        // safe here because onCreate comes after attach.
        StepsLogHelper.enterActivity(requireContext(), this);
    }
}
