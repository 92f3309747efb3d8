/*
 * Stand-in for ZXingLite 1.1 (com.king.zxing), which is not served: the scan fragment. Its preview
 * is an empty SurfaceView, as there is no camera here.
 */
package com.king.zxing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {
    private CaptureHelper captureHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        captureHelper = new CaptureHelper(getActivity());
        return new SurfaceView(inflater.getContext());
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }
}
