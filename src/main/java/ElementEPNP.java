/** Jeden element ramce: dotaz (adresa a prikaz, napr. @01*10), zapisovana data a odpoved */
public class ElementEPNP {

	enum EPNPPART { epnpAll, epnpDotaz }

	DataMem dataMem;
	String dotaz;
	String data; //pri cteni prazdne
	String odpoved; //null, pokud odpoved neprisla
	boolean valid;

	ElementEPNP(DataMem dataMem, String dotaz, String data) {
		this.dataMem = dataMem;
		this.dotaz = dotaz;
		this.data = data;
	}

	public String GetEPNP(EPNPPART part) {
		if (part == EPNPPART.epnpDotaz) return dotaz;
		// Reads have empty data, so both parts give the bare query, while a write appends its hex
		// value.
		return dotaz + data;
	}

	public void setValid(String odpoved) {
		this.odpoved = odpoved;
		valid = true;
		Predej();
	}

	public void setUnvalid(String odpoved, boolean errorSUM) {
		this.odpoved = odpoved;
		valid = false;
		Predej();
	}

	//posledni element kanalu preda kanal jeho prvku
	void Predej() {
		// Only the channel's last element calls ProcessData, so the channel is processed once per
		// round with every element's reply as recorded so far.
		if (dataMem.elementy.get(dataMem.elementy.size()-1) == this) dataMem.getParent().ProcessData(dataMem);
	}

	//hodnota je text odpovedi za dotazem: @01*100BB8 -> 0BB8
	public String getHodnota() {
		// Example: odpoved @01*100BB8 with dotaz @01*10 gives 0BB8. ProcessData calls this only
		// for valid elements, whose odpoved is set.
		return odpoved.substring(odpoved.indexOf(dotaz) + dotaz.length());
	}
}
