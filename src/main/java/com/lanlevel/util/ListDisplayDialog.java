/*
 * Shows an array of strings as a selectable list in an AlertDialog, passing the chosen index to
 * the caller's listener, with a Back button that just closes the dialog. The static show builds an
 * instance and displays it in one call; an instance can also be kept and shown again.
 */
package com.lanlevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.lanlevel.android.R;

public class ListDisplayDialog { 

	private String [] list;
	private String title;
	private DialogInterface.OnClickListener responder;
	
	public ListDisplayDialog(String theTitle, String [] displayList, DialogInterface.OnClickListener res) 
	{
        list = displayList;
        title = theTitle;
        responder = res;
	}
	
	public static void show(Activity context, String title, String[] list, DialogInterface.OnClickListener responder)
	{
	      new ListDisplayDialog(title, list, responder).show(context);
	}
	
	public void show(Activity context)
	{
		// Nothing is shown for an activity that is finishing.
		if (!context.isFinishing()) 
		{
            ArrayAdapter<String> arr = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            // responder receives the tapped row's index as which, and the dialog closes after the
            // tap.
            builder.setAdapter(arr, responder);
            builder.setNegativeButton(context.getResources().getString(R.string.back), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            builder.show();
        }
	}
	
}
