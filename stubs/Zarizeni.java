/* Zastupce zarizeni (stand-in), ne skutecne zarizeni: jednoduchy server, se kterym program bezi
 * a testy se spousti. Spusteni: java -cp target/classes stubs/Zarizeni.java PORT PAMET HESLO
 * Obsluhuje jedno spojeni po druhem, radky konci CR a jsou kodovany tridou Crypto projektu.
 * Pamet (napr. stubs/pamet.properties) ma radky adresa a prikaz = hodnota: @01*10=0BB8 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class Zarizeni {

	public static void main(String[] args) throws Exception {
		Crypto.heslo = args[2];
		Properties pamet = new Properties();
		try (FileInputStream soubor = new FileInputStream(args[1])) {
			pamet.load(soubor);
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Zarizeni nasloucha na portu " + args[0]);
		while (true) {
			try (Socket s = server.accept()) {
				BufferedReader vstup = new BufferedReader(new InputStreamReader(s.getInputStream()));
				OutputStream vystup = s.getOutputStream();
				String radek;
				while ((radek = vstup.readLine()) != null) {
					String odpoved = Odpovez(Crypto.DecodeString(radek), pamet);
					if (odpoved == null) continue;
					for (char znak : odpoved.toCharArray()) vystup.write(Crypto.CodeByte((byte) znak));
					Crypto.CryptOutReset();
					vystup.write('\r');
					vystup.flush();
				}
			} catch (IOException e) {
				System.out.println("Spojeni ukonceno: " + e.getMessage());
			}
		}
	}

	//soucet kodu znaku modulo 256 jako text #HH
	static String Soucet(String data) {
		int sum = 0;
		for (char znak : data.toCharArray()) sum += znak;
		return String.format("#%02X", sum & 0xFF);
	}

	//NAK pri spatnem souctu, zadna odpoved na prazdny ramec, jinak cteni a zapis prvek po prvku
	static String Odpovez(String ramec, Properties pamet) {
		int konec = ramec.indexOf('#');
		if (konec < 0 || !ramec.substring(konec).equals(Soucet(ramec.substring(0, konec)))) return "\u0015";
		if (konec == 0) return null;
		String odpoved = "", adresa = "", zapsanaAdresa = "";
		for (String element : ramec.substring(0, konec).split("(?=[@*])")) {
			if (element.startsWith("@")) {
				adresa = element;
				continue;
			}
			String prikaz = element.substring(0, 3), data = element.substring(3);
			if (!data.isEmpty()) pamet.setProperty(adresa + prikaz, data);
			String hodnota = pamet.getProperty(adresa + prikaz);
			//adresa jen jednou pred radou prvku se stejnou adresou
			if (!adresa.equals(zapsanaAdresa)) odpoved += adresa;
			zapsanaAdresa = adresa;
			odpoved += hodnota == null ? "!" + prikaz.substring(1) : prikaz + hodnota;
		}
		return odpoved + Soucet(odpoved);
	}
}
