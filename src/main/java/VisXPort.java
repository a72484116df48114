/*
 * Builds the main panel from a properties file and starts communication. Each prvekN line names a
 * class that is created by reflection through its (VisXPort, String) constructor and placed at its
 * own bounds. The panel is sized to the union of those bounds plus a 20-pixel strip that holds the
 * disconnected notice. Crypto's static key is set before any element is created. The queue and the
 * TCP communicator, which runs on its own thread, are created only after every element is in
 * listArrayMyBase.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Hlavni trida: panel s prvky, ktere zobrazuji hodnoty zarizeni pripojeneho pres TCP */
public class VisXPort extends JPanel {

	TcpIp communicator;
	Thread CommThread; //vlakno komunikace
	SystemQueue queue;
	ListArrayMyBase listArrayMyBase = new ListArrayMyBase();
	JLabel DisconnectedInfo = new JLabel("NEPRIPOJENO");

	//prvky z radku prvek1, prvek2, ... az do prvniho chybejiciho, trida je prvni polozka radku
	public VisXPort(Properties nastaveni) throws Exception {
		super(null);
		Crypto.heslo = nastaveni.getProperty("heslo", "");
		Rectangle plocha = new Rectangle();
		String radek;
		// Stops at the first missing number: with prvek1, prvek2 and prvek4, only two elements
		// load.
		for (int i = 1; (radek = nastaveni.getProperty("prvek" + i)) != null; i++) {
			MyBase prvek = (MyBase) Class.forName(Tool.GetStringIndex(0, radek))
					.getDeclaredConstructor(VisXPort.class, String.class).newInstance(this, radek);
			add(prvek);
			listArrayMyBase.add(prvek);
			// The starting Rectangle is at 0,0 with zero size, so the union still reaches the
			// origin and its width and height are the far right and bottom edges; for example, an
			// element at y 200 with height 40 gives a height of 240.
			plocha = plocha.union(prvek.getBounds());
		}
		//napis NEPRIPOJENO pod prvky, dokud se TcpIp nepripoji
		DisconnectedInfo.setForeground(Color.RED);
		DisconnectedInfo.setBounds(0, plocha.height, 200, 20);
		add(DisconnectedInfo);
		setPreferredSize(new Dimension(plocha.width, plocha.height + 20));

		queue = new SystemQueue(this, Integer.parseInt(nastaveni.getProperty("refresh")));
		communicator = new TcpIp(InetAddress.getByName(nastaveni.getProperty("ip")), Integer.parseInt(nastaveni.getProperty("port")), this);
		CommThread = new Thread(communicator);
		CommThread.start();
		queue.Start();
	}

	public static void main(String[] args) throws Exception {
		Properties nastaveni = new Properties();
		try (FileInputStream soubor = new FileInputStream(args.length > 0 ? args[0] : "nastaveni.properties")) {
			nastaveni.load(soubor);
		}
		JFrame okno = new JFrame("Vizualizace");
		okno.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		okno.add(new VisXPort(nastaveni));
		okno.pack();
		okno.setVisible(true);
	}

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
		// Example: 0x83 gives #83; this expects the sum already reduced to 0..255, since larger
		// values print more than two digits.
		return String.format("#%02X", sum);
	}
}
