/*
 * Slider for one LOW read channel whose replies move the knob; a user change is sent at once
 * through RefreshQueueManual as a HI write of the same query. Fields 8 and 9 give the range, and
 * the tick steps come from the width that setBounds in the MyBase constructor has already set.
 * bCteni stops a value set by a read from firing a write back. No write goes out while the knob is
 * still being dragged.
 */
import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Posuvnik jednoho kanalu LOW, nastavena hodnota se hned zapise: MySlider,jmeno,x,y,sirka,vyska,dotaz,typ,min,max */
public class MySlider extends MyBase implements ChangeListener {

	JSlider slider;
	boolean bCteni = false; //hodnota nastavena ctenim se nezapisuje

	MySlider(VisXPort visXPort, String param) {
		super(visXPort, param);
		int min = Tool.GetParamIndex(8, param);
		int max = Tool.GetParamIndex(9, param);
		kanaly = new DataMem[] { new DataMem(this, DataMem.PRIORITY.priorityLOW, Tool.GetStringIndex(7, param), Tool.GetStringIndex(6, param), "") };
		slider = new JSlider(min, max, min);
		slider.setMajorTickSpacing(Tool.GetSliderMajorStep(getWidth(), min, max));
		slider.setMinorTickSpacing(Tool.GetSliderMinorStep(getWidth(), min, max));
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setOpaque(false);
		setBorder(BorderFactory.createTitledBorder(getName()));
		slider.addChangeListener(this);
		add(slider);
	}

	void Zobraz(DataMem dataMem, double hodnota) {
		bCteni = true;
		slider.setValue((int) Math.round(hodnota));
		bCteni = false;
	}

	//hodnotu nastavenou uzivatelem zapise jako hex v typu kanalu (byte 2, word 4, long 8 cislic)
	public void stateChanged(ChangeEvent e) {
		if (bCteni || slider.getValueIsAdjusting()) return;
		String typ = kanaly[0].datatype;
		int cislic = typ.indexOf("byte") > -1 ? 2 : (typ.indexOf("long") > -1 ? 8 : 4);
		// Example: 70 in a word channel formats to 00000046, and the last 4 digits, 0046, are
		// kept; -1 gives FFFFFFFF, so a byte channel writes FF.
		String data = String.format("%08X", slider.getValue()).substring(8 - cislic);
		visXPort.queue.RefreshQueueManual(new DataMem(this, DataMem.PRIORITY.priorityHI, typ, kanaly[0].elementy.get(0).dotaz, data));
	}
}
