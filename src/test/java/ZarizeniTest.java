/*
 * End-to-end tests against the device server stubs/Zarizeni.java, which runs as its own java
 * process on a free port with its memory file and password. Each test builds a VisXPort from
 * nastaveni.properties pointed at that port and adds an element for @09 whose reads are expected
 * to fail. Cekej then polls the display every 100 ms for up to 30 s.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Program proti zastupci zarizeni stubs/Zarizeni.java ve vlastnim procesu, s nastaveni.properties */
public class ZarizeniTest {

	static int port;
	static Process zarizeni;
	VisXPort visXPort;

	static void SpustZarizeni() throws Exception {
		// Runs the source file directly with target/classes on the classpath, so the device codes
		// its data with the program's compiled Crypto.
		zarizeni = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/Zarizeni.java", String.valueOf(port), "stubs/pamet.properties", "tajne").inheritIO().start();
	}

	@BeforeClass
	public static void setUpClass() throws Exception {
		// The probe socket is closed so that the device process can bind the port.
		try (ServerSocket volny = new ServerSocket(0)) { port = volny.getLocalPort(); }
		SpustZarizeni();
	}

	@AfterClass
	public static void tearDownClass() {
		zarizeni.destroy();
	}

	//jeden VisXPort v JVM: odchozi stav Crypto je staticky
	@After
	public void tearDown() {
		visXPort.communicator.mainloop = false;
		visXPort.communicator.stop();
		visXPort.queue.timer.cancel();
	}

	void Spust(String heslo) throws Exception {
		Properties nastaveni = new Properties();
		try (FileInputStream soubor = new FileInputStream("nastaveni.properties")) { nastaveni.load(soubor); }
		nastaveni.setProperty("port", String.valueOf(port));
		nastaveni.setProperty("heslo", heslo);
		// Loading stops at the first missing prvekN, so this element appears only if the file
		// defines prvek1 to prvek3; the tests use indexes 0 to 2 for those and 3 for this one.
		nastaveni.setProperty("prvek4", "MyLabelMulty,Chybi,10,200,300,40,@09*30,word");
		visXPort = new VisXPort(nastaveni);
	}

	static void Cekej(BooleanSupplier podminka) throws Exception {
		long konec = System.currentTimeMillis() + 30000;
		while (!podminka.getAsBoolean()) {
			assertTrue("podminka nesplnena do 30 s", System.currentTimeMillis() < konec);
			Thread.sleep(100);
		}
	}

	MyBase Prvek(int i) {
		return visXPort.listArrayMyBase.get(i);
	}

	//vlakna komunikace (TcpIp.run), ktera jeste bezi
	static long Vlakna() {
		// A thread counts while TcpIp.run is anywhere on its stack.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.toString(t.getStackTrace()).contains("TcpIp.run")).count();
	}

	String Text(int i) {
		return ((MyLabelMulty) Prvek(i)).label.getText();
	}

	@Test
	public void hodnotyAChyba() throws Exception {
		Spust("tajne");
		Cekej(() -> Text(0).equals("Teplota: 26.8  -0.2") && Text(1).equals("Vykon: 50"));
		Cekej(() -> ((MySlider) Prvek(2)).slider.getValue() == 50);
		Cekej(() -> Prvek(3).getBackground() == Color.RED);
		assertFalse(visXPort.DisconnectedInfo.isVisible());
		assertNotEquals(Color.RED, Prvek(0).getBackground());
	}

	@Test
	public void zapisPosuvniku() throws Exception {
		Spust("tajne");
		MySlider slider = (MySlider) Prvek(2);
		Cekej(() -> slider.slider.getValue() == 50);
		slider.slider.setValue(70);
		Cekej(() -> Text(1).equals("Vykon: 70"));
		slider.slider.setValue(50);
		Cekej(() -> Text(1).equals("Vykon: 50"));
	}

	@Test
	public void spatneHesloDaNAK() throws Exception {
		Spust("jine");
		// With another password the device decodes other text whose checksum is expected not to
		// match, so it answers NAK; the values are expected to stay '?'.
		Cekej(() -> visXPort.communicator.errorSUM);
		assertEquals("Teplota: ?  ?", Text(0));
	}

	@Test
	public void ztrataSpojeni() throws Exception {
		Spust("tajne");
		Cekej(() -> Text(0).equals("Teplota: 26.8  -0.2"));
		zarizeni.destroy();
		zarizeni.waitFor();
		Cekej(() -> visXPort.DisconnectedInfo.isVisible());
		((MyLabelMulty) Prvek(0)).label.setText("");
		SpustZarizeni();
		Cekej(() -> !visXPort.DisconnectedInfo.isVisible() && Text(0).equals("Teplota: 26.8  -0.2"));
		// Reconnecting is expected to leave exactly one communicator thread, and stop is expected
		// to end it.
		Cekej(() -> Vlakna() == 1);
		visXPort.communicator.stop();
		Cekej(() -> Vlakna() == 0);
	}
}
