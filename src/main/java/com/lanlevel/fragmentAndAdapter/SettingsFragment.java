package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
import com.lanlevel.util.SessionUtil;
public class SettingsFragment extends Fragment {
	SessionUtil sessionUtil;
	float mTrackingFrequencySelected;
	void confirmDeleteProfile() {}
	void confirmLogUserOut() {}
	void displayUserNameChangeDialog() {}
	public void loadProfile() {}
}
