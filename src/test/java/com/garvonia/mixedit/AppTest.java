/*
 * Base for the Robolectric tests. Subclasses start MainActivity, drive it with touch events and
 * dialog button clicks, and then check both the fragment on screen and the mixture files on
 * external storage. Every helper that acts on the UI ends by idling the main looper, so posted
 * fragment transactions and dialogs have settled before the next lookup. The file helpers write
 * and read the layout the app uses: comment lines, a protein count, then one comma-separated line
 * per protein. The activity field holds whatever activity the last start or openMixture built.
 */
package com.garvonia.mixedit;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: taps, dialog answers, and the mixture files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	// One protein line per entry: the 22 fields of the mixture file
	protected static final String PROTEIN_1 = "32,28,36,44,12,12,4,68000.0,4,0,0,17000.0,0.0,0.0,10.0,10.0,40.0,2.5,11.5,0,2,2";
	protected static final String PROTEIN_2 = "10,12,-8,14,6,4,2,50000.0,2,1,0,20000.0,10000.0,0.0,5.0,4.0,30.0,4.0,9.0,0,3,1";
	protected static final String PROTEIN_3 = "5,6,2,7,3,2,1,60000.0,1,1,1,30000.0,20000.0,10000.0,2.0,2.0,50.0,3.0,10.0,0,1,1";

	protected MainActivity activity;

	protected void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/**
	 * Runs every task due on the main looper within one second of looper time, delayed posts
	 * included, without waiting in real time.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void tap(View view) {
		tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/**
	 * A down and an up 50 ms apart at one point make a click. They go through dispatchTouchEvent,
	 * so a view's own touch handling runs, such as PopoverView's check for a tap outside its
	 * content.
	 */
	private static void tapAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * The current screen is the fragment in the splash_layout container. It is null while the
	 * splash itself shows, so view, text and row fail there.
	 */
	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.splash_layout);
	}

	protected <T extends View> T view(int id) {
		return (T) screen().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected View row(int tableId, int index) {
		return ((ViewGroup) view(tableId)).getChildAt(index);
	}

	/**
	 * Only row 0 is tapped, which fits the one-row tables these screens use as menu entries.
	 */
	protected void tapRow(int tableId) {
		tap(row(tableId, 0));
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/**
	 * The dialog's custom view is cast to a TextView, so this works only for dialogs built around
	 * a text field. The text is set before the button is clicked.
	 */
	protected static void answer(String input, int which) {
		((TextView) shadowOf(dialog()).getView()).setText(input);
		answer(which);
	}

	protected static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.garvonia.protpure/files/" + name + ".ppmixture");
	}

	protected static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	/**
	 * The file is a comment line, the count, the lines and a closing newline. For example,
	 * write("mix", PROTEIN_1) stores "// test mixture\n1\n" followed by PROTEIN_1 and "\n".
	 */
	protected static void write(String name, String... proteins) throws IOException {
		file(name).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file(name))) {
			out.write(("// test mixture\n" + proteins.length + "\n" + String.join("\n", proteins) + "\n").getBytes());
		}
	}

	/** The protein lines of a mixture file, without its comments and count. */
	protected static String[] proteins(String name) throws IOException {
		// Worked example: "// test mixture\n1\nP\n" loses its comment line and becomes "1\nP\n".
		// The substring after the first newline is "P\n", which splits to ["P"] because split
		// drops trailing empty strings. A bare "//" line, as writeMixture emits, is also removed
		// by the pattern.
		String lines = read(name).replaceAll("(?m)^//.*\n", "");
		return lines.substring(lines.indexOf('\n') + 1).split("\n");
	}

	/** Starts the app and opens the named stored mixture in the Proteins menu. */
	protected void openMixture(String name) {
		start();
		tap(activity.menuButton);
		// Row 0 of tableView2 opens the stored-mixture list. The loop taps each row whose title
		// matches the name; if none matches, nothing is tapped and the list stays on screen.
		tapRow(R.id.tableView2);
		ViewGroup list = view(R.id.tableView1);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) tap(list.getChildAt(i));
	}

	/** Drags a wheel by a finger, steps rows up (or down when negative), as one scroll. */
	protected static void drag(View wheel, int steps) {
		// Worked example: a 250 px wheel gives 50 px rows, and the finger starts at 125. steps 2
		// moves it to 125 - 2.5*50 = 0, and steps -3 moves it to 125 + 3.5*50 = 300. Math.signum
		// on an int works through float, so the extra half row takes the sign of steps, and steps
		// 0 does not move at all.
		float rowHeight = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y - (steps + Math.signum(steps) / 2) * rowHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y - (steps + Math.signum(steps) / 2) * rowHeight, 0));
		idle();
	}

	protected static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps a value's button in the protein editor and returns the wheel its popover shows. */
	protected View openWheel(int buttonId) {
		tap(view(buttonId));
		return wheelIn(screen().getView());
	}

	/**
	 * A depth-first search in child order that returns the first WheelView met, or null. openWheel
	 * starts it from the screen's root view.
	 */
	private static View wheelIn(View view) {
		if (view instanceof kankan.wheel.widget.WheelView) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View wheel = wheelIn(((ViewGroup) view).getChildAt(i));
			if (wheel != null) return wheel;
		}
		return null;
	}

	/** Sets a value in the protein editor: its wheel turned by steps, then a tap beside the popover. */
	protected void turn(int buttonId, int steps) {
		// The wheel's parent is taken as the popover. The tap at (1,1) is in that view's own
		// coordinates, so with PopoverView it dismisses the popover whenever that point lies
		// outside the content's hit rect.
		View wheel = openWheel(buttonId), popover = (View) wheel.getParent();
		drag(wheel, steps);
		tapAt(popover, 1, 1);
	}
}
