import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/* Trida provadejici komunikaci */

public class TcpIp implements Runnable{
	/**
	 * Assigned on every connection attempt in run(), including failed ones, so disconnect() closes
	 * whichever socket was attempted last.
	 */
	protected Socket s = null; //spojeni TCP
	protected DataOutputStream dos = null; // toky dat
    BufferedReader dis=null;
    /**
     * Read and written both by the run() thread and by callers of send(); the inner read loop in
     * run() ends only on an IOException.
     */
    boolean IsConnected = false; //nastavuje, zda je / neni k zarizeni pripojeno
    boolean IsNewSocket = false; //pomocna promenna, ktera oznacuje, ze byl vytvoren novy socket
    boolean mainloop = true; //pokud je tato promenna nastavena na false, dana tridni metoda
                            //run se neopakuje

    InetAddress Ip; //IP adresa

    int Port; //cislo portu
	VisXPort visXPort;

	Thread CommThread;//vlakno dane komunikaci
	
	boolean errorSUM; //poznacena pritomnost chyby v nasledujicim datovem balicku - spatna kontrolni suma
	
	//Metoda zajistujici inicializaci na zaklade vstupnich parametru
	public TcpIp(InetAddress ipa, int port, VisXPort visXPort) {
		this.Ip = ipa;
		this.Port = port;
		this.visXPort = visXPort;
		this.CommThread = visXPort.CommThread;
		errorSUM = false;
	}
	
	//Metoda, ktera zajisti odpojeni uzivatele od zarizeni
	public synchronized void disconnect() {
		if (s != null) {
			try {s.close();}
			catch (IOException e) {/*nothing*/}
		}
	}

    //tato metoda odesila data - pole bytu
    public synchronized boolean send(byte[] temp) {
        //pokud je program pripojen k zarizeni, proved odeslani
        if(IsConnected) {
        	// Returns false both when not connected and when writing fails, so callers cannot tell
        	// the two cases apart.
        	try {
        		//zapis do datoveho toku
        		dos.write(temp, 0, temp.length);
        		//odesli data
        		dos.flush();
        	} catch (Exception ex) {
        		System.out.println(visXPort.printTime()+" ERROR pri odesilani dat("+ex.toString()+")");

        		//doslo k nastaveni indikace, ze program neni aktivovan
        		IsConnected=false;

        		//prislusne nastaveni zvlakneni v nemz se provadi komunikace
        		visXPort.DisconnectedInfo.setVisible(true);
                // A failed write starts a fresh communicator thread to reconnect; this runs on the
                // caller's thread while it holds this object's lock.
                visXPort.CommThread=new Thread(visXPort.communicator);
                visXPort.CommThread.start();
    		    return false;
            }
        } else {
            System.out.println(visXPort.printTime()+" Zarizeni neni pripojeno.");
            return false;
        }
        return true;
    }


    //tato metoda odesila prvnich len bytu z pole
    public synchronized void send(byte[] temp, int len) {
        //pokud je program pripojen k zarizeni, proved odeslani
        if(IsConnected) {
            try {
                assert false;
                //zapis do datoveho toku
        		dos.write(temp, 0, len);
        		//odesli data
        		dos.flush();
        	} catch (Exception ex) {
                System.out.println(visXPort.printTime()+" Chyba pri odesilani dat : "+ex.toString());

                //doslo k nastaveni indikace, ze program neni aktivovan
                IsConnected=false;

                //prislusne nastaveni zvlakneni v nemz se provadi komunikace
                visXPort.DisconnectedInfo.setVisible(true);

                visXPort.CommThread=new Thread(visXPort.communicator);
                visXPort.CommThread.start();
            }
        } else {
            System.out.println(visXPort.printTime()+" Zarizeni neni pripojeno.");
        }
    }

