/*
 * Checks the map program's jobs on a windowless sketch from MapSketchTest: report parsing, the
 * launcher's replies, silence and history replay, typed requests, zoom and pan, the click queue
 * and fan power. Each test builds its own sketch, stages report files under data/metar and calls
 * the sketch's handlers directly. It then reads what reaches port 7000, waiting up to two seconds
 * for a datagram, or a few hundred milliseconds to show that none comes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The map program's jobs, through its own classes (see MapSketchTest). */
class WindEarth_GUITest extends MapSketchTest {

	static final String[] REPORT = {
			"Honiara / Henderson, Solomon Islands (AGGH) 09-25S 160-03E 0M",
			"Dec 17, 2026 - 10:05 PM UTC / 2026.12.17 2205 UTC",
			"Wind: from the WSW (250 degrees) at 15 MPH (13 KT):0",
			"ob: AGGH 172205Z 25013KT 9999 Q1025",
			"cycle: 22" };

	@Test
	void reportIsParsedIntoPositionAndWind() throws Exception {
		WindEarth_GUI s = sketch();
		WindEarth_GUI.Metar m = station(s, 0, REPORT);
		// Degrees and minutes stay as written digits: 160-03E gives 160.03, not 160.05.
		assertEquals(160.03f, m.posX, 0.001);
		// South gives a positive posY and north a negative one (48-51N gives -48.51 below); west
		// gives a negative posX.
		assertEquals(9.25f, m.posY, 0.001);
		assertEquals("Honiara / Henderson, Solomon Islands ", m.txtName);

		// Each row holds a wind group, then the expected direction, speed and gust; VRB gives
		// direction 0, a missing gust gives 0, and an AUTO word before the group is skipped.
		String[][] winds = { { "27015G25KT", "270", "15", "25" }, { "VRB05KT", "0", "05", "0" },
				{ "AUTO 31008KT", "310", "08", "0" } };
		for (String[] wind : winds) {
			station(s, 1, report(s.metarList[1], "48-51N 002-21W", wind[0])).refreshData();
			assertEquals(List.of(wind[1], wind[2], wind[3]), Arrays.asList(s.metar[1].windData).subList(0, 3), wind[0]);
		}
		assertEquals(-48.51f, s.metar[1].posY, 0.001);
		assertEquals(-2.21f, s.metar[1].posX, 0.001);
	}

	@Test
	void replyRefreshesTheStationAndTheFansThenAsksForAnother() throws Exception {
		WindEarth_GUI s = sketch();
		station(s, 0);
		s.saveStrings("data/metar/AGGH.txt", REPORT); // fetched by the launcher after the map loaded
		// With multiplier 2, the report's 13 KT makes fan power 26.
		s.love = 2;
		s.count = 300;
		// The report is saved only after the station loaded empty, so the reply must read the file
		// again to get the position and wind asserted below.
		reply(s, "0");
		WindEarth_GUI.Metar m = s.metar[0];
		assertEquals(s.color(255), m.couleur);
		assertTrue(m.refreshi && m.anim);
		assertEquals(160.03f, m.posX, 0.001);
		assertEquals(REPORT[0], s.info[0]);
		assertEquals(250, s.orientation);
		assertEquals(13, s.vitesse);
		assertEquals(26, s.fan[0].power);
		assertEquals(m.txtName, s.fan[0].name);
		assertEquals(0, s.count);
		assertNextRequestIsARandomStation();
	}

	@Test
	void aliveAnswerLeadsToTheNextRandomRequest() throws Exception {
		WindEarth_GUI s = sketch();
		s.count = 200;
		reply(s, "alive!");
		assertEquals(0, s.count);
		// The random request goes out only when alive() ends the frame, and only once.
		s.conector.alive(); // the frame the answer came in ends
		assertNextRequestIsARandomStation();
		assertNull(launcherReceives(300));
	}

	@Test
	void silenceTurnsTheDotRedReprobesAndReplaysHistory() throws Exception {
		WindEarth_GUI s = sketch();
		assertTrue(silenceUntilHistoryReplays(s, "18010KT").refreshi);
		assertEquals(180, s.orientation);
	}

