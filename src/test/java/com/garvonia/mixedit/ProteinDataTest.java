/*
 * Tests ProteinData directly: parseData on mixture text, the text writeMixture produces, and the
 * overwrite question in saveScheme. Parsing and writing need no activity. saveScheme is first
 * given the started activity through setActivity, since it can raise a dialog.
 */
package com.garvonia.mixedit;

import android.content.DialogInterface;

import com.garvonia.mixedit.model.ProteinData;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProteinDataTest extends AppTest {

	@Test
	public void writeMixtureRoundTripsWhatParseDataReads() throws Exception {
		ProteinData data = new ProteinData();
		data.parseData("// comment\n2\n" + PROTEIN_1 + "\n" + PROTEIN_2 + "\n");
		assertEquals(2, data.noOfProteins);
		assertFalse(data.getHisTag(1));
		assertTrue(data.getHisTag(2));
		// Proteins holds the mixture's proteins from index 1, so get(2) is PROTEIN_2.
		assertEquals(8, data.Proteins.get(2).charges[2]);
		// The total is 10.0 from PROTEIN_1 plus 4.0 from PROTEIN_2.
		assertEquals(14.0, data.getTotalAmount(), 1e-9);
		ProteinData again = new ProteinData();
		again.parseData(data.writeMixture());
		assertEquals(again.writeMixture(), data.writeMixture());
		assertTrue(data.writeMixture().endsWith("//\n" + PROTEIN_1 + "\n" + PROTEIN_2 + "\n"));
	}

	@Test
	public void parseDataFlagsABadLineAndTheSchemeLine() {
		ProteinData data = new ProteinData();
		// A 23rd field makes the line bad, which is reported as noOfProteins -1.
		data.parseData("1\n" + PROTEIN_1 + ",7\n");
		assertEquals(-1, data.noOfProteins);
		data.parseData("1\n" + PROTEIN_1 + "\n");
		assertFalse(data.hasScheme);
		// A line after the counted proteins sets hasScheme.
		data.parseData("1\n" + PROTEIN_1 + "\n1,2,3\n");
		assertTrue(data.hasScheme);
	}

	@Test
	public void saveSchemeStoresUnderFilenameAndAsksBeforeOverwriting() throws Exception {
		start();
		ProteinData data = new ProteinData();
		data.setActivity(activity);
		data.parseData("1\n" + PROTEIN_1 + "\n");
		data.filename = "saved";
		// The first save to a new name returns true and raises no dialog.
		assertTrue(data.saveScheme());
		assertArrayEquals(new String[] {PROTEIN_1}, proteins("saved"));
		data.parseData("1\n" + PROTEIN_2 + "\n");
		data.saveScheme();
		assertEquals("A mixture with this name already exists. Do you want to overwrite it?", message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(new String[] {PROTEIN_1}, proteins("saved"));
		data.saveScheme();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] {PROTEIN_2}, proteins("saved"));
	}
}
