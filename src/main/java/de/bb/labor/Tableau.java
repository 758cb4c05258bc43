/*
 * Holds one simplex tableau in exchange form: m constraint rows over q variables, with right-hand
 * sides in the last column and the objective in the last row, plus labels tracking which variable
 * sits on each row and column. loeseAllgemein first runs dual simplex steps until every right-hand
 * side is non-negative, then primal steps until the objective row is non-negative, each step
 * pivoting through change. It then reads off the solution and a status code. auslotung compares
 * that result with the shared BranchAndBound state and either records it or queues two children,
 * each made of this tableau's starting rows plus one bound row.
 */
package de.bb.labor;

import java.util.ArrayList;

public class Tableau {
	private Double[][] array;
	/**
	 * Snapshot taken before each pivot, so changeAll can read the old values while array is
	 * rewritten.
	 */
	private Double[][] oldarray;
	/**
	 * Unpivoted copy of the input; children are built from it, so every bound row added along a
	 * branch stays in its descendants.
	 */
	private Double[][] initArray;
	/**
	 * Labels x1..xq for column slots 0..q-1 and y1..ym for row slots q..q+m-1; each pivot swaps
	 * the labels of its row and column.
	 */
	private String[] spalten;
	private Double[] loesung;
	private Double[] loesungMitArt;

	private Integer pivotzeile = 0;
	private boolean loesbar = true;
	private final double TOLERANZ = 1e-6; // Maximale Abweichung, die noch akzeptiert wird
	/**
	 * Objective value of the solved relaxation; NaN until setSolution runs on a solvable tableau,
	 * and the value auslotung compares with the bound.
	 */
	private double fUpper = Double.NaN;

	// Indizes des Pivot-Elements.
	private Integer pivotspalte = 0;
	/**
	 * Static, so nummer counts tableaus in creation order across all instances.
	 */
	private static int counter = 0;
	private int nummer;
	private double pivotwert;
	private int m; // Anzahl der Zeilen
	private int q; // Anzahl der Spalten
	private int ebene;
	private boolean keineZulässigeLoesung = false;
	private boolean keineOptimaleLoesung = false;
	private boolean mehrereOptimaleLoesungen = false;
	
	private BranchAndBound bAndB;

	public Tableau(Double[][] arrayIn) {
		this(arrayIn, 0, null);
	}
	
	public Tableau(Double[][] arrayIn, int ebene, BranchAndBound bAndBInput){
		// The input has one extra column for right-hand sides and one extra row for the objective,
		// e.g. a 3x4 input gives m = 2 and q = 3.
		this.q = arrayIn[0].length - 1;
		this.m = arrayIn.length - 1;
		
		spalten = new String[q + m];

		loesung = new Double[q + 1];
		
		//Zusatzangabe 0:keine zulässige Lösung 
		//				1:zulässig aber nicht optimal
		//				2:mehrere optimale
		//				3:optimal und eindeutig
		loesungMitArt = new Double[q + 2];

		// copyValues builds new arrays, so pivoting never writes into the caller's rows.
		array = copyValues(arrayIn, m, q);
		oldarray = copyValues(array, m, q);
		initArray = copyValues(array, m, q);
		
		counter++;
		nummer = counter;
		this.bAndB = bAndBInput;
		this.ebene = ebene;
		
		pivotwert = array[0][0];

		for (int i = 0; i < q + m; i++) {
			if (i < q)
				spalten[i] = "x" + (i + 1);
			else
				spalten[i] = "y" + (i - q + 1);
		}
	}

	/**
	 * The dual phase runs first because the primal ratio test needs non-negative right-hand sides;
	 * loesbar turning false stops both loops and leads to NaN results.
	 */
	public void loeseAllgemein() {
		while (loesbar && !isSolvedDual()) {
			loeseDual();
		}
		while (loesbar && !isSolvedPrimal()) {
			loesePrimal();
		}
		
		// mehrereOptimale reads loesung, and setArt reads the flags set while solving and by
		// mehrereOptimale, so this order is needed.
		setSolution();
		mehrereOptimale();
		setArt();
	}
	
