/*
 * Robolectric tests of the personalizar screen, which shows and edits three settings kept in the
 * "Guinote" shared preferences: partidas per coto, cotos to win and the deck size. Each test
 * builds the activity and reads its labels and deck RadioGroup through the small helpers. It
 * drives the number dialogs with pick, which idles the main looper so a click's effects land
 * before the asserts. Robolectric gives every test a fresh application, so values written before
 * setupActivity are what onCreate reads. Values checked after controller.pause() are what onPause
 * wrote.
 */
package com.selbeno.guinote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class personalizarTest {
	/**
	 * Opens the preferences file that these tests expect personalizar to read on start and write
	 * on pause.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Guinote", Context.MODE_PRIVATE);
	}

	private static String text(personalizar screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * getCheckedRadioButtonId gives -1 when no button is checked, so a screen that checked none
	 * would fail every equality below.
	 */
	private static int deck(personalizar screen) {
		return ((RadioGroup) screen.findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId();
	}

	/** Taps the text, checks the picker's range and value, picks a value and presses the button. */
	private static void pick(personalizar screen, int id, int min, int max, int current, int value, int button) {
		screen.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's content view must hold the NumberPicker as its first child; any other
		// layout makes this cast throw.
		NumberPicker picker = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(min, picker.getMinValue());
		assertEquals(max, picker.getMaxValue());
		assertEquals(current, picker.getValue());
		picker.setValue(value);
		dialog.getButton(button).performClick();
		// Runs what the button click posted to the main looper, so the caller reads the label only
		// after the dialog's result has been applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openShowsStoredSettingsOrTheDefaults() {
		personalizar screen = Robolectric.setupActivity(personalizar.class);
		assertEquals("Partidas para ganar un coto: 2 (de 1 a 4)", text(screen, R.id.textCotos));
		assertEquals("Cotos para ganar: 3 (de 2 a 5)", text(screen, R.id.textGarras));
		// With nothing stored, the deck defaults to pradio0.
		assertEquals(R.id.pradio0, deck(screen));
		// A stored deck of 48 must check pradio1, and both counters at their maximum must show in
		// the labels of the next activity's onCreate.
		prefs().edit().putInt("Ppunpartgana", 4).putInt("Ppuncotosgana", 5).putInt("Pbaraja", 48).commit();
		screen = Robolectric.setupActivity(personalizar.class);
		assertEquals("Partidas para ganar un coto: 4 (de 1 a 4)", text(screen, R.id.textCotos));
		assertEquals("Cotos para ganar: 5 (de 2 a 5)", text(screen, R.id.textGarras));
		assertEquals(R.id.pradio1, deck(screen));
	}

	@Test
	public void deckButtonFollowsStoredDeck() {
		// Each pair is a stored deck size and the button expected: 36 checks pradio2, 40 checks
		// pradio0, and 52 also falls to pradio0.
		int[][] cases = {{36, R.id.pradio2}, {40, R.id.pradio0}, {52, R.id.pradio0}};
		for (int[] c : cases) {
			prefs().edit().putInt("Pbaraja", c[0]).commit();
			assertEquals("deck " + c[0], c[1], deck(Robolectric.setupActivity(personalizar.class)));
		}
	}

	@Test
	public void acceptShowsPickedGamesToWin() {
		personalizar screen = Robolectric.setupActivity(personalizar.class);
		// The picker must offer 1 to 4 and start at the default 2; choosing 4 and pressing the
		// positive button must rewrite the label.
		pick(screen, R.id.textCotos, 1, 4, 2, 4, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Partidas para ganar un coto: 4 (de 1 a 4)", text(screen, R.id.textCotos));
	}

	@Test
	public void cancelKeepsCotosToWin() {
		personalizar screen = Robolectric.setupActivity(personalizar.class);
		// Picks 5 but presses the negative button, so the label must keep the default 3.
		pick(screen, R.id.textGarras, 2, 5, 3, 5, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Cotos para ganar: 3 (de 2 a 5)", text(screen, R.id.textGarras));
	}

	@Test
	public void leavingStoresTheSettings() {
		ActivityController<personalizar> controller = Robolectric.buildActivity(personalizar.class).setup();
		personalizar screen = controller.get();
		// Sets partidas to 1, cotos to 4 and then the deck to pradio2, which the stored values
		// below expect as 36.
		pick(screen, R.id.textCotos, 1, 4, 2, 1, DialogInterface.BUTTON_POSITIVE);
		pick(screen, R.id.textGarras, 2, 5, 3, 4, DialogInterface.BUTTON_POSITIVE);
		screen.findViewById(R.id.pradio2).performClick();
		// pause() runs onPause, and the preferences are read right after it, so the screen has to
		// save there and synchronously enough to be seen.
		controller.pause();
		assertEquals(1, prefs().getInt("Ppunpartgana", 0));
		assertEquals(4, prefs().getInt("Ppuncotosgana", 0));
		assertEquals(36, prefs().getInt("Pbaraja", 0));
		// A new activity must read the saved values back, label and deck alike.
		personalizar again = Robolectric.setupActivity(personalizar.class);
		assertEquals("Cotos para ganar: 4 (de 2 a 5)", text(again, R.id.textGarras));
		assertEquals(R.id.pradio2, deck(again));
	}
}
