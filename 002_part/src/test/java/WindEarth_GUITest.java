/*
 * Checks the serial map program on the same windowless sketch: frames sent to a fan controller,
 * the click queue, a station placed when its answer comes, history replay ended by the launcher's
 * answer, typed requests, zoom and pan, and fan power. The serial test starts an external
 * controller in its own session, waits for it to create the link, and reads back the lines it
 * prints. The other tests call the sketch's handlers and read what reaches port 7000.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import processing.serial.Serial;

/** The serial map program's jobs, through its own classes (see MapSketchTest). */
class WindEarth_GUITest extends MapSketchTest {

	@Test
	void fanControllerPanelSendsFramesAndTwoHundredWhenSwitchedOff() throws Exception {
		Path link = Files.createTempDirectory("fan").resolve("ttyACM0");
		// setsid gives the controller its own process group, which the kill of the negative pid in
		// finally ends as a whole.
		Process controller = new ProcessBuilder("setsid", "stubs/bin/fan-controller", link.toString()).start();
		try {
			BufferedReader printed = new BufferedReader(new InputStreamReader(controller.getInputStream()));
			printed.readLine(); // the stand-in's greeting
			// Waits up to five seconds for the controller to create the link path.
			for (int i = 0; i < 50 && !Files.exists(link); i++)
				Thread.sleep(100);
			WindEarth_GUI s = sketch();
			s.port = new Serial(s, link.toString(), 19200);

			click(s, s.gui.posX + 310, s.gui.posY + 10); // Fan controler
			assertTrue(s.gui.fan_gui);
			click(s, s.fan[0].x + 110, s.fan[0].y + 70); // the serial dot
			assertTrue(s.serialOn);
			// The expected frames are 255, the fan number counted from 1, then the value: 52 × 5 =
			// 260 goes out as 100, 10 as 50 and 7 as 35, while fan 2 sends no frame.
			s.fan[0].power = 52; // fan 1 is a x5 fan: 260, sent as 100
			s.fan[2].power = 10; // fan 3 is a x5 fan too
			s.fan[3].power = 7; // and fan 4 too
			for (int i = 0; i < s.nbFan; i++)
				s.fan[i].serialSend();
			// Switching the serial dot off is expected to send 200.
			click(s, s.fan[0].x + 110, s.fan[0].y + 70);
			assertFalse(s.serialOn);
			s.port.stop();

			// Reading on another thread with a five-second limit makes a silent controller fail
			// the test instead of hanging it.
			List<String> frames = CompletableFuture.supplyAsync(() -> printed.lines().limit(4).toList()).get(5, TimeUnit.SECONDS);
			assertEquals(List.of("fan controller: 255 1 100", "fan controller: 255 3 50", "fan controller: 255 4 35", "fan controller: 200 (serial output off)"), frames);
		} finally {
			new ProcessBuilder("kill", "--", "-" + controller.pid()).start().waitFor();
		}
	}

	@Test
	void clickedStationsAreRequestedInTurnAndPlacedWhenAnswered() throws Exception {
		WindEarth_GUI s = sketch();
		clickThreeStations(s);
		assertEquals("0", launcherReceives(2000));
		String[] requested = new String[3];
		for (int answer = 0; answer < 3; answer++) {
			reply(s, String.valueOf(answer));
			requested[answer] = launcherReceives(2000);
		}
		assertEquals(List.of("1", "2"), List.of(requested[0], requested[1]));
		assertEquals(0, s.nbrequest);
		pressOn(s, s.metar[0]); // an answered station is asked for again
		assertEquals("0", launcherReceives(2000));

		station(s, 3);
		// The report is saved after station 3 loaded empty, so reply 3 must read it: 45-30N gives
		// posY -45.30, 073-45W gives posX -73.45, and VRB05KT gives speed 5.
		s.saveStrings("data/metar/" + s.metarList[3] + ".txt", report(s.metarList[3], "45-30N 073-45W", "VRB05KT")); // fetched after the map loaded
		reply(s, "3");
		assertEquals(-73.45f, s.metar[3].posX, 0.001);
		assertEquals(-45.30f, s.metar[3].posY, 0.001);
		assertEquals(5, s.vitesse);
	}

	@Test
	void silenceTurnsTheDotRedReprobesAndReplaysHistoryUntilTheAnswerRestartsRequests() throws Exception {
		WindEarth_GUI s = sketch();
		assertTrue(silenceUntilHistoryReplays(s, "27015G25KT").refreshi);
		assertEquals(270, s.orientation);

		// Here the answer alone, with no call to alive(), resets count and sends the next random
		// request.
		reply(s, "alive!");
		assertEquals(0, s.count);
		assertNextRequestIsARandomStation();
	}

	@Test
	void typedCodeIsSentByNameOrByIndex() throws Exception {
		WindEarth_GUI s = sketch();
		station(s, 12, report(s.metarList[12], "10-00N 020-00E", "18010KT"));
		type(s, s.metarList[7]);
		assertEquals("7", launcherReceives(2000));
		type(s, "0012");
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
		// Ten Ups take the zoom from 3 to 4, so one Right press moves the map by -4.
		type(s, 39, (char) 0xFFFF);
		assertEquals(-4f, s.depMapX, 0.001);
		type(s, 32, ' ');
		assertEquals(List.of(3f, 0f), List.of(s.facteurTaille, s.depMapX));
	}

	@Test
	void fanModeShiftsWhileTheOtherModeGoesRoundRobin() throws Exception {
		WindEarth_GUI s = sketch();
		// 45 px gives multiplier 2, so winds of 10 and 20 KT make powers 20 and 40; in Fan Mode, a
		// refresh of station 0 then shifts them to 20, 20, 40.
		click(s, s.width - 225 + 45, s.fan[0].y + 60); // the multiplier slider: 45 px gives 2
		assertEquals(2f, s.love);
		station(s, 0, report(s.metarList[0], "10-00N 020-00E", "18010KT")).refreshData();
		station(s, 1, report(s.metarList[1], "10-00N 020-00E", "18020KT")).refreshData();
		assertEquals(List.of(20, 40, 0), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));

		s.gui.fan_gui = true;
		click(s, s.fan[0].x + 10, s.fan[0].y + 60); // Fan Mode
		s.metar[0].refreshData();
		assertEquals(List.of(20, 20, 40), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));
	}
}
