import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import hypermedia.net.UDP;
import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.serial.Serial;

/**
 * The serial map program without a window: each test builds a sketch with what setup() gives it
 * (fonts, station list, history, GUI, fans, an off-screen 1280x800 canvas) and UDP port 6000, while
 * a socket on 7000 stands where the launcher listens.
 */
class WindEarth_GUITest {

	static UDP udp = new UDP(null, 6000);
	static DatagramSocket launcher;

	@BeforeAll
	static void listen() throws Exception {
		launcher = new DatagramSocket(7000);
	}

	@AfterAll
	static void close() {
		launcher.close();
	}

	static WindEarth_GUI sketch() throws Exception {
		WindEarth_GUI s = new WindEarth_GUI();
		s.sketchPath();
		s.width = 1280;
		s.height = 800;
		s.g = new PGraphicsJava2D();
		s.g.setParent(s);
		s.g.setSize(s.width, s.height);
		s.g.beginDraw();
		s.facteurTaille = s.width / 1000 * 3;
		s.conector = s.new UDP_Conector();
		s.history = s.new History();
		s.gui = s.new GUI();
		s.udp = udp;
		s.fontL = s.loadFont("LevenimMT-48.vlw");
		s.fontLB = s.loadFont("LevenimMTBold-48.vlw");
		s.fontC = s.loadFont("CourierNewPS-BoldMT-48.vlw");
		s.metarList = s.loadStrings("True_Metar.txt");
		for (int i = 0; i < s.nbFan; i++)
			s.fan[i] = s.new Fan(i);
		s.isLoading = false;
		while (launcherReceives(50) != null)
			; // what an earlier test left unread
		return s;
	}

	/** A station of the list, as loading found it: with the report given, or with no file yet. */
	static WindEarth_GUI.Metar station(WindEarth_GUI s, int index, String place, String windGroup) {
		String code = s.metarList[index];
		File file = new File("data/metar/" + code + ".txt");
		file.delete();
		if (place != null)
			s.saveStrings(file.getPath(), new String[] { "Somewhere (" + code + ") " + place + " 0M", "date",
					"Wind: from the south:0", "ob: " + code + " 172205Z " + windGroup + " 9999 Q1025", "cycle: 22" });
		s.metar[index] = s.new Metar(s.loadStrings("metar/" + code + ".txt"), code, index);
		return s.metar[index];
	}

	static String launcherReceives(int millis) throws Exception {
		launcher.setSoTimeout(millis);
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		try {
			launcher.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}
		return new String(packet.getData(), 0, packet.getLength());
	}

	static void reply(WindEarth_GUI s, String message) {
		s.receive(message.getBytes(), "127.0.0.1", 7000);
	}

	static void click(WindEarth_GUI s, float x, float y) {
		s.mouseX = Math.round(x);
		s.mouseY = Math.round(y);
		s.mousePressed();
	}

	static void type(WindEarth_GUI s, int keyCode, char key) {
		s.keyCode = keyCode;
		s.key = key;
		s.keyPressed();
	}

	@Test
	void fanControllerPanelSendsFramesAndTwoHundredWhenSwitchedOff() throws Exception {
		Path link = Files.createTempDirectory("fan").resolve("ttyACM0");
		Process controller = new ProcessBuilder("setsid", "stubs/bin/fan-controller", link.toString()).start();
		try {
			BufferedReader printed = new BufferedReader(new InputStreamReader(controller.getInputStream()));
			printed.readLine(); // the stand-in's greeting
			for (int i = 0; i < 50 && !Files.exists(link); i++)
				Thread.sleep(100);
			WindEarth_GUI s = sketch();
			s.port = new Serial(s, link.toString(), 19200);

			click(s, s.gui.posX + 310, s.gui.posY + 10); // Fan controler
			assertTrue(s.gui.fan_gui);
			click(s, s.fan[0].x + 110, s.fan[0].y + 70); // the serial dot
			assertTrue(s.serialOn);
			s.fan[2].power = 10; // fan 3 is a x5 fan
			s.fan[3].power = 7; // and fan 4 too
			for (int i = 0; i < s.nbFan; i++)
				s.fan[i].serialSend();
			click(s, s.fan[0].x + 110, s.fan[0].y + 70);
			assertFalse(s.serialOn);
			s.port.stop();

			List<String> frames = CompletableFuture.supplyAsync(() -> printed.lines().limit(3).toList()).get(5, TimeUnit.SECONDS);
			assertEquals(List.of("fan controller: 255 3 50", "fan controller: 255 4 35", "fan controller: 200 (serial output off)"), frames);
		} finally {
			new ProcessBuilder("kill", "--", "-" + controller.pid()).start().waitFor();
		}
	}

