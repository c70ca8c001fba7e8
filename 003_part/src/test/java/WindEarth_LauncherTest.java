/*
 * Drives the launcher without a window: its UDP listener on 7000 takes datagrams from a socket on
 * the map's port 6000. Its report reads reach a ReportServer on a free loopback port through the
 * JVM's ftp proxy properties. One launcher is shared by all tests, so each test starts by clearing
 * its flags, its failure count, the saved AGGH report and the file named by OPENED. A test then
 * sends datagrams or clicks, and polls the log, the saved file and the map socket, since replies
 * come from the listener thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import hypermedia.net.UDP;
import noaa.ReportServer;

/**
 * The launcher as setup() joins it, without a window: one launcher listening on UDP 7000, as the
 * program runs, a socket on 6000 standing where the map program listens, and the METAR server
 * stand-in on loopback, reached through the JVM's ftp proxy settings as the README's command sets
 * them. Its station table knows the one station of the launcher's list.
 */
class WindEarth_LauncherTest {

	static WindEarth_Launcher launcher = new WindEarth_Launcher();
	static DatagramSocket map;
	static int serverPort;
	static File saved = new File("data/metar/AGGH.txt");
	/**
	 * Path.of throws while the class initializes if OPENED is not set in the environment.
	 */
	static Path opened = Path.of(System.getenv("OPENED"));

	@BeforeAll
	static void start() throws Exception {
		Path table = Files.createTempFile("stations", ".txt");
		// The location is in radians: -0.1643518 is about -9.4167 degrees, written 09-25S, and
		// 2.7933995 is about 160.05 degrees, written 160-03E.
		Files.writeString(table, "[aggh]\ndescription = Honiara / Henderson, Solomon Islands\nlocation = (-0.1643518, 2.7933995)\n");
		// Binding port 0 and then closing it yields a port with nothing listening, used here for
		// the server and below for the failed reads.
		serverPort = freePort();
		new ReportServer(serverPort, table.toString());
		// With ftp.proxyHost set, the JDK's ftp URL handler sends each read as an HTTP request to
		// the proxy, so the server receives the full ftp URL.
		System.setProperty("ftp.proxyHost", "localhost");

		launcher.sketchPath(); // the working directory, as when the sketch runs
		launcher.width = 350;
		launcher.height = 400;
		launcher.udp = new UDP(launcher, 7000);
		launcher.udp.listen(true);
		launcher.metarList = new String[] { "AGGH" };
		map = new DatagramSocket(6000);
	}

	@AfterAll
	static void stop() {
		launcher.udp.listen(false);
		map.close();
	}

	@BeforeEach
	void freshLaunch() throws Exception {
		// Set before each test because the failure test points it at an unused port.
		System.setProperty("ftp.proxyPort", String.valueOf(serverPort));
		launcher.start = launcher.runing = launcher.loading = false;
		launcher.nbfailure = 0;
		saved.delete();
		Files.deleteIfExists(opened);
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void sendFromMap(String message) throws Exception {
		byte[] data = message.getBytes();
		map.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7000));
	}

	/** The next datagram that reaches the map's port, or null when none comes in time. */
	static String mapReceives(int millis) throws Exception {
		map.setSoTimeout(millis);
		DatagramPacket reply = new DatagramPacket(new byte[64], 64);
		try {
			map.receive(reply);
		} catch (SocketTimeoutException e) {
			return null;
		}
		return new String(reply.getData(), 0, reply.getLength());
	}

	static List<String> log() {
		return Arrays.asList(launcher.info).subList(0, launcher.nbline);
	}

	static String lastLog() {
		return launcher.info[launcher.nbline - 1];
	}

	/** The last log line once the listener thread has written the one expected. */
	static String awaitLog(String expected) throws Exception {
		// Polls for up to five seconds, since receive() runs on the UDP listener thread.
		for (int i = 0; i < 50 && !expected.equals(lastLog()); i++)
			Thread.sleep(100);
		return lastLog();
	}

	static void clickLaunch() {
		launcher.mouseX = 150;
		launcher.mouseY = 50;
		launcher.mousePressed();
	}

	@Test
	void aliveIsAnsweredOnPort6000() throws Exception {
		sendFromMap("alive?");
		assertEquals("alive!", mapReceives(5000));
		assertEquals("Wind Eath GUI is Properly Runnig !", awaitLog("Wind Eath GUI is Properly Runnig !"));
	}

	@Test
	void launchSavesAStationAndOpensTheMapProgram() throws Exception {
		clickLaunch();
		// A launch fetches station 0, saves its report and sends 0 to the map.
		assertEquals("0", mapReceives(5000));
		assertTrue(Files.readAllLines(saved.toPath()).get(0).contains("(AGGH) 09-25S 160-03E"));
		assertTrue(log().containsAll(List.of("  + DATA loaded", "  + Network Connected...", "Launching Wind Earth GUI!")));
		// The OPENED file is polled, since it may be written after the reply arrives.
		for (int i = 0; i < 50 && !Files.readString(opened).contains("WindEarth_GUI.app"); i++)
			Thread.sleep(100);
		assertTrue(Files.readString(opened).contains("data/WindEarth_GUI.app"));
	}

	@Test
	void launchGivesUpAfterTenFailedReads() throws Exception {
		// A fresh port with no listener makes every read fail, so the launch ends in the retry
		// message with no saved file.
		System.setProperty("ftp.proxyPort", String.valueOf(freePort()));
		clickLaunch();
		assertEquals("RETRY TO LAUNCH SOFTWARE !", lastLog());
		assertTrue(log().contains("  + Loading Failded for AGGH"));
		assertFalse(launcher.start);
		assertFalse(saved.exists());
	}

	@Test
	void stationIndexIsFetchedOnlyAfterLaunchWhenIdleAndInsideTheList() throws Exception {
		// An index is ignored before launch, when it lies past the one-entry list, and while
		// loading; only the last send is fetched.
		sendFromMap("0");
		assertNull(mapReceives(500));

		launcher.start = true;
		sendFromMap("1");
		assertNull(mapReceives(500));

		launcher.loading = true;
		sendFromMap("0");
		assertNull(mapReceives(500));
		assertFalse(saved.exists());

		launcher.loading = false;
		sendFromMap("0");
		assertEquals("0", mapReceives(5000));
		assertTrue(Files.readAllLines(saved.toPath()).get(0).startsWith("Honiara / Henderson, Solomon Islands (AGGH)"));
	}

	@Test
	void exitMarksTheMapClosed() throws Exception {
		launcher.start = launcher.runing = true;
		sendFromMap("exit");
		// receive() clears start last, so once start is false the log and runing are final.
		for (int i = 0; i < 50 && launcher.start; i++)
			Thread.sleep(100); // start is the last thing receive() clears
		assertEquals("Wind Eath closed !", lastLog());
		assertFalse(launcher.runing);
	}

	@Test
	void logKeepsTheLastFifteenLines() {
		for (int i = 1; i <= 16; i++)
			launcher.texteGUI("line " + i);
		assertEquals(15, launcher.nbline);
		assertEquals("line 2", launcher.info[0]);
		assertEquals("line 16", launcher.info[14]);
	}
}
