import de.bb.labor.BranchAndBound;
import de.bb.labor.Tableau;

/**
 * Beispiel: nach "mvn -B package" mit "java -cp target/classes examples/Beispiel.java" starten.
 */
public class Beispiel {
	public static void main(String[] args) {
		// max 3x1 + 2x2 unter x1 + x2 <= 4, x1 + 3x2 <= 6
		Tableau lp = new Tableau(new Double[][] {
				{ 1.0, 1.0, 4.0 },
				{ 1.0, 3.0, 6.0 },
				{ -3.0, -2.0, 0.0 } });
		lp.loeseAllgemein();
		lp.printAll();
		lp.printStepSolution();

		// max 5x1 + 4x2 unter 6x1 + 4x2 <= 24, x1 + 2x2 <= 6, x ganzzahlig
		BranchAndBound bAndB = new BranchAndBound(new Tableau(new Double[][] {
				{ 6.0, 4.0, 24.0 },
				{ 1.0, 2.0, 6.0 },
				{ -5.0, -4.0, 0.0 } }), true);
		bAndB.solve();
		System.out.println("Ganzzahlige Lösungen:");
		bAndB.printLoesung();
	}
}