	@Test
	void clickedStationsAreRequestedInTurnAndPlacedWhenAnswered() throws Exception {
		WindEarth_GUI s = sketch();
		for (int index = 0; index < 3; index++) {
			WindEarth_GUI.Metar m = station(s, index, (10 + index) + "-00N 020-00E", "18010KT");
			s.mouseX = Math.round(s.width / 2 + m.posX * s.facteurTaille);
			s.mouseY = Math.round(s.height / 2 + m.posY * s.facteurTaille - 50);
			s.mousePressed = true;
			m.draw();
		}
		assertEquals("0", launcherReceives(2000));
		String[] requested = new String[3];
		for (int answer = 0; answer < 3; answer++) {
			reply(s, String.valueOf(answer));
			requested[answer] = launcherReceives(2000);
		}
		assertEquals(List.of("1", "2"), List.of(requested[0], requested[1]));
		assertEquals(0, s.nbrequest);

		station(s, 3, null, null);
		station(s, 3, "45-30N 073-45W", "VRB05KT").data = null; // fetched after the map loaded
		reply(s, "3");
		assertEquals(-73.45f, s.metar[3].posX, 0.001);
		assertEquals(-45.30f, s.metar[3].posY, 0.001);
		assertEquals(5, s.vitesse);
	}

	@Test
	void silenceTurnsTheDotRedReprobesAndReplaysHistory() throws Exception {
		WindEarth_GUI s = sketch();
		int replayed = PApplet.parseInt(s.history.Metar[1]);
		station(s, replayed, "10-00N 020-00E", "27015G25KT");
		s.count = 500;
		s.conector.alive();
		assertEquals(s.color(200, 0, 50), s.gui.couleur);
		assertEquals("alive?", launcherReceives(2000));
		for (int i = 0; i < 60; i++) {
			s.count++;
			s.conector.alive();
		}
		assertEquals("> No NetWork : History Mode", s.statut);
		assertEquals(270, s.orientation);

		reply(s, "alive!");
		assertEquals(0, s.count);
		assertNull(launcherReceives(300));
	}

	@Test
	void typedCodeIsSentByNameOrByIndex() throws Exception {
		WindEarth_GUI s = sketch();
		station(s, 12, "10-00N 020-00E", "18010KT");
		for (char c : s.metarList[7].toCharArray())
			type(s, c, c);
		assertEquals("7", launcherReceives(2000));
		for (char c : "0012".toCharArray())
			type(s, c, c);
		assertEquals("0012", launcherReceives(2000));
		assertEquals("> NetWork Request for  : 12 = " + s.metar[12].myName, s.statut);
	}

	@Test
	void zoomAndPanFollowTheirRules() throws Exception {
		WindEarth_GUI s = sketch();
		type(s, 39, (char) 0xFFFF);
		assertEquals(0, s.depMapX);
		for (int i = 0; i < 10; i++)
			type(s, 38, (char) 0xFFFF);
		type(s, 39, (char) 0xFFFF);
		assertEquals(-4f, s.depMapX, 0.001);
		type(s, 32, ' ');
		assertEquals(List.of(3f, 0f), List.of(s.facteurTaille, s.depMapX));
	}

	@Test
	void fanModeShiftsWhileTheOtherModeGoesRoundRobin() throws Exception {
		WindEarth_GUI s = sketch();
		click(s, s.width - 225 + 45, s.fan[0].y + 60); // the multiplier slider: 45 px gives 2
		assertEquals(2f, s.love);
		station(s, 0, "10-00N 020-00E", "18010KT").refreshData();
		station(s, 1, "10-00N 020-00E", "18020KT").refreshData();
		assertEquals(List.of(20, 40, 0), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));

		s.gui.fan_gui = true;
		click(s, s.fan[0].x + 10, s.fan[0].y + 60); // Fan Mode
		s.metar[0].refreshData();
		assertEquals(List.of(20, 20, 40), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));
	}
}
