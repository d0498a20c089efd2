/*
 * Lets the player adjust three match settings, all kept in the private "Guinote" preferences under
 * the keys "Ppunpartgana", "Ppuncotosgana" and "Pbaraja". onCreate loads them into fields, labels
 * the two text views and selects a deck radio button. Tapping a label opens a number-picker dialog
 * that updates only the field and its label. onPause reads the radio group and writes all three
 * fields back, so edits persist only when the activity pauses.
 */
package com.selbeno.guinote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class personalizar extends Activity {
	/**
	 * Working copies of the stored settings, shared between onCreate, the dialog callbacks and
	 * onPause.
	 */
	int punpartgana, puncotosgana,pbaraja;

	/**
	 * Returns the right edge of the window's visible frame, in screen coordinates.
	 */
	int Width() {
		Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return(rectangle.right);
	}
	/**
	 * Returns the bottom edge of the visible frame; like Width, this is an edge coordinate rather
	 * than a span.
	 */
	int Height() {
		Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return(rectangle.bottom);
		
	}
		
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalizar);
		SharedPreferences preferences = getSharedPreferences("Guinote", Context.MODE_PRIVATE);
		// Defaults apply only when a key has never been saved: 2 here, 3 for the second setting
		// and 40 for the deck.
		punpartgana = preferences.getInt("Ppunpartgana", 2);	
		((TextView) findViewById(R.id.textCotos)).setText(getString(R.string.pncotos)+" "+punpartgana+" "+getString(R.string.pncotos14));
		puncotosgana = preferences.getInt("Ppuncotosgana", 3);
		((TextView) findViewById(R.id.textGarras)).setText(getString(R.string.pngarras)+" "+puncotosgana+" "+getString(R.string.pngarras25));
		pbaraja = preferences.getInt("Pbaraja", 40);
		// Any stored deck value other than 36 or 48 selects pradio0, so an unknown value is shown
		// as the 40 option.
		if(pbaraja==36)((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio2);
		else if(pbaraja==48)((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio1);
		else ((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio0);

		findViewById(R.id.textCotos).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				RelativeLayout rl = new RelativeLayout(personalizar.this);
		        final NumberPicker aNumberPicker = new NumberPicker(personalizar.this);
		        // Limits this setting to 1 through 4.
		        aNumberPicker.setMaxValue(4);
		        aNumberPicker.setMinValue(1);
		        aNumberPicker.setValue(punpartgana);
		        // With wrapping off, the wheel stops at 4 instead of cycling back to 1.
		        aNumberPicker.setWrapSelectorWheel(false);
		        rl.setGravity(Gravity.CENTER);
		        rl.addView(aNumberPicker);	        
		        AlertDialog.Builder dialog = new AlertDialog.Builder(personalizar.this);
				dialog.setTitle(getString(R.string.pncotos));
				dialog.setView(rl);
				dialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Clearing focus makes the picker accept any number still being typed, so
						// getValue returns it.
						aNumberPicker.clearFocus();
						punpartgana = aNumberPicker.getValue();
						
						((TextView) findViewById(R.id.textCotos)).setText(getString(R.string.pncotos)+" "+punpartgana+" "+getString(R.string.pncotos14));
						
					}
				});
				// Cancel does nothing, which leaves both the field and the label as they were.
				dialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				dialog.create().show();
			}
				
		});
		findViewById(R.id.textGarras).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				RelativeLayout rl = new RelativeLayout(personalizar.this);
		        final NumberPicker aNumberPicker = new NumberPicker(personalizar.this);
		        // Limits this setting to 2 through 5.
		        aNumberPicker.setMaxValue(5);
		        aNumberPicker.setMinValue(2);
		        aNumberPicker.setValue(puncotosgana);
		        aNumberPicker.setWrapSelectorWheel(false);
		        rl.setGravity(Gravity.CENTER);
		        rl.addView(aNumberPicker);	        
		        AlertDialog.Builder dialog = new AlertDialog.Builder(personalizar.this);
				dialog.setTitle(getString(R.string.pngarras));
				dialog.setView(rl);
				dialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						aNumberPicker.clearFocus();
						puncotosgana = aNumberPicker.getValue();
						((TextView) findViewById(R.id.textGarras)).setText(getString(R.string.pngarras)+" "+puncotosgana+" "+getString(R.string.pngarras25));
						
						
					}
				});
				dialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				dialog.create().show();
			}
				
		});
		
	}

	
	@Override
	public void onPause() {
	    super.onPause();
	    final SharedPreferences.Editor editor = getSharedPreferences("Guinote",Context.MODE_PRIVATE).edit();
			// Maps the checked button back to a deck size: pradio0 gives 40, pradio1 gives 48 and
			// pradio2 gives 36. If none of them is checked, the value loaded in onCreate is saved
			// unchanged.
			if (((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio0) pbaraja = 40;
			else if (((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio1) pbaraja = 48;
			else if (((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio2) pbaraja = 36;
			editor.putInt("Ppunpartgana", punpartgana);			
			editor.putInt("Ppuncotosgana", puncotosgana);
			editor.putInt("Pbaraja", pbaraja);			
			// commit writes synchronously on the UI thread, so the values are stored before
			// onPause returns.
			editor.commit();
	}
	
	
	
}
