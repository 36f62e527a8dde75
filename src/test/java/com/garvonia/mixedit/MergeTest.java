/*
 * Opens a stored mixture, reaches the merge screen through row 0 of tableView4, and merges with
 * its button and a confirming answer. The tests check the number the merged protein gets, the line
 * appended on done, how the subunit types of both proteins fill the editor's three slots, the
 * refusal when they need more, and how the two protein wheels keep from choosing the same protein.
 */
package com.garvonia.mixedit;

import android.content.DialogInterface;

import com.garvonia.mixedit.controller.MainEditFragment;
import com.garvonia.mixedit.controller.MergeFragment;

import org.junit.Test;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;

public class MergeTest extends AppTest {

	@Test
	public void mergeAppendsTheMergedProteinAndDoneSavesIt() throws Exception {
		write("mix", PROTEIN_1, PROTEIN_2);
		openMixture("mix");
		tapRow(R.id.tableView4);
		assertTrue(screen() instanceof MergeFragment);
		tap(view(R.id.button));
		assertEquals("The merged protein will be protein 3.", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof MainEditFragment);
		assertEquals("3", text(R.id.proteinNo));
		tap(view(R.id.done));
		// Worked numbers: the eighth field, 118000.0, is 68000.0 plus 50000.0, and each 14.0 is
		// the 10.0 and 4.0 of the same field in the two proteins added together.
		assertArrayEquals(new String[] {PROTEIN_1, PROTEIN_2,
				"42,40,-44,58,18,16,6,118000.0,4,2,1,17000.0,20000.0,10000.0,14.0,14.0,35.0,4.0,9.0,0,2,2"}, proteins("mix"));
	}

	@Test
	public void mergeFillsTheThreeSubunitSlotsOrRefuses() throws Exception {
		// protein 1 with types 1 and 3 only, then with types 1 and 2, merged with a protein of one type
		write("third", "5,6,2,7,3,2,1,60000.0,1,0,2,30000.0,0.0,15000.0,2.0,2.0,50.0,3.0,10.0,0,1,1", PROTEIN_1);
		write("second", PROTEIN_2, PROTEIN_1);
		// Each row holds count and size pairs for slots 1 to 3. "third"'s first protein has types
		// 1 and 3, and the merge packs them into slots 1 and 2, with PROTEIN_1's 4 x 17000 in slot
		// 3. "second" keeps PROTEIN_2's two types in order and puts PROTEIN_1's third.
		String[][] slots = {{"1", "30000", "2", "15000", "4", "17000"}, {"2", "20000", "1", "10000", "4", "17000"}};
		String[] names = {"third", "second"};
		for (int i = 0; i < 2; i++) {
			openMixture(names[i]);
			tapRow(R.id.tableView4);
			tap(view(R.id.button));
			answer(DialogInterface.BUTTON_POSITIVE);
			assertArrayEquals(slots[i], new String[] {text(R.id.noOfSub1), text(R.id.subunit1),
					text(R.id.noOfSub2), text(R.id.subunit2), text(R.id.noOfSub3), text(R.id.subunit3)});
		}
		write("four", PROTEIN_2, PROTEIN_3);
		openMixture("four");
		tapRow(R.id.tableView4);
		tap(view(R.id.button));
		// PROTEIN_2's two types and PROTEIN_3's three exceed the three slots, so the merge is
		// refused.
		assertEquals("Together these proteins have more than three types of subunit.", message());
	}

	@Test
	public void wheelsThatClashAreMovedApart() throws Exception {
		write("mix", PROTEIN_1, PROTEIN_2, PROTEIN_3);
		openMixture("mix");
		tapRow(R.id.tableView4);
		WheelView first = view(R.id.firstPicker), last = view(R.id.lastPicker);
		// The asserted positions never match: after this drag first is on 1 and last on 0, and
		// after last is dragged to 1, first is back on 0.
		drag(first, 1);
		assertEquals(1, first.getCurrentItem());
		assertEquals(0, last.getCurrentItem());
		drag(last, 1);
		assertEquals(0, first.getCurrentItem());
		drag(first, -1);
		assertEquals(1, last.getCurrentItem());
		tap(view(R.id.button));
		answer(DialogInterface.BUTTON_POSITIVE);
		// proteins 1 and 2 in that order: protein 1 has one subunit type, so protein 2's types follow it
		assertEquals("17000", text(R.id.subunit1));
		assertEquals("20000", text(R.id.subunit2));
	}
}
