/*
 * Tests the simplex tableau through what it prints. Each case builds the matrix, calls
 * loeseAllgemein and captures printStepSolution, printArray or printAll through Ausgabe. The
 * expected strings fix the output format: non-basic variables shown as 0, basic ones with their
 * value, then the objective value line.
 */
package de.bb.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TableauTest {

	// max 3x1 + 2x2, x1 + x2 <= 4, x1 + 3x2 <= 6: x1 = 4, x2 = 0, Wert 12
	private Tableau beispiel() {
		Tableau t = new Tableau(new Double[][] { { 1.0, 1.0, 4.0 }, { 1.0, 3.0, 6.0 }, { -3.0, -2.0, 0.0 } });
		t.loeseAllgemein();
		return t;
	}

	@Test
	public void loestLineareProgramm() {
		// x2 stays non-basic and prints as an integer 0, while x1 is basic with 4.0, giving 3·4 =
		// 12.
		assertEquals("x2: 0\nx1: 4.0\nZielfunktionswert: 12.0\n", Ausgabe.von(beispiel()::printStepSolution));
		// Rundungsfehler nahe 0 werden kein Pivotelement, primal (Wert 0.4) wie dual (Wert 0.36)
		Tableau primal = new Tableau(new Double[][] { { 4.0, 9.0, 16.5 }, { 2.0, 9.0, 17.0 }, { -4.0, -5.0, -6.5 },
				{ 1.0, 0.0, 4.0 }, { 0.0, 1.0, 0.0 }, { -0.1, -0.2, 0.0 } });
		// Dual of the primal above, with its rows and columns exchanged and signs adjusted for the
		// minimum.
		Tableau dual = new Tableau(new Double[][] { { 4.0, 5.0, 18.0 }, { -4.0, -6.0, -13.0 }, { 5.0, 0.0, 3.5 },
				{ -9.0, -9.0, -15.5 }, { 1.0, 0.0, 0.0 }, { -0.8, -0.1, 0.0 } });
		assertEquals(0.4, wert(primal), 1e-9);
		assertEquals(0.36, wert(dual), 1e-9);
	}

	private static double wert(Tableau t) {
		t.loeseAllgemein();
		String s = Ausgabe.von(t::printStepSolution);
		// The text after the last ": " is the objective value line, so this parses the final
		// value.
		return Double.parseDouble(s.substring(s.lastIndexOf(": ") + 2).trim());
	}

	@Test
	public void zeigtTableauNachDemPivotschritt() {
		// Ein Austausch x1 <-> y1 mit Pivot 1: Spalte -1 und 3, Rest z.B. 6 - 4 = 2 und -2 + 3 = 1
		Tableau t = beispiel();
		assertEquals("1.0 1.0 4.0 \n-1.0 2.0 2.0 \n3.0 1.0 12.0 \n", Ausgabe.von(t::printArray));
		// The header row and first column carry the labels, and after the exchange y1 names a
		// column while x1 names the first row.
		assertEquals("-   y1 x2 -   \nx1 1.0 1.0 4.0 \ny2 -1.0 2.0 2.0 \n-   3.0 1.0 12.0 \n",
				Ausgabe.von(t::printAll));
	}

	@Test
	public void meldetUnzulaessigeUndUnbeschraenkteProgramme() {
		// x1 <= 1 und x1 >= 2
		Tableau unzulaessig = new Tableau(new Double[][] { { 1.0, 1.0 }, { -1.0, -2.0 }, { -1.0, 0.0 } });
		// max x1 mit -x1 + x2 <= 1
		Tableau unbeschraenkt = new Tableau(new Double[][] { { -1.0, 1.0, 1.0 }, { -1.0, 0.0, 0.0 } });
		// Infeasible and unbounded programs end with the same message, so one check serves both.
		for (Tableau t : new Tableau[] { unzulaessig, unbeschraenkt }) {
			t.loeseAllgemein();
			assertTrue(Ausgabe.von(t::printStepSolution).endsWith("P hat keine optimle Lösung\n"));
		}
	}
}
