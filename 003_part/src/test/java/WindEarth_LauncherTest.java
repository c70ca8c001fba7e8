import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import hypermedia.net.UDP;

/**
 * The launcher as setup() joins it, without a window: one launcher listening on UDP 7000, as the
 * program runs, and a socket on 6000 standing where the map program listens.
 */
class WindEarth_LauncherTest {

	static WindEarth_Launcher launcher = new WindEarth_Launcher();
	static DatagramSocket map;

	@BeforeAll
	static void start() throws Exception {
		launcher.sketchPath(); // the working directory, as when the sketch runs
		launcher.udp = new UDP(launcher, 7000);
		launcher.udp.listen(true);
		launcher.metarList = launcher.loadStrings("data/True_Metar.txt");
		map = new DatagramSocket(6000);
		map.setSoTimeout(5000);
	}

	@AfterAll
	static void stop() {
		launcher.udp.listen(false);
		map.close();
	}

	@BeforeEach
	void freshLaunch() {
		launcher.start = launcher.runing = launcher.loading = false;
		launcher.nbfailure = 0;
	}

	static String sendFromMap(String message) throws Exception {
		byte[] data = message.getBytes();
		map.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7000));
		DatagramPacket reply = new DatagramPacket(new byte[64], 64);
		map.receive(reply);
		return new String(reply.getData(), 0, reply.getLength());
	}

	static String lastLog() {
		return launcher.info[launcher.nbline - 1];
	}

	@Test
	void aliveIsAnsweredOnPort6000() throws Exception {
		assertEquals("alive!", sendFromMap("alive?"));
		assertEquals("Wind Eath GUI is Properly Runnig !", lastLog());
	}
}
