package com.lanlevel.activity;
import android.support.v4.app.FragmentActivity;
public class HomeActivity extends FragmentActivity {
	public void displayImageEditOptions() {}
}
