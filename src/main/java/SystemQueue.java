/*
 * Schedules and sends read requests over a device link and matches the replies to them. A
 * one-second timer task fills high- and low-priority queues of DataMem requests from every
 * element's channels. CreateFrame drains one queue into a frame of ElementEPNP queries plus a
 * checksum, and the sent elements wait in requestsEPNP until evaluateIncomingData matches reply
 * segments to them in send order. FinishFrame then chains the next frame from HI, then LOW, until
 * both are empty. lasttimeFrameSent is shared by sending, receiving and the timer, so a silence
 * longer than TIMEOUT seconds clears every queue. Start must run first, because it creates the
 * manager that RefreshQueueManual uses.
 */
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class SystemQueue  {
    /**
     * Minimum pause in seconds between two HI refresh passes; set from the constructor argument.
     */
    int REFRESH = 1;	// v sekundach
    /**
     * Reply silence limit in seconds, always REFRESH plus TIMEOUTbase; for example sec = 3 gives
     * 8, so 8000 ms.
     */
    int TIMEOUT = 0;    // v sekundach
    int TIMEOUTbase = 5;
    int ZPRACOVANI = 0;

    /**
     * DataMem requests waiting to be cut into ElementEPNP queries; HI is drained before LOW by
     * FinishFrame and by the timer tick.
     */
    Queue<DataMem> requestsHI;
    Queue<DataMem> requestsLOW;
    /**
     * Queries already put into a frame, in send order; evaluateIncomingData polls them from the
     * head, so replies must come back in that same order.
     */
    Queue<ElementEPNP> requestsEPNP;	// k dotazu pripojene informace(id pozadavku a typ, delka odpovedi)

    /**
     * Millisecond time of the first frame of a batch or of the last received reply; 0 until either
     * happens, which disables the timeout check in run.
     */
    long lasttimeFrameSent;

    private boolean bInit=false;
    /**
     * When true, the next tick ignores the REFRESH pause once; set by Restart and cleared by that
     * tick.
     */
    private boolean bVynutitCteni=false;

    VisXPort visXPort;

    Timer timer;
    /**
     * Time of the last HI refresh start; 0 means a HI batch was queued and blocks further ticks
     * until setTimerREFRESH_HI stores a new time.
     */
    long lastRequestHI;
    long lastRequestLOW;
    String sumstring = "";

    manageQueue manager;

    /**
     * Set to 2 after a successful frame send and back to 0 when a send fails, the link is down,
     * the queues are cleared or FinishFrame finds nothing left.
     */
    int frameInProgress = 0; // 0 - neaktivni, 2 - zpracovava frame


    SystemQueue(VisXPort visXPort, int sec){
        super();
        this.visXPort = visXPort;
        REFRESH=sec;
        TIMEOUT=REFRESH+TIMEOUTbase;

        requestsHI = new LinkedList<DataMem>();
        requestsLOW = new LinkedList<DataMem>();
        requestsEPNP = new LinkedList<ElementEPNP>();

        lasttimeFrameSent = 0;
    }

    public int Start(){

        manager = new manageQueue();

        timer = new java.util.Timer();
        // First run after 1 ms, then once per second whatever REFRESH is; REFRESH only decides how
        // many of these ticks do work.
        timer.schedule( manager , 1, 1*1000 );

        // Placed REFRESH*1000+1 ms in the past so the very first tick already passes the REFRESH
        // pause test; with REFRESH 1 the gap is 1001 ms, just over 1000.
        lastRequestHI = (System.currentTimeMillis() - REFRESH*1000) - 1;
        lastRequestLOW = lastRequestHI;
        bInit = true;
        return 0;
    }
    
    
    public void setTimerREFRESH_LOW(){
    	VisXPort.PrintTM("Nastavuji cas pro odpocitani REFRESH pauzy.");
    	// Restarts the LOW pause from now; lastRequestLOW is not compared anywhere in run, so only
    	// HI timing gates a refresh.
    	this.lastRequestLOW = System.currentTimeMillis();
    }

    public void setTimerREFRESH_HI(){
    	VisXPort.PrintTM("Nastavuji cas pro odpocitani REFRESH pauzy.");
    	// Restarting the HI clock from now also lifts the 0 block set after a HI batch, so the
    	// tick at least REFRESH seconds later refreshes again.
    	this.lastRequestHI = System.currentTimeMillis();    	
    }    
        public class manageQueue extends TimerTask {

        /**
         * Runs on the Timer thread once a second; it is not itself synchronized, but the refresh
         * methods and CreateFrame it calls lock the SystemQueue.
         */
        public void run() {
                VisXPort.PrintTM(">>>Vol\u00e1no \u010dasovacem: Aktualizae pozadavku HI a LOW");

                
                long to=1;
                String s;
                
                // The timeout is checked only after a frame was sent (or its send failed) or a
                // reply arrived (lasttimeFrameSent > 0). With sec = 1, TIMEOUT is 6, so a gap over 6000 ms
                // clears every queue. While the clock is unset, "to" stays 1 and is logged as
                // such.
                if (lasttimeFrameSent>0 && (to = System.currentTimeMillis()-lasttimeFrameSent) > TIMEOUT*1000) {
                		s=" ERROR: prekroceny timeout mezi prijmem dat ";
                		s=s+String.valueOf(to/1000)+"[s]";
                		VisXPort.PrintTM(s);

                		ClearAllQueue();                		
                }
                else {
                		s=" INFO1: neprekrocent imeout mezi prijmem dat ";
                		s=s+String.valueOf(to)+"<TO:"+TIMEOUT*1000;
                		VisXPort.PrintTM(s);
                }
                
                
                
                // A 0 here means the last HI batch is still unacknowledged, so no new refresh is
                // started until setTimerREFRESH_HI runs.
                if (lastRequestHI==0){
                    VisXPort.Print("neni zpracovan posledni pozadavek v HI...");
                    return;
                }
                
                if (!visXPort.isConnected()){
                    VisXPort.Print("nejsme pripojeni...NOT CONNECTED");
                    return;
                }                

                // zkontroluj casovy udaj, kde ulozme cas posledniho pozadavku...
                long diff=System.currentTimeMillis()-lastRequestHI;
                // Example with REFRESH 1: a tick 700 ms after the last refresh logs 0 s and
                // returns; one 1200 ms later goes on.
                if (!bVynutitCteni && diff < (REFRESH*1000)){
                    VisXPort.Print(String.format("Od posledniho zpracovani HI pouze %d",diff/1000));
                    return;
                }

                // odstartuj refresh HI
                bVynutitCteni=false;
                // A true result from RefreshQueueHI sets lastRequestHI to 0; if nothing was queued
                // the clock is left as is, so the next tick refreshes again.
                VisXPort.PrintTM("Konec REFRESH HI pauzy");
                VisXPort.Print("REFRESH:obejdu prvky, jestli nechteji neco precist.");

                // jsme pro refresh
                if (RefreshQueueHI()){
                    // poradi nastavime jako neaktivni
                    lastRequestHI = 0;
                }

                // LOW is refilled on every tick that gets this far, whether or not HI had work.
                RefreshQueueLOW();
                VisXPort.Print("REFRESH HI:ukoncen");
                
                // A frame is started only when no sent query still awaits a reply; otherwise
                // replies drive the next frame through FinishFrame.
                if (requestsEPNP.isEmpty()) {
                    VisXPort.Print("...evokuji vytvoreni ramce...");
                    if (!requestsHI.isEmpty()) {
                    	CreateFrame(0,true);
                    }
                    else {
                    	CreateFrame(0,false);
                    }                
                }
            }



        /**
         * False when all three queues are empty or when more than TIMEOUT seconds passed since
         * lasttimeFrameSent; while that is still 0 the gap is the whole epoch time, so it also
         * yields false.
         */
        public boolean isFrameInProgress(){
            if (requestsEPNP.isEmpty() && requestsHI.isEmpty() && requestsLOW.isEmpty()) {
                return false;
            }
        
        
            long to=1;
            String s;
        		
        	if ((to = System.currentTimeMillis()-lasttimeFrameSent) > TIMEOUT*1000) {
        		s=" ERROR: prekroceny timeout mezi prijmem dat ";
        		s=s+String.valueOf(to/1000)+"[s]";
        		VisXPort.PrintTM(s);
        		return false;
        	}
        	else {
        		s=" INFO2: neprekrocentimeout mezi prijmem dat ";
        		s=s+String.valueOf(to/1000)+"[s]";
        		VisXPort.PrintTM(s);
        	}
            return true;
        }

        /**
         * Writes the "#00" frame three times, committing each one separately; CreateFrame calls it
         * once per new socket before the first data frame.
         */
        public void SendInitFrame(){
            if (visXPort.communicator.IsConnected){
                visXPort.communicator.send("#00");
                visXPort.communicator.commit();
                visXPort.communicator.send("#00");
                visXPort.communicator.commit();
                visXPort.communicator.send("#00");
                visXPort.communicator.commit();
            }
        }

        /**
         * Keeps the priority order of the chain: nothing is sent while queries await replies, then
         * HI frames with no item limit, then LOW frames of at most 30 items.
         */
        public void FinishFrame(){
        	VisXPort.Print("/////////////////FinishFrame - prijata data jsou zpracovana//////////////////////");
            	if (!requestsEPNP.isEmpty()) {
                	VisXPort.Print(String.format("cekam na dalsi - pocet cekajicich elementuEPNP:%d",requestsEPNP.size()));
                    return;	                		
                		
                }else{
                	if (!requestsHI.isEmpty()) {
                		VisXPort.Print("V seznamu HI jsou nevyrizene pozadavky...");	
                		CreateFrame(0,true);
                		return;
                	}
                	else{
                		VisXPort.Print("Seznam HI je prazdny...");
                	}
                }
                if (!requestsLOW.isEmpty()) {
                	VisXPort.Print("V seznamu LOW jsou nevyrizene pozadavky...");
                    CreateFrame(30,false);
	                return;
	            } else VisXPort.Print("Seznam LOW je prazdny...");
	            
	            // Only reached when all three queues are empty, which ends the chain until the
	            // next tick.
	            frameInProgress=0;
        }

        /**
         * This locks the enclosing SystemQueue, as its synchronized methods do, so the queues are
         * never changed by two threads at once.
         */
        public boolean CreateFrame(int maxCountEPNP, boolean high){
          // Shares the SystemQueue monitor with the synchronized methods, so RefreshQueueManual
          // can call it while already holding the lock.
          synchronized (SystemQueue.this) {
            VisXPort.PrintTM(" CreateFrame");
            if (visXPort.communicator.IsConnected) {
                int count=0;
                boolean elementEPNPwasEmpty=false;

                // The init frames go out once per new socket, before the first data frame on it,
                // and the flag is cleared so later frames skip them.
                if (visXPort.communicator.IsNewSocket){
                    VisXPort.Print("Posilam inicializacni ramce #00");
                    SendInitFrame();
                    visXPort.communicator.IsNewSocket=false;
    	        }                
                
                // Recorded before filling, because the timeout clock may only start when this
                // frame opens a new batch rather than being added behind queries still awaiting
                // replies.
                if (requestsEPNP.isEmpty()){
                    elementEPNPwasEmpty = true;
                }

                ElementEPNP req;
                String s="";
                String epnp="";
                String str_sum;


                // Each returned element has already been appended to requestsEPNP; a null result
                // ends the frame because the chosen queue is empty.
                while ((req=GetElementEPNPForSend(high))!=null) {
                	count++;
                    VisXPort.PrintTM(" item:"+String.valueOf(count));

                	if (count==33) count=33;
                	
                	s=req.GetEPNP(ElementEPNP.EPNPPART.epnpAll);
                	epnp = epnp+s;
                    VisXPort.PrintTM(" item:"+String.valueOf(count)+" len:"+epnp.length());
                    
                    // ramec je omezen delkou nebo maximalnim poctem polozek
                    if (epnp.length() > 994 || (maxCountEPNP > 0 && count >= maxCountEPNP)){
                        // The length test runs after appending, so a frame can pass 994 by one
                        // element: at 990 characters a 20-character element gives 1010 and stops
                        // the loop.
                        break;
                    }
                }
                
        		// The one-byte sum covers only the joined queries; the text from getsumstring is
        		// appended after it, as validateIncomingData expects on replies.
        		int sum = checksum(epnp);
        		str_sum = visXPort.getsumstring(sum);
                epnp = epnp + str_sum;
        		
                VisXPort.PrintTM(" Obnova dat odesila(pocet:"+count+"len:"+epnp.length()+"):"+epnp);

    		    // A failed send is still committed, starts the timeout clock as a sent one does and
    		    // leaves no frame in progress. The method returns true whenever connected, whatever
    		    // the send result.
    		    if (visXPort.communicator.send(epnp)){
    		        // A frame added behind queries still awaiting replies leaves the clock alone,
    		        // so the timeout keeps counting from the start of the batch.
    		        if (elementEPNPwasEmpty && count>0) {
    		        	VisXPort.PrintTM(" Natahuji casovac pro pocitani TIMEOUTu od ODESLANI");
    		        	lasttimeFrameSent = System.currentTimeMillis();}
    		        visXPort.communicator.commit();
    		        frameInProgress=2;
    		    }
    		    else
    		    {
    		        if (elementEPNPwasEmpty && count>0) lasttimeFrameSent = System.currentTimeMillis();
    		    	visXPort.communicator.commit();
                    frameInProgress=0;
    		    }
    		    return true;
            }
            else {
    		    System.out.println(VisXPort.printTime()+" Zarizeni je odpojeno, k odeslani zadosti nedojde.");
    		    frameInProgress=0;
				ClearAllQueue();
                // Moves the HI clock into the past so the first tick after reconnecting refreshes
                // at once, as Start does.
                lastRequestHI = (System.currentTimeMillis() - REFRESH*1000) - 1;
                lastRequestLOW = lastRequestHI;
    		    return false;
    		}
          }
        }
        
    } // manager

    /**
     * Takes one query from the head DataMem of the chosen queue and records it in requestsEPNP.
     * The DataMem stays at the head until IsNextElement reports no more queries, then it is
     * removed. The one that empties its queue gets lastInQueue set. Returns null only when the
     * queue is empty or the DataMem produced no element.
     */
    public ElementEPNP GetElementEPNPForSend(boolean high){
    	ElementEPNP element=null;

    	if (high){
    		DataMem datamem = requestsHI.peek();
    		if (datamem!=null){
    			element = datamem.GetNextElementEPNP();
    				if (element != null)
    					requestsEPNP.add(element);
    			if (!datamem.IsNextElement()){
    				requestsHI.poll();
    				if (requestsHI.isEmpty()) datamem.lastInQueue=true;
    			}
    			return element;
    			
    		}
    	} else {
    		DataMem datamem = requestsLOW.peek();
    		if (datamem!=null){
    			element = datamem.GetNextElementEPNP();
                if (element != null) 
                	requestsEPNP.add(element);
                if (!datamem.IsNextElement()){
                    datamem = requestsLOW.poll();
                    if (requestsLOW.isEmpty()) datamem.lastInQueue=true;
                }
                return element;
            }
    	}
    	return null;
    }

    /**
     * Puts one request at the end of HI, tries to send straight away, then forces the next tick to
     * refresh regardless of the REFRESH pause.
     */
    public synchronized void RefreshQueueManual(DataMem dataMem){
        dataMem.ResetEPNP();
        requestsHI.add(dataMem);
        VisXPort.Print("RefreshQueueManual");
        manager.CreateFrame(0,true);

        Restart();
    }

    /**
     * Asks every element for one HI channel request per channel index, resetting each before
     * queuing. The result is true when HI holds anything, including entries left from earlier
     * passes.
     */
    public synchronized boolean RefreshQueueHI(){
        DataMem dataMem;
        MyBase prvek;
        int pocetkanalu;
        System.out.println("---RefreshQueueHI---");
        // The element list keeps its own cursor, so it must be rewound before each walk or the
        // pass would start where the last one ended.
        visXPort.listArrayMyBase.resetPosition();
        int kanal;
        while ((prvek=visXPort.listArrayMyBase.getNextPrvek())!=null){
            pocetkanalu = prvek.getPocetKanalu();
            System.out.print(prvek.getNameWithID()+":");
            for (kanal=0;kanal<pocetkanalu;kanal++){
                dataMem = prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityHI);
                if (dataMem!=null){
                    System.out.println("(ANO)Davam dalsi pozadavek na cteni.......");
                    dataMem.ResetEPNP();
                    requestsHI.add(dataMem);
                }
                else{
                    System.out.println("(NE)nedavam dalsi pozadavek na cteni.......");
                }
            }
        }
        return !requestsHI.isEmpty();
    }

    /**
     * Same walk as RefreshQueueHI with LOW priority; no result is returned, since the tick decides
     * what to send only from HI.
     */
    public synchronized void RefreshQueueLOW(){
        DataMem dataMem;
        MyBase prvek;
        int pocetkanalu;
        System.out.println("---RefreshQueueLOW---");
        visXPort.listArrayMyBase.resetPosition();
        int kanal;
        while ((prvek=visXPort.listArrayMyBase.getNextPrvek())!=null){
            pocetkanalu = prvek.getPocetKanalu();
            System.out.print(prvek.getNameWithID()+":");
            for (kanal=0;kanal<pocetkanalu;kanal++){
                dataMem = prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityLOW);
                if (dataMem!=null){
                    System.out.println("(ANO)Davam dalsi pozadavek na cteni.......");
                    dataMem.ResetEPNP();
                    requestsLOW.add(dataMem);
                }
                else{
                    System.out.println("(NE)nedavam dalsi pozadavek na cteni.......");
                }
            }
        }
    }

    /**
     * Checks that two hex digits after the first '#' equal the one-byte sum of the text before it.
     * For example "AB#83" returns 1, because 'A' 65 plus 'B' 66 is 131, which is 0x83. Returns 0
     * on a mismatch or a missing '#'. Fewer than two characters after '#' throw
     * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    public int validateIncomingData(String data) {
        if (data.indexOf("#") > -1) {
            int crc = Integer.parseInt(
                    data.substring(data.indexOf("#") + 1, data.indexOf("#") + 3), 16);
            if (checksum(data.substring(0, data.indexOf("#"))) != crc) {
                System.out.println(VisXPort.printTime()
                        + " Kontrolni soucet nesouhlasi. Zahazuji prichozi data.");
                return 0;
            } else return 1;
        } else {
            System.out.println(VisXPort.printTime()
                    + " Data neprisla s kontrolnim souctem.");
            return 0;
        }
    }

    public String fillInAddressation(String data) {
        String data2 = "";
        String address = "";
        boolean foundaddress = false;
        for (int i=0; i<data.length(); i++) {
            if (data.charAt(i) == "@".charAt(0)) {
                // Address is the '@' plus the next two characters; the loop still visits those
                // two, so the else branch below skips them.
                address = data.substring(i, i+3);
                foundaddress = true;
            } else if (data.charAt(i) == "*".charAt(0) || data.charAt(i) == "!".charAt(0)) {
                // The two characters after the marker are read as a hex command code, so 0x17 is
                // 23 and falls inside the 22 to 27 range that gets no address.
                int cmd = Integer.parseInt(data.substring(i+1, i+3), 16);
                if (cmd>21 && cmd < 28)
                    data2 += ":" + data.charAt(i);
                else
                    data2 += ":" + address + data.charAt(i);
            } else {
                if (foundaddress) {
                    // Together with the loop step this passes over both address characters, and
                    // the flag reset lets later characters be copied again.
                    i++;
                    foundaddress = false;
                } else
                    data2 += data.charAt(i);
            }
        }
        // Every command adds a ':' before itself, so one at the very start would leave an empty
        // first segment; it is dropped here.
        if (!data2.isEmpty() && data2.charAt(0) == ":".charAt(0)) data2 = data2.substring(1);
        return data2;
    }


    // prirazeni prichozich odpovedi k cekajicim ElementEPNP, poruchove ramce (*6E) se preskakuji
    public synchronized int evaluateIncomingData(String data) {

        VisXPort.PrintTM(" Natahuji casovac pro pocitani TIMEOUTu od PRIJMU");
        // Any reply, even one that is then discarded, restarts the timeout clock, so the timer
        // sees silence only.
        lasttimeFrameSent =  System.currentTimeMillis();

        ElementEPNP elementEPNP;
        if (requestsEPNP.isEmpty()) {
            System.out.println(VisXPort.printTime()+" ERROR:"+"ve fronte elementEPNP nejsou zadne nezpracovane zadosti.Zahazuji prichozi zpravu:"+data);
            return 0;
        }else{
            if (data.isEmpty()){

                return 0;
            }

            // zpracuj data
            String[] poleEPNP = data.split(":");

            int i=0;
            String sOdpoved;
            for (i=0;i<poleEPNP.length;i++){
                if (poleEPNP[i].length()==0) continue;
                // filtrace poruchoveho ramce...
                if (poleEPNP[i].indexOf("*6E") > -1) continue;
                // Pending queries are consumed in send order until one matches this segment. Each
                // query skipped on the way is marked invalid with no data and is lost, so a
                // missing reply costs only its own query.
                while ((elementEPNP = requestsEPNP.poll())!=null){
                    sOdpoved = elementEPNP.GetEPNP(ElementEPNP.EPNPPART.epnpDotaz);
                    System.out.println("ElementEPNP cekajici na odpoved:*"+sOdpoved);
                    // '!' is turned into '*' only for this test, so the segment still matches its
                    // query and is then marked invalid with its data.
                    if (poleEPNP[i].replaceAll("!", "*").indexOf(sOdpoved) > -1){
                        System.out.println("Nalezena odpov\u00eddaj\u00edc\u00ed odpov\u011b\u010f  :"+poleEPNP[i]);
                        if (poleEPNP[i].indexOf("!") != -1) {
                            elementEPNP.setUnvalid(poleEPNP[i], false);
                        } else {
                            elementEPNP.setValid(poleEPNP[i]);
                        }
                        break;
                    } else {
                        elementEPNP.setUnvalid(null, false);
                    }
                    System.out.println("ERROR:NENALEZENA odpov\u00eddaj\u00edc\u00ed odpov\u011b\u010f: "+"XXXXXXXXXX");
                }
            }
        } // konec else
        // The result is 0 on every path; outcomes are reported only through setValid and
        // setUnvalid on the elements.
        return 0;
    }

    /**
     * Adds character codes modulo 256, masking after each step so the result is always 0 to 255;
     * "AB" gives 131 and an empty string gives 0.
     */
    public synchronized int checksum(String data) {
        short sum = 0;
        for (int i=0; i<data.length(); i++) {
            sum += data.charAt(i);
            sum = (short) (sum & 0xFF);
        }
        return sum;
    }

    /**
     * Only "temperature" must match exactly; the others match by substring in the order word,
     * byte, long, float, so a type naming two of them takes the first. Unknown types give 0.
     */
    public synchronized double parseDataType(String data, String datatype) {
        if (datatype.compareTo("temperature") == 0)
            return parseTemperature(data);
        else if (datatype.indexOf("word") > -1) {
            return parseWord(data, datatype);
        } else if (datatype.indexOf("byte") > -1) {
            return parseByte(data, datatype);
        } else if (datatype.indexOf("long") > -1) {
            return parseLong(data, datatype);
        } else if (datatype.indexOf("float") > -1) {
            return parseFloat(data);
        } else
            return 0;
    }

    public synchronized double parseTemperature(String data) {
        double z;
        if (data.length() == 4) {
            int x = Integer.parseInt(data, 16);
            z = x;
            // The raw value is in tenths of a kelvin: "0B4C" is 2892, and (2892 - 2732) / 10 gives
            // 16.0. A length other than 4 gives 0.
            z = (z - 2732)/ 10;
        } else {
            z = 0;
            System.out.println(VisXPort.printTime()
                    +" Typ teplota by mel mit delku 4, prijata data maji delku:"+data.length());
        }
        return z;
    }

    public synchronized double parseWord(String data, String datatype) {
        double x;
        if (data.length() == 4) {
            if (datatype.indexOf("unsigned") > -1) {
                x = Integer.parseInt(data, 16);
            } else {
                x = Integer.parseInt(data, 16);
                // Two's complement by the top hex digit: "FFFE" is 65534, and 65534 - 65536 gives
                // -2.
                if (Integer.parseInt(data.substring(0,1), 16) > 7)
                    x = x - 65536;
            }
            if (datatype.indexOf(".") > -1) {
                // The digits after '.' give the decimal places and are parsed as hex, so "word.2"
                // divides by 100 and turns -2 into -0.02.
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
                x = x / Math.pow(10, rad);
            }
        } else {
            x = 0;
            System.out.println(VisXPort.printTime()
                    +" Typ word by mel mit delku 4, prijata data maji delku:"+data.length());
        }
        return x;
    }

    public synchronized double parseByte(String data, String datatype) {
        double x;
        if (data.length() == 2) {
            if (datatype.indexOf("unsigned") > -1) {
                x = Integer.parseInt(data, 16);
            } else {
                x = Integer.parseInt(data, 16);
                // Same sign rule for one byte: "F0" is 240, and 240 - 256 gives -16.
                if (Integer.parseInt(data.substring(0,1), 16) > 7)
                    x = x - 256;
            }
            if (datatype.indexOf(".") > -1) {
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
                x = x / Math.pow(10, rad);
            }
        } else {
            x = 0;
            System.out.println(VisXPort.printTime()
                    +" Typ byte by mel mit delku 2, prijata data maji delku:"+data.length());
        }
        return x;
    }

    public synchronized double parseLong(String data, String datatype) {
        double x;
        // Parsed with Long, since 8 hex digits can pass the int range; "FFFFFFFF" is 4294967295,
        // and subtracting 2^32 gives -1.
        if (data.length() == 8) {
            if (datatype.indexOf("unsigned") > -1) {
                x = Long.parseLong(data, 16);
            } else {
                x = Long.parseLong(data, 16);
                if (Integer.parseInt(data.substring(0,1), 16) > 7)
                    x = x - 4294967296L;
            }
            if (datatype.indexOf(".") > -1) {
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
                x = x / Math.pow(10, rad);
            }
        } else {
            x = 0;
            System.out.println(VisXPort.printTime()
                    +" Typ long by mel mit delku 8, prijata data maji delku:"+data.length());
        }
        System.out.println("Check:"+((long)x)+" :"+datatype);
        return x;
    }

    public synchronized double parseFloat(String data) {
        double x;
        if (data.length() == 8) {
            // The eight characters are read by Float.parseFloat as decimal text, not as hex bits;
            // text it cannot parse throws NumberFormatException.
            x = Float.parseFloat(data);
        } else {
            x = 0;
            System.out.println(VisXPort.printTime()
                    +" Typ float by mel mit delku 8, prijata data maji delku:"+data.length());
        }
        return x;
    }

    /**
     * Sets the error state on the request's object when its class name contains one of the listed
     * names. The cast to MyBase relies on those classes extending it. Returns 0 in every case.
     */
    public synchronized int evaluateErrorType(String data, Request req) {
        String classname;
        data = "*"+data.substring(1,data.length());
        Object obj=req.obj;


        classname = obj.getClass().getName();
        if (classname.indexOf("MySlider") > -1) {
            MyBase b = (MyBase) obj;
            b.setErrorState(true);
        }
        if (classname.indexOf("MyProgressBar") > -1) {
            MyBase b = (MyBase) obj;
            b.setErrorState(true);
        }
        if (classname.indexOf("MyMonitor") > -1) {
            MyBase b = (MyBase) obj;
            b.setErrorState(true);
        }
        if (classname.indexOf("MyLabelMulty") > -1) {
            MyBase b = (MyBase) obj;
            b.setErrorState(true);
        }

        if (classname.indexOf("MyButton") > -1) {
            MyBase b = (MyBase) obj;
            b.setErrorState(true);
            return 0;
        }
        return 0;
    }

    // nebere ohled na prekryvajici se texty
    public int count(String base,String searchFor){
        // Each search resumes after the previous match, so count("aaaa", "aa") is 2, not 3. An
        // empty searchFor returns 0 instead of looping forever.
        int len = searchFor.length();
        int result=0;

        if (len > 0) {
            for (int start = base.indexOf(searchFor); start!= -1; start = base.indexOf(searchFor, start + len)) {
                result++;
            }
            return result;
        }
        return result;
    }

    /**
     * Runs on timeout and on disconnection. Every queued DataMem goes back to its parent's
     * ProcessData so no request is dropped silently. Every query awaiting a reply is marked
     * invalid, with the communicator's errorSUM flag passed along.
     */
    private synchronized void ClearAllQueue(){
        // 1. vymaz vsechny seznamy
        System.out.println("Mazu vsechny seznamy......................");
        int i=0;
        DataMem dataMem;
        while ((dataMem=requestsHI.poll())!=null)
            dataMem.getParent().ProcessData(dataMem);
        while ((dataMem=requestsLOW.poll())!=null)
            dataMem.getParent().ProcessData(dataMem);

        // 2. zbyvajici ElementEPNP oznac jako nevalidni
        System.out.println("Nastavit UnValid");
        ElementEPNP elementEPNP;
        while ((elementEPNP=requestsEPNP.poll())!=null){
            System.out.println(String.format("INDEX: %d",i++));
            elementEPNP.setUnvalid(null,visXPort.communicator.errorSUM);
        }

        frameInProgress=0;
    }

    /**
     * Does nothing before Start; after it, the flag makes the next tick refresh HI even inside the
     * REFRESH pause, unless lastRequestHI is 0 or the link is down.
     */
    public void Restart(){

        if (bInit){
            VisXPort.PrintTM("RESTART:---------------------------------------------------------------");
            bVynutitCteni=true;
        }
    }

}
