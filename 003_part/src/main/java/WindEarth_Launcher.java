/*
 * A Processing window that downloads decoded METAR weather reports as text over FTP, saves them
 * under data/metar, and coordinates with a separate GUI program over UDP. Clicking the top band
 * sets start and calls launching, which fetches random stations until runing is set, then launches
 * the GUI executable. Datagrams on port 7000 are handled by receive: "alive?" gets "alive!" back
 * on port 6000, "exit" clears the flags, and any other text is parsed as a station index to load
 * while no fetch is running. Status lines pass through texteGUI into a 15-line buffer that gui
 * draws.
 */
import hypermedia.net.UDP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class WindEarth_Launcher extends PApplet {

	UDP udp; // define the UDP object
	String ip = "localhost";

	PFont fontLB, fontC;
	PImage logo;

	String[] metarList, texte;
	/**
	 * Holds the newest 15 status lines; nbline is the next slot to fill.
	 */
	String info[] = new String[15];
	int nbline = 0;

	/**
	 * nbfailure counts failed fetches; both retry paths stop at 10 and a successful save resets it
	 * to 0.
	 */
	int count = 0, nbfailure = 0;
	/**
	 * start gates loadingDATA, runing marks a successful fetch or a live GUI, and loading blocks
	 * overlapping fetches.
	 */
	boolean intro = true, start = false, runing = false, loading = false;

	int couleur = color(0);

	public void settings() {
		size(350, 400);
	}

	public void setup() {
		// With noLoop the window repaints only when redraw is called by texteGUI or the mouse
		// handlers.
		noLoop();
		smooth();
		udp = new UDP( this, 7000 );
		udp.log( true );
		udp.listen( true );

		fontLB = loadFont("LevenimMTBold-48.vlw");
		fontC = loadFont("CourierNewPS-BoldMT-48.vlw");
		metarList = loadStrings("data/True_Metar.txt");
		logo = loadImage("data/logo.png");
		texte = loadStrings("texte.txt");

		draw();
	}

	
	public void draw() {
		gui();
	}


	/**
	 * Called by the UDP library for each datagram; a message such as "12" loads station 12, and a
	 * parse error is shown as a status line.
	 */
	public void receive( byte[] data, String sender, int port ) {	
		try{
			String message = new String( data );

			if(message.equals("alive?")){
				couleur = color(0,200,50);
				udp.send( "alive!", sender, 6000 );
				texteGUI("Wind Eath GUI is Properly Runnig !");
				runing = true;
			}else if(message.equals("exit")){
				couleur = color(255);
				texteGUI("Wind Eath closed !");
				runing = false;
				start = false;
			}else if(loading!=true){
					// any other message is the index of a METAR station to load
					loadingDATA(parseInt(message));
			}

		}catch(Exception e){
			texteGUI( e + "");
		}
	}



	public void loadingDATA(int index){

		// Ignored unless the user has started, no fetch is in progress and the index lies inside
		// metarList.
		if(start&&!loading&&index>=0&&index<metarList.length){

			loading = true;
			texteGUI("Loading DATA for " + metarList[index]);

			try{
				URL metarURL = new URL("ftp://tgftp.nws.noaa.gov/data/observations/metar/decoded/" + metarList[index] + ".TXT");

				String[] metarData =  new String[0];

				BufferedReader input = new BufferedReader(new InputStreamReader(metarURL.openStream()));
				String line;
				while ((line = input.readLine()) != null) {
					metarData =  append(metarData, line);
				}

				input.close();

				if(metarData!=null){
					runing = true;
					saveStrings("data/metar/" + metarList[index] + ".txt",metarData);
					// The index, not the station code, is sent to port 6000, and only after the
					// file is saved.
					udp.send( str(index), ip, 6000 );
					texteGUI("  + DATA loaded");
					nbfailure = 0;
				}
				
				
			}catch (MalformedURLException e) {
				println(nbfailure);
				nbfailure++;
				texteGUI("Network Disconnected !");
				texteGUI("Please Look you Network Connection !");
				texteGUI("  + Loading Failded for " + metarList[index]);
				texteGUI("  + " + e);
				if(nbfailure<10){
					loadingDATA(index);
				}

			}

			catch (IOException e) {
				println(nbfailure);
				nbfailure++;
				texteGUI("Network Disconnected !");
				texteGUI("Please Look you Network Connection !");
				texteGUI("  + Loading Failded for " + metarList[index]);
				texteGUI("  + " + e);
				if(nbfailure<10){
					loadingDATA(index);
				}

			}finally {
				// Clears loading whether the fetch succeeded or threw.
				loading = false;
			}

		}

	}

	public void launching(){

		if(!runing){
			if(nbfailure<10){
				// random returns a float in [0, length); parseInt truncates it, so with 40
				// stations 39.7 becomes 39.
				loadingDATA(parseInt(random(metarList.length)));
				launching();
				nbfailure = 0;
			}else{
				start = false;
				runing = false;
				loading = false;
				texteGUI("");
				texteGUI("RETRY TO LAUNCH SOFTWARE !");
				redraw();
			}
		}else{
			texteGUI("  + Network Connected...");
			texteGUI("Launching Wind Earth GUI!");
			// Both the Windows and the macOS paths are tried.
			launch("data\\WindEarth_GUI.exe");
			launch("data/WindEarth_GUI.app");
			texteGUI("  + Waiting for Wind Earth GUI...");
		}
	}

	public void mousePressed() {
		// The top 100 pixels act as the launch button, only before start.
		if (mouseX>0&&mouseX<width&&mouseY<100&&!start) {
			couleur = color(255,150,0);
			texteGUI("Launching METAR Network Connector !");
			texteGUI("  + Waiting for METAR Network Connector...");
			intro = false;
			start = true;
			redraw();
			launching();
		}
		if(mouseX>0&&mouseX<width&&mouseY>height-50&&mouseY<height){
			link("http://windearth.example");
		}
	}

	public void mouseMoved() {
		// Hover colouring applies only before start, so launch status colours stay put.
		if(!start){
			if (mouseX>0&&mouseX<width&&mouseY<100) {
				couleur = color(255);
			}else{
				couleur = color(0);
			}
		}
		redraw(); 
	}

	public void texteGUI(String text){

		// When all 15 slots are used, lines shift up one, dropping the oldest: nbline 15 becomes
		// 14 and the text goes into info[14].
		if(nbline>info.length-1){
			for(int i=0; i<info.length-1; i++){
				info[i] = info[i+1];
			}
			nbline = info.length-1;
		}

		println(text);
		info[nbline] = text;
		nbline++;

		redraw();
	}



	public void gui(){
		background(140);

		image(logo,10,10,100,100);


		fill(255);
		textFont(fontLB,35);
		text("WIND EARTH",130,60);
		textFont(fontLB,11);
		text("meteorological airport report",130,30);



		// The dot shows state: black idle, white on hover or after exit, orange launching, green
		// when the GUI answers.
		stroke(255); fill(couleur);
		ellipse(135,90,14,14);


		stroke(255);
		line(10,110,width-10,110);

		if(!start){
			fill(255);
			textFont(fontLB,14);
			text("Launch Software",150,95);
		}else{
			fill(255);
			textFont(fontLB,14);
			text("Launching Software . . .", 150 , 95);
		}

		// The intro text shows until the first click, then the status buffer, 13 pixels per line
		// from y 130.
		if(intro){
			textFont(fontC, 13);
			for(int i=0; i<texte.length; i++){
				text(texte[i], 10, 130+(i*13));
			}
		}else{
			textFont(fontC, 13);
			for(int i=0; i<info.length; i++){
				if(info[i]!=null){
					text(info[i], 10, 130+(i*13));
				}
			}
		}



		line(10,height-50,width-10,height-50);
		textFont(fontLB,12);
		text( "(cc)   J a n e  D o e ,     J u n e  2 0 0 7", 10, height-35);
		text( "h t t p : / / W i n d E a r t h . e x a m p l e", 10, height-20);
	}



	public static void main(String args[]) {
		PApplet.main(new String[] { WindEarth_Launcher.class.getName() });
	}
}
