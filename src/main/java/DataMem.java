/*
 * Holds one channel of a display element: its priority, its datatype and the elements sent for it,
 * with a cursor and two flags. Callers take elements one by one through GetNextElementEPNP until
 * IsNextElement is false. ResetEPNP rewinds the cursor and clears replies and validity before the
 * next round. The constructor always creates exactly one element, so a channel starts with one
 * query.
 */
import java.util.ArrayList;

/** Jeden kanal prvku: priorita, datovy typ a elementy EPNP k odeslani */
public class DataMem extends Request {

	enum PRIORITY { priorityHI, priorityLOW }

	PRIORITY priority;
	String datatype; //typ pro SystemQueue.parseDataType
	ArrayList<ElementEPNP> elementy = new ArrayList<ElementEPNP>();
	int dalsi = 0; //index dalsiho neodeslaneho elementu
	boolean lastInQueue = false; //posledni kanal odebrany z fronty
	boolean ceka = false; //kanal ceka na odpoved

	DataMem(MyBase prvek, PRIORITY priority, String datatype, String dotaz, String data) {
		this.obj = prvek;
		this.priority = priority;
		this.datatype = datatype;
		elementy.add(new ElementEPNP(this, dotaz, data));
	}

	public ElementEPNP GetNextElementEPNP() {
		if (!IsNextElement()) return null;
		return elementy.get(dalsi++);
	}

	public boolean IsNextElement() {
		return dalsi < elementy.size();
	}

	public void ResetEPNP() {
		dalsi = 0;
		lastInQueue = false;
		for (ElementEPNP element : elementy) {
			element.odpoved = null;
			element.valid = false;
		}
	}

	public MyBase getParent() {
		return (MyBase) obj;
	}
}