    //tato metoda odesila data zadana ve forme retezce
    public synchronized boolean send(String given) {
        // Each char is cast to byte, so only its low 8 bits reach CodeByte; characters above 0xFF
        // lose their high byte.
        int length=given.length();
        byte[] retvalue=new byte[length];
        char[] c=new char[length];

        given.getChars(0,length,c,0);

        for(int i=0;i<length;i++) {
        	retvalue[i]=Crypto.CodeByte((byte)c[i]);
        }

        //provedeme odeslani dat
        return send(retvalue);
    }
    //tkto metoda odeslanim dat oznacuje, ze vsechna data byla zadana
    public synchronized void commit() {
    	// The terminator goes through the same CodeByte step as the data, and the outgoing Crypto
    	// state is reset only after it is sent.
    	send("\r");
    	Crypto.CryptOutReset();
    }

    //Tato metoda zajistuje naslouchani na portu, na kterem je navazana komunikace - jedna ze tridnich vlaken
    public void run(){
        Socket s1=null;

        long T1 = 0;

        while(mainloop){
            //dokud nejsme pripojeni k zarizeni
            while(!IsConnected && mainloop){
                try{


                    //Zde provadi pripojovani k zarizeni, tedy k IPAdrese se vytvori port, odkud se budou ty
                    //odesilat data
                    System.out.println(visXPort.printTime()+"Oteviram SOCKET IP:"+Ip.getHostAddress()+" port:"+this.Port);

                    //vlastni vytvoreni spojeni s pripojenym zarizenim
                    String ipAdress=Ip.getHostAddress();
                    // T1 is taken before connect so the log line shows how long the connection
                    // attempt took.
                    T1 = System.currentTimeMillis();
                    s1 = new Socket();
                    SocketAddress sa = new InetSocketAddress(ipAdress,Port);
                    // Gives up after 10 s; the SocketTimeoutException handler then waits 1 s
                    // before the next attempt.
                    s1.connect(sa,10000);



                    System.out.println(visXPort.printTime()+" SOCKET OTEVREN (ustanoveni spojeni trvalo:"+(System.currentTimeMillis()-T1)+"[ms])");
                    //doslo k pripojeni k IP-Adrese
                    IsConnected=true;
                    IsNewSocket=true;
                } catch (SocketTimeoutException e) { //chyba spojeni - nastavime priznak jako chyba
                    IsConnected=false;
                    System.out.println(visXPort.printTime()+" ERROR: Chyba pri otevirani SOCKETu  (SocketTimeoutException)>> "+e.getMessage()+"<<");

                    // Pokud nastala v tomhle cyklu chyba, pockame 1 sec.
                    try {Thread.sleep(1000);} catch (Exception e1) {;}
                } catch (IOException e) { // chyba pri mapovani IP-adresy na port par.: nevhodna IP
                    IsConnected=false;
                    System.out.println(visXPort.printTime()+" ERROR: Chyba pri otevirani SOCKETu >> (IOException)"+e.getMessage()+"<<");

                    // Pokud nastala v tomhle cyklu chyba, pockame 1 sec.
                    try {Thread.sleep(1000);} catch (Exception e1) {;}
                } catch (IllegalArgumentException e) { //chyba parametru pri praci se SOCK
                    IsConnected=false;
                    System.out.println(visXPort.printTime()+"ERROR: Chyba parametru pri praci se SOCKETEM (IllegalArgumentException)>> "+e.getMessage()+"<<");

                    // Pokud nastala v tomhle cyklu chyba, pockame 1 sec.
                    try {Thread.sleep(1000);} catch (Exception e1) {;}
                } catch (SecurityException e) { // chyba zabezpeceni SOCK
                    System.out.println(visXPort.printTime()+"ERROR: Chyba SECURITY pri otevirani SOCKETu (SecurityException):"+e.getMessage());

                    // Pokud nastala v tomhle cyklu chyba, pockame 1 sec.
                    try {Thread.sleep(1000);} catch (Exception e1) {;}
                }

                //pokud jsme nebyli pripojeni
                if (!IsConnected) {
                    // Subtracts the 1 s retry pause, e.g. 10 000 ms connect plus 1 000 ms sleep is
                    // logged as 10 000 ms.
                    System.out.println(visXPort.printTime()+"SOCKET NEOTEVREN (ustanoveni spojeni prekrocilo:"+    (System.currentTimeMillis()-T1-1000)+"[ms])");
                }

                //nastavime tridni socket podle promenne generovane v thread
                this.s=s1;

                //generujeme vstupni a vystupni toky
                if (IsConnected) {
                    try {
                        //Vstupni tok
                        dis=new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // The 4 s read timeout makes readLine() throw SocketTimeoutException
                        // instead of blocking; the characters read so far are kept.
                        s.setSoTimeout(4000);
                    } catch (Exception ex) {
                        IsConnected=false;
                        System.out.println(visXPort.printTime()+" Chyba pri vytvareni vstupniho datoveho toku.");
                    }
                    try {
                        // The output is buffered, which is why every send() flushes after writing.
                        dos=new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    } catch (Exception ex) {
                        IsConnected=false;
                        System.out.println(visXPort.printTime()+" Chyba pri vytvareni vystupniho datoveho toku.");
                    }
                }
            }

            //pokud jsme spojeni, otevri komunikacni smycku
            if (IsConnected) {
            	//Nastavime viditelnost panelu nepripojeno
            	visXPort.DisconnectedInfo.setVisible(false);
                System.out.println(visXPort.printTime()+" Pripojeno k zarizeni. Vytvarim vnitrni komunikacni smycku... ");

                try{
                    //vnitrni komunikacni smycka
                    while (true){
                        //zde bude ulozena sprava prijata ze zarizeni
                        String str="A"; //1. znak typu String pripojeny v cele zprave

                        // ready() neohlasi konec toku: ceka se na znak nejdele 4 s (timeout
                        // cteni) a -1 znamena, ze zarizeni ukoncilo spojeni.
                        dis.mark(1);
                        try {
                            if (dis.read() == -1) throw new IOException("Konec datoveho toku");
                            dis.reset();
                        } catch (SocketTimeoutException e) {
                            //nic
                        }

                        //cani, dokud jsou data pripravena ke cteni
                        if (dis.ready()) {
                			//nacteme zpravu ze zarizeni do vstupniho datoveho toku
                    		int znak = dis.read();

                    		// Line endings left over from the previous message are dropped, and
                    		// continue skips the 200 ms sleep so they drain at once.
                    		if ((znak==-1)||(znak==0x0d)||(znak==0x0a)) continue;

                    		str=str.replace('A',(char)znak);

                    		try {
                                str+=dis.readLine(); //nactena zprava je ulozena do retezce str
                    		} catch (SocketTimeoutException e) {
                    			//nic
                    		}
                			// dekodovat bloky
                			if (str.compareTo("") != 0) {
                				str = Crypto.DecodeString(str);
                				// A decoded message starting with 0x15 is a NAK; errorSUM records
                				// it for the following packet.
                				if (str.charAt(0) == 0x15) {
                	            	System.out.println(visXPort.printTime()+" Prijata data:NAK - ERROR HESLO");
                				    errorSUM = true;
                	            } else {
                	            	System.out.println(visXPort.printTime()+" Prijata data:"+str);
                				    errorSUM = false;
                				}


								//nyni vyhodnotime zpravu
								if (visXPort.queue.validateIncomingData(str)==1) {
									System.out.println(visXPort.printTime()+" crc ok");

									// musi byt korektni.
									// Odseknout vlozene addrs
									str = str.substring(0,str.indexOf("#"));

									// dopnit adresy ve skutecne hodnote
									str = visXPort.queue.fillInAddressation(str);

									visXPort.queue.evaluateIncomingData(str);
                                    str = null;
                                    // FinishFrame is called only after the message has been
                                    // evaluated.
                                    visXPort.queue.manager.FinishFrame();
								}
                		    }
                        }
                        //uzvyti sit...
                        try {Thread.sleep(200);} catch (Exception e) {;}

                    }
                } catch (IOException ex){
                    // Leaving the inner loop returns to the connect loop, which keeps retrying
                    // until mainloop is false.
                    System.out.println(visXPort.printTime()+" Spojeni ztraceno, zkousim znovu navazat.");
                    IsConnected=false;
                    disconnect();
                  //doslo k nastaveni indikace, ze program neni aktivovan
            		visXPort.DisconnectedInfo.setVisible(true);
                }
            }
        }
    }

    //tato metoda uzavira spojeni se zarizenim
    public void stop() {
		mainloop = false;
		disconnect();
	}
}
