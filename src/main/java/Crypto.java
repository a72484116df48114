/** Linkove kodovani protokolu klicovane heslem: tisknutelne znaky 0x20..0x7E se posouvaji
 *  v tomto rozsahu o znaky hesla postupne, ostatni bajty (CR, NAK) projdou beze zmeny */
public class Crypto {

	public static String heslo = ""; //heslo z nastaveni
	/**
	 * Counts across CodeByte calls, so the sender resets it after each line, because DecodeString
	 * on the receiving side starts every line at 0.
	 */
	static int poziceOut = 0; //pozice v hesle pro odchozi data, pocitaji se jen tisknutelne znaky

	static char Posun(char znak, int pozice, int smer) {
		int klic = heslo.charAt(pozice % heslo.length());
		// floorMod keeps the result within the 95 printable codes even when decoding subtracts.
		// For example, '@' (0x40) with key 0x74 codes to 0x20 + 148 mod 95 = 0x55 'U', and 0x20 +
		// floorMod(53 - 116, 95) = 0x40 decodes it back.
		return (char) (0x20 + Math.floorMod(znak - 0x20 + smer*klic, 95));
	}

	/** Zakoduje jeden odchozi bajt, pozice v hesle trva do CryptOutReset */
	public static byte CodeByte(byte b) {
		// byte is signed, so 0x80..0xFF are negative and pass unchanged without moving poziceOut.
		if (b < 0x20 || b > 0x7E || heslo.isEmpty()) return b;
		return (byte) Posun((char) b, poziceOut++, 1);
	}

	public static void CryptOutReset() {
		poziceOut = 0;
	}

	/** Dekoduje jeden prijaty radek, pozice v hesle zacina od 0 */
	public static String DecodeString(String data) {
		if (heslo.isEmpty()) return data;
		StringBuilder vystup = new StringBuilder();
		int pozice = 0;
		for (char znak : data.toCharArray()) {
			if (znak < 0x20 || znak > 0x7E) vystup.append(znak);
			else vystup.append(Posun(znak, pozice++, -1));
		}
		return vystup.toString();
	}
}
