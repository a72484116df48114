/*
 * Shows several HI read channels as one line of text. The constructor counts query/type pairs from
 * field 6 up to the first empty query and creates a channel for each, with '?' as its starting
 * value. Every reply replaces the value at that channel's index and refits the font to the panel
 * size.
 */
import java.awt.Font;
import java.util.Arrays;
import javax.swing.JLabel;

/** Popisek s hodnotami kanalu HI: MyLabelMulty,jmeno,x,y,sirka,vyska,dotaz1,typ1,dotaz2,typ2,... */
public class MyLabelMulty extends MyBase {

	JLabel label = new JLabel();
	String[] hodnoty;

	MyLabelMulty(VisXPort visXPort, String param) {
		super(visXPort, param);
		int pocet = 0;
		while (!Tool.GetStringIndex(6 + 2*pocet, param).isEmpty()) pocet++;
		kanaly = new DataMem[pocet];
		hodnoty = new String[pocet];
		for (int i = 0; i < pocet; i++) {
			kanaly[i] = new DataMem(this, DataMem.PRIORITY.priorityHI, Tool.GetStringIndex(7 + 2*i, param), Tool.GetStringIndex(6 + 2*i, param), "");
			hodnoty[i] = "?";
		}
		add(label);
		Zobraz();
	}

	void Zobraz(DataMem dataMem, double hodnota) {
		// Whole numbers drop the fraction: 50.0 shows as 50, while 26.8 stays 26.8.
		hodnoty[Arrays.asList(kanaly).indexOf(dataMem)] = hodnota == Math.rint(hodnota) ? String.valueOf((long) hodnota) : String.valueOf(hodnota);
		Zobraz();
	}

	//text "jmeno: hodnota1  hodnota2" nejvetsim pismem, ktere se vejde
	void Zobraz() {
		String text = getName() + ": " + String.join("  ", hodnoty);
		label.setFont(Tool.GetMaxFont("Dialog", Font.BOLD, label, text, getSize()));
		label.setText(text);
	}
}
