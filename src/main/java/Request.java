/** Pozadavek na komunikaci */
public class Request {
	/**
	 * DataMem keeps its owning MyBase here, and getParent casts it back.
	 */
	Object obj; //prvek, pro ktery je pozadavek urcen
}
