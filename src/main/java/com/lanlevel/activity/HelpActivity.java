package com.lanlevel.activity;
import android.app.Activity;
public class HelpActivity extends Activity {
}
