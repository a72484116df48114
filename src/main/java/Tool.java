import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

/** Pomocne staticke metody */
public class Tool {

	/** Vrati 2^typelen, pro typelen = (-1) vrati 1 */
	public static int Max(int typelen) {
		// For example, Max(8) = 256. A typelen of 31 or more saturates at Integer.MAX_VALUE when
		// the double is cast to int.
		if (typelen==-1) return 1;
		else    return (int)(Math.pow(2.0,typelen));
	}

	/** Maximalni hodnota znamenkoveho typu o delce typelen bitu, pro typelen = (-1) vrati 1 */
	public static int MaxSigned(int typelen) {
		// For example, MaxSigned(8) = 127 and MaxSigned(32) = 2147483647.
		if (typelen==-1) return 1;
		else    return (int)((Math.pow(2.0,typelen)/2.0)-1);
	}

	/** Minimalni hodnota znamenkoveho typu o delce typelen bitu, pro typelen = (-1) vrati 0 */
	public static int MinSigned(int typelen) {
		// For example, MinSigned(8) = -128 and MinSigned(32) = -2147483648.
		if (typelen==-1) return 0;
		else    return (int)(-(Math.pow(2.0,typelen)/2.0));
	}


	public static int MinInt() {
		return MinSigned(32);
	}


	public static int MaxInt() {
		return MaxSigned(32);
	}


	/** Vrati num-tou polozku z retezce oddeleneho carkami, pripadne prazdny retezec */
	public static String GetStringIndex(int num,String param) {
		String test="";
		int index=-1;
		int lastindex=-1; //aby to slo v cyklu - jinak je treba rozp.vstupni parametr

		// For example, with "10,20,30", num 1 gives "20", num 2 gives "30" (no comma after it),
		// and num 3 gives "".
		for(int i=0;i<=num;i++) {
			lastindex=index+1;
			index=param.indexOf(",",lastindex);
			if (index == -1){
				if (i != num){
					return test;
				}
				else{

					break;	
				}	
				} //nacnu hledat od "index+1" az do znaku ","
		}
		
		if (index==-1) test=param.substring(lastindex);
		else test=param.substring(lastindex,index);
		return test;
	}

	public static boolean GetBooleanIndex(int num, String param){
		// True only for positive numbers; a missing item gives -1 and therefore false.
		return (GetParamIndex(num,param)>0);
	}
	
	public static int GetParamIndex(int num,String param) {
		String item=GetStringIndex(num,param);
		// A missing or empty item gives -1, the same value as the text "-1". Non-numeric text
		// makes parseInt throw NumberFormatException.
		if (item.isEmpty())
		return -1;
		else {
			int vystup = Integer.parseInt(item);
			return vystup;
		}
	}

	/** Tato metoda urci nejvetsi font, se kterym se text jeste vejde do zadaneho rozmeru
	 */
	public static Font GetMaxFont(String fontname,int fontstyle, Component component,String text,Dimension place){
		// The first size tried is 13, and the result is one below the first size that no longer
		// fits, so it is never below 12.
		int velikost=12;

		//Protoze budeme vykreslovat do Rectangle objektu, bude nutno uzpusobit cil. rozmer
		FontMetrics fm;
		Dimension dimension = new Dimension(place);
		// Margin of 1% of the height and 8% of the width, using integer math: a width of 200
		// becomes 184.
		dimension.height-=dimension.height*1/100;
		dimension.width-=dimension.width*8/100;

		do {
			velikost=velikost+1;
			Font font=new Font(fontname,fontstyle,velikost);
			fm = component.getFontMetrics(font);
		}
		while (fm.stringWidth(text)<dimension.width && (fm.getAscent()+fm.getDescent())<dimension.height);
		
		return new Font(fontname,fontstyle,velikost-1);
	}


	/** Urci krok malych dilku posuvniku v ramci jednoho velkeho dilku (dilek nejmene 5 bodu)
	 */
	public static int GetSliderMinorStep(int width,int min,int max){
		int majorstep=GetSliderMajorStep(width,min,max);
		// Requires max > min. Example: width 300, range 0..100, major step 10 gives 30 px and
		// range 10, so 6 ticks, reduced to 5, and the step is 2.
		width=(width*majorstep)/(max-min);
		max=min+majorstep;

		int ticks=width/5;
		int range=max-min;
		int modulo;

		if (ticks==0) return 0;
		
		do {
			modulo=range%ticks;
			ticks--;
		} while(modulo!=0);

		ticks++;
		int step=range/ticks;

		return step;
	}


	/** Urci krok velkych dilku posuvniku (dilek nejmene 30 bodu), rozsah musi byt delitelny poctem dilku
	 */
	public static int GetSliderMajorStep(int width,int min,int max){


		// Ticks drop until they divide the range evenly, with 1 at worst. Example: width 350 gives
		// 11 ticks; 100 % 11 != 0, so 10 ticks and a step of 10.
		int ticks=(width)/(30);/* ... pocet dilku */

		int range=max-min;
		int modulo;

		if (ticks==0) return 0;
		
		do {
			modulo=range%ticks;
			ticks--;
		} while(modulo!=0);

		ticks++;
		int step=range/ticks;
		return step;
	}
}
