import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Hlavni trida: panel s prvky, ktere zobrazuji hodnoty zarizeni pripojeneho pres TCP */
public class VisXPort extends JPanel {

	TcpIp communicator;
	Thread CommThread; //vlakno komunikace
	SystemQueue queue;
	ListArrayMyBase listArrayMyBase = new ListArrayMyBase();
	JLabel DisconnectedInfo = new JLabel("NEPRIPOJENO");

	public static void Print(String s) {
		System.out.println(s);
	}

	public static void PrintTM(String s) {
		System.out.println(printTime() + s);
	}

	public static String printTime() {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
	}

	public boolean isConnected() {
		return communicator.IsConnected;
	}

	//kontrolni soucet jako text: # a dve hex cislice
	public String getsumstring(int sum) {
		return String.format("#%02X", sum);
	}
}
