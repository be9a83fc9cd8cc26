package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
public class LastLocationFragment extends Fragment {
	void showDirections() {}
	void showLastLocationDetails(boolean show) {}
}
