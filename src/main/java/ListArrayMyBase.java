/*
 * Lists the display elements in settings order with a cursor; getNextPrvek yields null past the
 * end until resetPosition.
 */
import java.util.ArrayList;

/** Prvky vizualizace v poradi z nastaveni */
public class ListArrayMyBase extends ArrayList<MyBase> {

	int pozice = 0;

	public void resetPosition() {
		pozice = 0;
	}

	//vrati dalsi prvek, na konci null
	public MyBase getNextPrvek() {
		if (pozice >= size()) return null;
		return get(pozice++);
	}
}