	@Test
	void typedCodeIsSentByNameOrByIndexAndBackspaceClearsIt() throws Exception {
		WindEarth_GUI s = sketch();
		station(s, 12, REPORT);
		type(s, s.metarList[5]);
		assertEquals("5", launcherReceives(2000));
		assertEquals("> NetWork Request for  : " + s.metarList[5] + " = 5", s.statut);

		type(s, "0012");
		assertEquals("0012", launcherReceives(2000));

		type(s, "ZZ");
		// Backspace (key code 8) clears the whole request, not just its last letter.
		type(s, 8, (char) 8);
		assertEquals("", s.request);
		type(s, "ZZZZ");
		// An unknown code resolves to 3978, and nothing is sent.
		assertEquals("> 3978 is false code or number > ", s.statut);
		assertEquals(null, launcherReceives(300));
	}

	@Test
	void zoomAndPanFollowTheirRules() throws Exception {
		WindEarth_GUI s = sketch();
		// Key codes 37 to 40 are Left, Up, Right and Down. Five Ups take the zoom from 3 to 3.5;
		// each Left then adds the zoom to depMapX (3.5, then 7), and Right takes it back off.
		type(s, 37, (char) 0xFFFF); // Left at zoom 3: no pan
		assertEquals(0, s.depMapX);
		for (int i = 0; i < 5; i++)
			type(s, 38, (char) 0xFFFF);
		assertEquals(3.5f, s.facteurTaille, 0.001);
		type(s, 37, (char) 0xFFFF);
		type(s, 37, (char) 0xFFFF);
		assertEquals(7f, s.depMapX, 0.001);
		type(s, 39, (char) 0xFFFF);
		assertEquals(3.5f, s.depMapX, 0.001);

		// With the mouse near the left edge, mouseDep pans one step, from 3.5 to 7.
		s.mouseX = 10;
		s.mouseY = 400;
		s.mouseDep();
		assertEquals(7f, s.depMapX, 0.001);

		for (int i = 0; i < 6; i++)
			type(s, 40, (char) 0xFFFF);
		assertEquals(0, s.depMapX);
		type(s, 32, ' ');
		assertEquals(3f, s.facteurTaille);
	}

	@Test
	void clickedStationsAreQueuedAndRequestedInTurn() throws Exception {
		WindEarth_GUI s = sketch();
		clickThreeStations(s);
		assertEquals("0", launcherReceives(2000));
		assertEquals(3, s.nbrequest);

		List<String> requested = new ArrayList<>();
		for (int answer = 0; answer < 3; answer++) {
			reply(s, String.valueOf(answer));
			requested.add(launcherReceives(2000));
		}
		assertEquals("1", requested.get(0));
		assertEquals("2", requested.get(1));
		assertEquals(0, s.nbrequest);
		assertEquals(s.color(0, 255, 40), s.metar[2].couleur);
		pressOn(s, s.metar[0]); // an answered station is asked for again
		assertEquals("0", launcherReceives(2000));
	}

	@Test
	void fanModeShiftsWhileTheOtherModeGoesRoundRobin() throws Exception {
		WindEarth_GUI s = sketch();
		// 65 px into the slider gives multiplier 3, so winds of 10 and 20 KT make powers 30 and 60
		// on successive fans, and the third fan stays at 0.
		click(s, s.width - 225 + 65, s.fan[0].y + 60); // the multiplier slider: 65 px gives 3
		assertEquals(3f, s.love);

		String[] winds = { "18010KT", "18020KT" };
		for (int i = 0; i < 2; i++)
			station(s, i, report(s.metarList[i], "10-00N 020-00E", winds[i])).refreshData();
		assertEquals(List.of(30, 60, 0), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));

		s.gui.fan_gui = true;
		// In Fan Mode, a refresh writes fan 0 and shifts the earlier values along: 30, 30, 60.
		click(s, s.fan[0].x + 10, s.fan[0].y + 60); // Fan Mode
		assertTrue(s.gui.mode);
		s.metar[0].refreshData();
		assertEquals(List.of(30, 30, 60), List.of(s.fan[0].power, s.fan[1].power, s.fan[2].power));
	}
}
