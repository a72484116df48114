/*
 * Base for the display elements: the constructor takes name and bounds from fields 1 to 5 of a
 * comma-separated settings line, and subclasses fill kanaly. GetNextChannelForRead hands out a
 * channel only once until its reply arrives, because it sets ceka and ProcessData clears it.
 * ProcessData shows each valid reply through Zobraz and clears the error colour. It passes a
 * received invalid reply to the queue and turns the panel red for a missing one. For the channel
 * marked last in the queue, it rearms the HI or LOW refresh timer.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import javax.swing.JPanel;

/** Zakladni trida prvku vizualizace, radek nastaveni: Trida,jmeno,x,y,sirka,vyska,... */
public abstract class MyBase extends JPanel {

	VisXPort visXPort;
	int ID; //poradi prvku v nastaveni
	DataMem[] kanaly;

	MyBase(VisXPort visXPort, String param) {
		super(new BorderLayout());
		this.visXPort = visXPort;
		// Counts the elements already added; VisXPort adds each one only after construction, so
		// the first element gets ID 1.
		ID = visXPort.listArrayMyBase.size() + 1;
		setName(Tool.GetStringIndex(1, param));
		setBounds(Tool.GetParamIndex(2, param), Tool.GetParamIndex(3, param), Tool.GetParamIndex(4, param), Tool.GetParamIndex(5, param));
	}

	//zobrazi prectenou hodnotu kanalu
	abstract void Zobraz(DataMem dataMem, double hodnota);

	public int getPocetKanalu() {
		return kanaly.length;
	}

	public String getNameWithID() {
		return getName() + "_" + ID;
	}

	//kanal, ktery ma danou prioritu a neceka na odpoved, od ted ceka
	public DataMem GetNextChannelForRead(int kanal, DataMem.PRIORITY priority) {
		DataMem dataMem = kanaly[kanal];
		if (dataMem.priority != priority || dataMem.ceka) return null;
		dataMem.ceka = true;
		return dataMem;
	}

	public void ProcessData(DataMem dataMem) {
		dataMem.ceka = false;
		for (ElementEPNP element : dataMem.elementy) {
			if (element.valid) {
				Zobraz(dataMem, visXPort.queue.parseDataType(element.getHodnota(), dataMem.datatype));
				setErrorState(false);
			}
			else if (element.odpoved != null) visXPort.queue.evaluateErrorType(element.odpoved, dataMem);
			else setErrorState(true);
		}
		//bez noveho casu REFRESH by se po prvnim kole uz necetlo
		if (dataMem.lastInQueue) {
			if (dataMem.priority == DataMem.PRIORITY.priorityHI) visXPort.queue.setTimerREFRESH_HI();
			else visXPort.queue.setTimerREFRESH_LOW();
		}
	}

	public void setErrorState(boolean chyba) {
		setBackground(chyba ? Color.RED : null);
	}
}
