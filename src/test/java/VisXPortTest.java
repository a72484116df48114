/*
 * Tests reply matching and the timeout on a real VisXPort built from settings with one two-channel
 * label. The port comes from a probe ServerSocket that is closed again, so no device listens
 * there. The refresh timer is cancelled so that only the test drives the queue. odesli plays one
 * HI round: it queues both channels and drains them as if sent, leaving two elements waiting.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Prirazeni odpovedi a timeout na skutecnem VisXPort z nastaveni, na portu nikdo nenasloucha */
public class VisXPortTest {

	VisXPort visXPort;
	SystemQueue queue;
	MyLabelMulty label;

	@Before
	public void setUp() throws Exception {
		Properties nastaveni = new Properties();
		int port;
		try (ServerSocket volny = new ServerSocket(0)) { port = volny.getLocalPort(); }
		nastaveni.setProperty("ip", "127.0.0.1");
		nastaveni.setProperty("port", String.valueOf(port));
		nastaveni.setProperty("refresh", "1");
		nastaveni.setProperty("heslo", "tajne");
		nastaveni.setProperty("prvek1", "MyLabelMulty,Teplota,0,0,300,40,@01*10,temperature,@01*11,word.1");
		visXPort = new VisXPort(nastaveni);
		queue = visXPort.queue;
		queue.timer.cancel();
		label = (MyLabelMulty) visXPort.listArrayMyBase.get(0);
	}

	@After
	public void tearDown() {
		visXPort.communicator.mainloop = false;
		visXPort.communicator.stop();
	}

	//kanaly prvku do fronty a "odeslat", jako pri obnove HI
	void odesli() {
		assertTrue(queue.RefreshQueueHI());
		while (queue.GetElementEPNPForSend(true) != null);
		assertEquals(2, queue.requestsEPNP.size());
	}

	@Test
	public void evaluateIncomingData() {
		assertTrue(visXPort.DisconnectedInfo.isVisible());
		odesli();
		// After fillInAddressation each element carries @01; 0BB8 as temperature gives 26.8, and
		// FFFE as word.1 gives -0.2.
		queue.evaluateIncomingData(queue.fillInAddressation("@01*6E*100BB8*11FFFE"));
		assertEquals("Teplota: 26.8  -0.2", label.label.getText());
		assertNotEquals(Color.RED, label.getBackground());
		assertTrue(queue.requestsEPNP.isEmpty());

		odesli();
		// !11 is the reply for a command with no value. Channel 10 is expected to update to 26.9
		// (0BB9), while -0.2 stays and the panel turns red.
		queue.evaluateIncomingData(queue.fillInAddressation("@01*100BB9!11"));
		assertEquals("Teplota: 26.9  -0.2", label.label.getText());
		assertEquals(Color.RED, label.getBackground());

		odesli();
		// A reply for an address no one asked for is still expected to clear the pending elements,
		// keep the text and release the channel.
		queue.evaluateIncomingData("@05*100BB8");
		assertTrue(queue.requestsEPNP.isEmpty());
		assertEquals("Teplota: 26.9  -0.2", label.label.getText());
		assertNotNull(label.GetNextChannelForRead(0, DataMem.PRIORITY.priorityHI));
	}

	@Test
	public void timeoutVyprazdniFronty() {
		assertTrue(queue.RefreshQueueHI());
		queue.GetElementEPNPForSend(true);
		// Moves the send time back past TIMEOUT so that one manager run takes the timeout path.
		queue.lasttimeFrameSent = System.currentTimeMillis() - (queue.TIMEOUT + 1) * 1000;
		queue.manager.run();
		assertTrue(queue.requestsHI.isEmpty() && queue.requestsEPNP.isEmpty());
		assertEquals(Color.RED, label.getBackground());
		assertNotNull(label.GetNextChannelForRead(0, DataMem.PRIORITY.priorityHI));
		assertNotNull(label.GetNextChannelForRead(1, DataMem.PRIORITY.priorityHI));
	}

	//prvni ramec se neodesle: casovac timeoutu bezi i tak a fronty se vyprazdni
	@Test
	public void prvniRamecNeodeslan() throws Exception {
		// The communicator thread is stopped first so that the test alone sets IsConnected and
		// dos. Every write then throws, yet the timeout is still expected to empty requestsEPNP.
		visXPort.communicator.mainloop = false;
		visXPort.CommThread.join();
		visXPort.communicator.IsConnected = true;
		visXPort.communicator.dos = new DataOutputStream(new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("spojeni ztraceno"); }
		});
		queue.manager.run();
		assertEquals(2, queue.requestsEPNP.size());
		queue.lasttimeFrameSent -= (queue.TIMEOUT + 1) * 1000;
		queue.manager.run();
		assertTrue(queue.requestsEPNP.isEmpty());
		assertEquals(Color.RED, label.getBackground());
	}
}