	/**
	 * Needs bAndB to be set. Prunes when unsolvable or worse than the best integer value so far.
	 * An integral result at least as good becomes the new incumbent, or an extra solution on a
	 * tie within TOLERANZ. Otherwise it branches on the first fractional variable.
	 */
	public void auslotung(){
		//Randfall 0 Lösungen
		if(loesbar && !(fUpper < bAndB.untereSchranke - TOLERANZ)){
			if (fUpper >= bAndB.untereSchranke - TOLERANZ && werteZulaessig()) {
				// A value higher by more than TOLERANZ replaces the incumbent; the list is cleared
				// because it only held ties of the old incumbent.
				if(fUpper > bAndB.untereSchranke + TOLERANZ){
					bAndB.untereSchranke = fUpper;
					// Stores this array itself, so later sign changes and rounding in
					// BranchAndBound also show in loesung.
					bAndB.gesamtloesung = loesung;
					bAndB.loesungsListe.clear();
				}
				else if(Math.abs(fUpper - bAndB.untereSchranke) <= TOLERANZ){
					bAndB.loesungsListe.add(loesung);
				}
			} else {
				// werteZulaessig failed, so some x is fractional and the index found is below q;
				// e.g. x2 = 2.5 gives index 1 with bounds 2 and 3.
				int index = getIndexOfDecimal();
				double abgerundet = Math.floor(loesung[index]);
				double aufgerundet = abgerundet + 1;
				
				// The left row reads x <= floor, the right one -x <= -(floor + 1), i.e. x >= floor
				// + 1; with 2.5 the coefficient and right-hand side are (1, 2) and (-1, -3).
				Double[] neu = neuesArray(index, abgerundet, 0);
				Double[] neu2 = neuesArray(index, aufgerundet, 1);
				
				// Each child restarts the simplex from unpivoted rows; the right child's negative
				// right-hand side sends it through the dual phase first.
				Tableau links = new Tableau(create2dArray(neu), ebene + 1, bAndB);
				bAndB.queue.add(links);
				
				Tableau rechts = new Tableau(create2dArray(neu2), ebene + 1, bAndB);
				bAndB.queue.add(rechts);
			}
		}
	}

	private void setSolution() {
		if (loesbar) {
			// Pivots may have moved x labels into row slots, so their q positions are looked up
			// first.
			int[] orte = new int[q];
			int z = 0;
			for (int i = 0; i < q + m; i++) {
				if (spalten[i].charAt(0) == 'x') {
					orte[z] = i;
					z++;
				}
			}

			for (int i = 0; i < q; i++) {
				String variablenname = spalten[orte[i]];
				// Nummer hinter dem "x", auch mehrstellig
				int kNummerInt = Integer.parseInt(variablenname.substring(1)) - 1;
				// An x still in a column slot is nonbasic and worth 0; one in slot q+i is basic
				// and takes row i's right-hand side.
				if (orte[i] < q) {
					loesung[kNummerInt] = 0.0;
					loesungMitArt[kNummerInt] = 0.0;
				} else {
					loesung[kNummerInt] = array[orte[i] - q][q];
					loesungMitArt[kNummerInt] = array[orte[i] - q][q];
				}
			}
			loesung[q] = array[m][q];
			loesungMitArt[q] = array[m][q];
			fUpper = loesung[q];
		} else {
			// loesungMitArt is one slot longer; setArt fills that last slot.
			for (int i = 0; i < loesung.length; i++) {
				loesung[i] = Double.NaN;
				loesungMitArt[i] = Double.NaN;
			}
		}
	}

	/**
	 * Builds a fresh (m+1) x (q+1) array; source needs at least that many rows and columns, and
	 * any extra ones are dropped.
	 */
	private Double[][] copyValues(Double[][] source, int m, int q) {
		Double[][] neu = new Double[m + 1][q + 1];
		for (int i = 0; i <= m; i++) {
			for (int e = 0; e < q + 1; e++) {
				neu[i][e] = (double) source[i][e];
			}
		}
		return neu;
	}

	/**
	 * Optimal once no objective entry in the variable columns is negative; this check uses no
	 * tolerance.
	 */
	private boolean isSolvedPrimal() {
		boolean solved = true;
		for (int i = 0; i < q; i++) {
			if (array[m][i] < 0) {
				solved = false;
			}
		}
		return solved;
	}

