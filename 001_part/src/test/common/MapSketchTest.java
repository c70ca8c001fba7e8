import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import hypermedia.net.UDP;
import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;

/**
 * What the tests of both map programs (001_part and 002_part, each with its own WindEarth_GUI)
 * stand on: a sketch without a window, built with what setup() gives it (fonts, station list,
 * history, GUI, fans, an off-screen 1280x800 canvas) and UDP port 6000, while a socket on 7000
 * stands where the launcher listens.
 */
abstract class MapSketchTest {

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

	/** A station of the list, loaded from its saved report (or from nothing, as before a first fetch). */
	static WindEarth_GUI.Metar station(WindEarth_GUI s, int index, String... report) {
		String code = s.metarList[index];
		File file = new File("data/metar/" + code + ".txt");
		if (report.length > 0)
			s.saveStrings(file.getPath(), report);
		else
			file.delete();
		s.metar[index] = s.new Metar(s.loadStrings("metar/" + code + ".txt"), code, index);
		return s.metar[index];
	}

	static String[] report(String code, String place, String windGroup) {
		return new String[] { "Somewhere (" + code + ") " + place + " 0M", "date", "Wind: from the west:0",
				"ob: " + code + " 172205Z " + windGroup + " 9999 Q1025", "cycle: 22" };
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

	static void assertNextRequestIsARandomStation() throws Exception {
		int next = Integer.parseInt(launcherReceives(2000));
		assertTrue(next >= 0 && next < 3978);
	}

	static void reply(WindEarth_GUI s, String message) {
		s.receive(message.getBytes(), "127.0.0.1", 7000);
	}

	static void type(WindEarth_GUI s, int keyCode, char key) {
		s.keyCode = keyCode;
		s.key = key;
		s.keyPressed();
	}

	static void type(WindEarth_GUI s, String text) {
		for (char c : text.toCharArray())
			type(s, c, c);
	}

	/**
	 * 500 silent frames, then enough more for one history replay: the dot turns red and the probe
	 * goes out again, then the first replayed station (given a report with this wind) is refreshed.
	 * At 1000 silent frames the probe goes out once more.
	 */
	static WindEarth_GUI.Metar silenceUntilHistoryReplays(WindEarth_GUI s, String windGroup) throws Exception {
		int replayed = PApplet.parseInt(s.history.metarIndex[1]);
		station(s, replayed, report(s.metarList[replayed], "10-00N 020-00E", windGroup));
		s.count = 500;
		s.conector.alive();
		assertEquals(s.color(200, 0, 50), s.gui.couleur);
		assertEquals("alive?", launcherReceives(2000));
		for (int i = 0; i < 60; i++) {
			s.count++;
			s.conector.alive();
		}
		assertEquals("> No NetWork : History Mode", s.statut);
		s.count = 1000;
		s.conector.alive();
		assertEquals("alive?", launcherReceives(2000));
		return s.metar[replayed];
	}

	/** Stations 0, 1 and 2 clicked in turn on the map, as the pressed mouse over each is drawn. */
	static void clickThreeStations(WindEarth_GUI s) {
		for (int index = 0; index < 3; index++)
			pressOn(s, station(s, index, report(s.metarList[index], (10 + index) + "-00N 020-00E", "18010KT")));
	}

	/** The mouse pressed over a station while it is drawn. */
	static void pressOn(WindEarth_GUI s, WindEarth_GUI.Metar m) {
		s.mouseX = Math.round(s.width / 2 + m.posX * s.facteurTaille);
		s.mouseY = Math.round(s.height / 2 + m.posY * s.facteurTaille - 50);
		s.mousePressed = true;
		m.draw();
	}

	static void click(WindEarth_GUI s, float x, float y) {
		s.mouseX = Math.round(x);
		s.mouseY = Math.round(y);
		s.mousePressed();
	}
}
