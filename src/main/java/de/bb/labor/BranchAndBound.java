/*
 * Runs a breadth-first branch and bound for an integer linear program. solve takes tableaus from
 * the front of queue, solves each relaxation and lets it prune, record a result or append two
 * children. The children share untereSchranke, gesamtloesung and loesungsListe through their
 * back-reference. Results are then sign-adjusted, rounded and cached.
 */
package de.bb.labor;

import java.util.ArrayList;
import java.util.Arrays;

public class BranchAndBound {

	private Tableau wurzel;
	private boolean max;
	public ArrayList<Tableau> queue;
	public Double untereSchranke;
	public Double[] gesamtloesung;
	public ArrayList<Double[]> loesungsListe;
	private boolean solved = false;

	public BranchAndBound(Tableau tableau, boolean max) {
		tableau.setbAndB(this);
		wurzel = tableau;
		this.max = max;
		queue = new ArrayList<Tableau>();
		queue.add(tableau);
		// One slot per variable plus the objective value; it stays all NaN if no integral solution
		// is ever recorded.
		gesamtloesung = new Double[wurzel.getQ() + 1];
		Arrays.fill(gesamtloesung, Double.NaN);
		untereSchranke = -Double.MAX_VALUE;
		loesungsListe = new ArrayList<Double[]>();
	}

	public synchronized ArrayList<Double[]> solve() {
		if(!solved){
			while (!queue.isEmpty()) {
				Tableau temp = queue.remove(0);
				temp.loeseAllgemein();
				temp.auslotung();
			}
			// The incumbent goes last, after any ties that auslotung collected for the same
			// objective value.
			loesungsListe.add(gesamtloesung);
			if (!max) {
				minAnpassung();
			}
			manipulateErrors();
			solved = true;
		}
		return loesungsListe;
	}

	private void minAnpassung() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			Double[] temp = loesungsListe.get(i);
			// Minimum -> minus Zielfunktionswert
			temp[temp.length - 1] = temp[temp.length - 1] * -1;
		}
	}

	private void manipulateErrors() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			Double[] temp = loesungsListe.get(i); 
			for (int e = 0; e < temp.length - 1; e++) {
				temp[e] = temp[e].isNaN() ? temp[e] : (double) Math.round(temp[e]);
			}
		}
	}

	public void printLoesung() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			System.out.println(Arrays.toString(loesungsListe.get(i)));
		}
	}

	public ArrayList<Double[]> getLoesungsListe() {
		return loesungsListe;
	}
}