	/**
	 * Unbounded when the pivot column has no constraint entry above TOLERANZ. This flags it and stops
	 * solving.
	 */
	private boolean getPrimaerLoesbar() {
		int anzahlPos = 0;
		for (int i = 0; i < m; i++) {
			if (array[i][pivotspalte] > TOLERANZ) {
				anzahlPos++;
			}
		}
		if (anzahlPos > 0) {
			loesbar = true;
		} else {
			keineOptimaleLoesung = true;
			loesbar = false;
		}
		return loesbar;
	}

	private boolean isSolvedDual() {
		for (int i = 0; i < m; i++) {
			if (array[i][q] < -TOLERANZ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Infeasible when the pivot row has no entry below -TOLERANZ, since no column can raise its
	 * negative right-hand side.
	 */
	private boolean getdualloesbar() {
		int anzahlNeg = 0;
		for (int i = 0; i < q; i++) {
			if (array[pivotzeile][i] < -TOLERANZ) {
				anzahlNeg++;
			}
		}
		if (anzahlNeg > 0) {
			return true;
		} else {
			keineZulässigeLoesung = true;
			loesbar = false;
			return false;
		}
	}

	/**
	 * Picks the row with the smallest right-hand side, the first one on ties.
	 */
	private int findPivotZeiledual() {
		Double min = Double.MAX_VALUE;
		int pivot = 0;
		for (int i = 0; i < m; i++) {
			if (array[i][q] < min) {
				pivot = i;
				min = array[i][q];
			}
		}
		return pivot;
	}

	/**
	 * Entries not below -TOLERANZ get -MAX_VALUE, so only negative entries compete. The largest
	 * ratio of objective entry to row entry wins, and ties keep the first.
	 */
	private int findPivotSpalteDual(int zeile) {
		int i;
		int spalte = 0;
		Double[] hilfszeile = new Double[q];
		Double result;
		for (i = 0; i < q; i++) {
			result = -Double.MAX_VALUE;
			if (array[zeile][i] < -TOLERANZ) {
				result = array[m][i] / array[zeile][i];
			}
			hilfszeile[i] = result;
		}
		// Example: row (-2, 1, -4) with objective (6, 3, 4) gives ratios -3, -MAX_VALUE and -1, so
		// column 2 wins.
		Double maxvalue = hilfszeile[0];
		for (i = 0; i < q; i++) {
			if (hilfszeile[i] > maxvalue) {
				spalte = i;
				maxvalue = hilfszeile[i];
			}
		}
		return spalte;
	}

	private void loeseDual() {

		// Row first, then the infeasibility check on that row, then the column; pivotwert is
		// stored before change inverts the pivot entry.
		pivotzeile = findPivotZeiledual();
		if (getdualloesbar()) {
			pivotspalte = findPivotSpalteDual(pivotzeile);
			pivotwert = array[pivotzeile][pivotspalte];
			change();
		} else {
			loesbar = false;
		}

	}

	/**
	 * Minimum ratio test over entries above TOLERANZ. getPrimaerLoesbar has already made sure one
	 * exists.
	 */
	private int findPivotZeilePrimal() {
		double pivotZeileMinimum = Double.MAX_VALUE;
		int zeile = 0;
		double[] hilfsspalte = new double[m];
		for (int i = 0; i < m; i++) {
			if (array[i][pivotspalte] > TOLERANZ) {
				hilfsspalte[i] = (array[i][q]) / (array[i][pivotspalte]);
			} else {
				hilfsspalte[i] = Double.MAX_VALUE;
			}
		}
		for (int i = 0; i < m; i++) {
			// Ratios below -TOLERANZ are skipped and strict < keeps the first tie; e.g. right-hand
			// sides 4 and 6 over entries 2 and 1 give ratios 2 and 6, so row 0.
			if ((hilfsspalte[i] < pivotZeileMinimum) && (hilfsspalte[i] >= -TOLERANZ)) {
				pivotZeileMinimum = hilfsspalte[i];
				zeile = i;
			}
		}
		return zeile;
	}

	/**
	 * Picks the most negative objective entry, and with <= the last tie wins, e.g. (-3, 1, -3)
	 * gives column 2.
	 */
	private int findPivotSpaltePrimal() {
		int spalte = 0;
		double pivotMinimum = array[m][0];
		for (int i = 0; i < q; i++) {
			if (array[m][i] <= pivotMinimum) {
				pivotMinimum = array[m][i];
				spalte = i;
			}
		}
		return spalte;
	}

	private void loesePrimal() {
		// Column first, then the unboundedness check on that column, then the row.
		pivotspalte = findPivotSpaltePrimal();
		if (getPrimaerLoesbar()) {
			pivotzeile = findPivotZeilePrimal();
			pivotwert = array[pivotzeile][pivotspalte];
			change();
		} else {
			loesbar = false;
		}
	}

	private void mehrereOptimale() {
		// Tritt auf wenn loesung(koordinaten von xi) eine x = 0 enthält
		for (int i = 0; i < loesung.length - 1; i++) {
			// Compares unboxed values, so NaN entries from an unsolvable tableau never set the
			// flag.
			if (loesung[i] == 0) {
				mehrereOptimaleLoesungen = true;
			}
		}
	}
	
	private void setArt(){
		// Einstellen der Lösungsart
		if (keineZulässigeLoesung){
			loesungMitArt[q+1] = 0.0;
		}
		else if (keineOptimaleLoesung){
			loesungMitArt[q+1] = 1.0;
		}
		else if (mehrereOptimaleLoesungen){
			loesungMitArt[q+1] = 2.0;
		}
		else{
			loesungMitArt[q+1] = 3.0;
		}
	}

	/**
	 * One exchange step: the pivot p becomes 1/p, the rest of its column c becomes -c/p, the rest
	 * of its row r becomes r/p, and every other entry d becomes d - r*c/p; with p = 2, r = 4, c =
	 * 6, d = 10 these are 0.5, -3, 2 and -2.
	 */
	private void change() {
		// Snapshot first, since changeAll needs the values from before the pivot row and column
		// change.
		oldarray = copyValues(array, m, q);
		changeSpalten();
		// Pivotelement = 1 / (Pivotelement)
		array[pivotzeile][pivotspalte] = (1 / array[pivotzeile][pivotspalte]);

		changePivotSpalte();

		changePivotZeile();

		changeAll();
	}

	private void changeSpalten() {
		// Row i's label sits at slot q+i.
		String temp = spalten[pivotzeile + q];
		spalten[pivotzeile + q] = spalten[pivotspalte];
		spalten[pivotspalte] = temp;
	}

	private void changePivotSpalte() {
		// Alle werte in der Spalte werden durch das Pivotelement geteilt und
		// anschließend negiert
		for (int i = 0; i <= m; i++) {
			if (i != pivotzeile) {
				// Divides by pivotwert, the old pivot value, because the array entry already holds
				// its reciprocal.
				array[i][pivotspalte] = array[i][pivotspalte] / pivotwert * -1;
			}
		}
	}

	private void changePivotZeile() {
		// Zeile wird durch das Pivotelement geteilt
		for (int i = 0; i <= q; i++) {
			if (i != pivotspalte) {
				array[pivotzeile][i] = array[pivotzeile][i] / pivotwert;
			}
		}
	}

	private void changeAll() {
		// N2 = N1 - (a,b/c *d,e)
		for (int i = 0; i <= m; i++) {
			for (int e = 0; e <= q; e++) {
				if (i != pivotzeile && e != pivotspalte) {
					// Reads only oldarray, so entries already updated in this step never feed into
					// others.
					array[i][e] = oldarray[i][e]
							- (((oldarray[pivotzeile][e] * oldarray[i][pivotspalte]) / pivotwert));
				}
			}
		}
	}

	public void printArray() {
		for (int i = 0; i < m + 1; i++) {
			for (int e = 0; e < q + 1; e++) {
				System.out.print(array[i][e] + " ");
			}
			System.out.println();
		}
	}

	private Double[][] create2dArray(Double[] neu) {
		// The child gets m+1 constraint rows: this tableau's starting rows, the bound row at index
		// m, then the starting objective row.
		Double[][] ar = new Double[m + 2][q + 1];
		for (int i = 0; i < m; i++) {
			for (int e = 0; e < q + 1; e++) {
				ar[i][e] = initArray[i][e];
			}
		}
		//Neue Zeile
		for (int i = 0; i < q + 1; i++) {
			ar[m][i] = neu[i];
		}
		//Zielfunktion
		for (int i = 0; i < q+1; i++) {
			ar[m + 1][i] = initArray[m][i];
		}
		return ar;
	}

	/**
	 * Flag 0 gives coefficient 1 and right-hand side schranke, any other flag gives -1 and
	 * -schranke; all other columns are 0.
	 */
	private Double[] neuesArray(int index, double schranke, int flag) {
		Double[] ar = new Double[q + 1];
		for (int i = 0; i < ar.length; i++) {
			if (i == index) {
				if (flag == 0) {
					ar[i] = 1.0;
				} else {
					ar[i] = -1.0;
				}
			} else if (i != index && i != (q)) {
				ar[i] = 0.0;
			} else {
				if (flag == 0) {
					ar[i] = schranke;
				} else {
					ar[i] = -1 * schranke;
				}
			}
		}
		return ar;
	}

	private int getIndexOfDecimal() {
		// Scans all q+1 entries, objective included, but auslotung only calls it once
		// werteZulaessig has found a fractional x, so an x index comes first.
		for (int i = 0; i < loesung.length; i++) {
			if (Math.abs(Math.round(loesung[i]) - loesung[i].floatValue()) > TOLERANZ) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	private boolean werteZulaessig() {
		for (int i = 0; i < loesung.length - 1; i++) {
			// Within TOLERANZ of the nearest integer counts as integral; the objective value at
			// index q is not checked.
			boolean ganzzahlig = Math.abs(Math.round(loesung[i]) - loesung[i].floatValue()) < TOLERANZ;
			if (!ganzzahlig) {
				return false;
			}
		}
		return true;
	}
	
	public void printStepSolution() {
		// Ermöglicht uns nur die XI mithilfe der String-Liste zu
		// identifizieren.
		ArrayList<Integer> orte = new ArrayList<Integer>();
		for (int i = 0; i < q + m; i++) {
			if (spalten[i].charAt(0) == 'x') {
				orte.add(i);
			}
		}
		for (Integer e : orte) {
			if (e < q) {
				System.out.println(spalten[e] + ": " + 0);
			} else {
				System.out.println(spalten[e] + ": " + array[e - q][q]);
			}
		}
		System.out.println("Zielfunktionswert: " + array[m][q]);
		if (!loesbar) {
			System.out.println("P hat keine optimle Lösung");
		}
	}
	
	public void printAll() {
		// Prints an (m+2) x (q+2) grid: column labels, each constraint row led by its row label,
		// then the objective row.
		for (int i = 0; i < m + 2; i++) {
			for (int e = 0; e < q + 2; e++) {
				if (i == 0) {
					if (e == 0 || e > q) {
						System.out.print("-   ");
					} else {
						System.out.print(spalten[e - 1] + " ");
					}
				}
				if (i > 0 && i < m + 1) {
					if (e == 0) {
						// Printed row i shows array row i-1, whose label is at slot q+i-1.
						System.out.print(spalten[(q - 1) + i] + " ");
					} else {
						System.out.print(array[i - 1][e - 1] + " ");
					}
				}
				if (i == m + 1) {
					if (e == 0 || e > (q+1)) {
						System.out.print("-   ");
					} else {
						System.out.print(array[i - 1][e - 1] + " ");
					}
				}
			}
			System.out.println();
		}
	}
	
	public int getNummer(){
		return nummer;
	}
	
	public int getQ() {
		return q;
	}
	
	public BranchAndBound getbAndB() {
		return bAndB;
	}
	
	/**
	 * Must be set before auslotung on a tableau built with the one-argument constructor; the
	 * BranchAndBound constructor does this for its root.
	 */
	public void setbAndB(BranchAndBound bAndB) {
		this.bAndB = bAndB;
	}
}
