/*
 * Tests the integer branch-and-bound search on small programs. Each tableau row is a constraint
 * with its right-hand side last, and the final row holds the objective coefficients. Each result
 * array holds the variable values followed by the objective value. The cases cover maximising,
 * minimising with >= constraints written as negated rows, ties between several optima, an early
 * best that gets overtaken, rounding noise near integer bounds, and a problem with no integer
 * point.
 */
package de.bb.labor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class BranchAndBoundTest {

	/**
	 * The flag selects maximising when true and minimising when false, as the cases below show.
	 */
	private static List<Double[]> loese(boolean max, Double[]... zeilen) {
		return new BranchAndBound(new Tableau(zeilen), max).solve();
	}

	@Test
	public void maximiertGanzzahlig() {
		// max 5x1 + 4x2, 6x1 + 4x2 <= 24, x1 + 2x2 <= 6
		List<Double[]> l = loese(true, new Double[] { 6.0, 4.0, 24.0 }, new Double[] { 1.0, 2.0, 6.0 },
				new Double[] { -5.0, -4.0, 0.0 });
		assertEquals(1, l.size());
		assertArrayEquals(new Double[] { 4.0, 0.0, 20.0 }, l.get(0));
	}

	@Test
	public void minimiertGanzzahlig() {
		// min 2x1 + 3x2, x1 + x2 >= 3.5, x1 >= 1.2
		List<Double[]> l = loese(false, new Double[] { -1.0, -1.0, -3.5 }, new Double[] { -1.0, 0.0, -1.2 },
				new Double[] { 2.0, 3.0, 0.0 });
		// Integer points with x1 + x2 >= 3.5 and x1 >= 2 cost 8 at (4,0), 9 at (3,1) and 10 at
		// (2,2), so only (4,0) remains.
		assertEquals(1, l.size());
		assertArrayEquals(new Double[] { 4.0, 0.0, 8.0 }, l.get(0));
	}

	@Test
	public void drucktLoesungen() {
		// One constraint 2x1 <= 3 and objective row -1 mean max x1, so the integer optimum is x1 =
		// 1 with value 1.
		BranchAndBound b = new BranchAndBound(new Tableau(new Double[][] { { 2.0, 3.0 }, { -1.0, 0.0 } }), true);
		b.solve();
		assertEquals("[1.0, 1.0]\n", Ausgabe.von(b::printLoesung));
	}

	@Test
	public void liefertAlleOptimalenLoesungen() {
		// max x1 + x2, x1 + x2 <= 2.5
		List<Double[]> l = loese(true, new Double[] { 1.0, 1.0, 2.5 }, new Double[] { -1.0, -1.0, 0.0 });
		Set<String> punkte = new HashSet<String>();
		for (Double[] loesung : l) {
			// The value is compared with a tolerance because it comes from floating-point
			// pivoting.
			assertEquals(2.0, loesung[2], 1e-9);
			punkte.add(loesung[0] + "," + loesung[1]);
		}
		// All three integer points with x1 + x2 = 2 reach the optimum, so each is kept.
		assertEquals(3, l.size());
		assertEquals(Set.of("2.0,0.0", "1.0,1.0", "0.0,2.0"), punkte);
		// max 0.1x1 + 0.3x2, x1 + 3x2 <= 3.5: (3,0) und (0,1) mit 0.3, bis auf Rundungsfehler
		l = loese(true, new Double[] { 1.0, 3.0, 3.5 }, new Double[] { -0.1, -0.3, 0.0 });
		// Both ties are kept although their values differ slightly through rounding.
		assertEquals(2, l.size());
		assertEquals(0.3, l.get(0)[2], 1e-9);
		assertEquals(0.3, l.get(1)[2], 1e-9);
	}

	@Test
	public void verwirftLoesungenEinesUeberholtenBesten() {
		// max 4x1 + 5x2 + 4x3, 5x1 + 6x2 + 4x3 <= 6.5: erst (1,0,0) mit 4, dann (0,1,0) mit 5
		List<Double[]> l = loese(true, new Double[] { 5.0, 6.0, 4.0, 6.5 }, new Double[] { -4.0, -5.0, -4.0, 0.0 });
		// Only solutions with the final best value survive, so (1,0,0) is gone.
		assertEquals(1, l.size());
		assertArrayEquals(new Double[] { 0.0, 1.0, 0.0, 5.0 }, l.get(0));
	}

	@Test
	public void rundungsfehlerMachtZweigNichtUnzulaessig() {
		// max 2x1 + 4x2, 5x1 + 6x2 <= 10.5, 2x1 + x2 >= 3
		List<Double[]> l = loese(true, new Double[] { 5.0, 6.0, 10.5 }, new Double[] { -2.0, -1.0, -3.0 },
				new Double[] { -2.0, -4.0, 0.0 });
		assertEquals(1, l.size());
		// Coordinates are compared with zero tolerance, so they must come out exactly integral.
		assertEquals(2.0, l.get(0)[0], 0.0);
		assertEquals(0.0, l.get(0)[1], 0.0);
		assertEquals(4.0, l.get(0)[2], 1e-9);
		// max 0.6x1 + 0.8x2, 0.4x1 + 0.1x2 <= 1.4, 0.1x1 + 0.4x2 <= 1.2, 0.5x1 + 0.2x2 <= 2.05
		l = loese(true, new Double[] { 0.4, 0.1, 1.4 }, new Double[] { 0.1, 0.4, 1.2 },
				new Double[] { 0.5, 0.2, 2.05 }, new Double[] { -0.6, -0.8, 0.0 });
		assertEquals(1, l.size());
		assertEquals(3.0, l.get(0)[0], 0.0);
		assertEquals(2.0, l.get(0)[1], 0.0);
		assertEquals(3.4, l.get(0)[2], 1e-9);
	}

	@Test
	public void ohneGanzzahligenPunktIstDerWertNaN() {
		// max x1, 2x1 <= 1, 2x1 >= 1: nur x1 = 0.5
		List<Double[]> l = loese(true, new Double[] { 2.0, 1.0 }, new Double[] { -2.0, -1.0 },
				new Double[] { -1.0, 0.0 });
		// No integer x1 fits, so the list still holds one entry whose coordinates are NaN.
		assertEquals(1, l.size());
		assertTrue(l.get(0)[0].isNaN());
		assertTrue(l.get(0)[1].isNaN());
	}
}
