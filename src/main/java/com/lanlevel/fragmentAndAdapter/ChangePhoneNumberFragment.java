package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
public class ChangePhoneNumberFragment extends Fragment {
	void submitPhoneNumber(boolean confirmed) {}
	void showDialingCodeDialog() {}
}
