/*
 * Runs a full-screen Processing sketch that plots weather stations as points, using coordinates
 * parsed from the first line of each station's METAR text file, and talks over UDP with a local
 * peer on port 7000 while listening on port 6000. Stations load one per frame inside draw. After
 * that, each frame pans the map, draws the stations, fans, tracers and panel, and checks the link.
 * Replies pass through receive to UDP_Conector: "alive!" asks for a random station, and any other
 * message is a station index whose file Metar.refreshData reloads. That refresh sets the shared
 * orientation and vitesse read by Draws, and the fan powers. Clicked stations queue in
 * requestList, and History replays stored indices while the peer is silent.
 */
import hypermedia.net.UDP;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class WindEarth_GUI extends PApplet {

UDP udp;
boolean serialOn=false;
Serial port;

UDP_Conector conector;
GUI gui;
History history;
String[] metarList;

/**
 * Loading reads metarList[0] to metarList[nbMetar-1], so the station list file must hold at least
 * this many names.
 */
int nbMetar = 3978;

/**
 * numFailed is incremented before the store, so entries land at indices 1 to 199 and slot 0 stays
 * null.
 */
String[] dataFaild = new String[200];
int numFailed = 0;
Metar[] metar = new Metar[nbMetar];
int nblife = 0;
int nblife2 = 0;
int nblife3 = 0;

/**
 * Three groups of up to 20 wind tracers. Each nblife counter is the number of filled leading slots
 * in its array.
 */
Draws[] life = new Draws[20];
Draws[] life2 = new Draws[20];
Draws[] life3 = new Draws[20];
String request = "";
int nbrequest = 0;
int maxrequest =200;
/**
 * Queue of station indices as text. Entry 0 is the one already sent; the rest wait until a reply
 * arrives.
 */
String requestList[] = new String[maxrequest];
String statut = "";
int countKey = 0 ;
boolean winddraws =false;
boolean waitingForTheSun =false;
boolean auto = true;
/**
 * Zoom factor applied to station coordinates in degrees. Panning only works above the default of
 * 3.
 */
float facteurTaille=3;
/**
 * Fan power multiplier set by the slider. Fans use its integer part.
 */
float love =1;
int curentWind = 0 ;
/**
 * During loading, count steps by 10 per frame to pulse the "Please Wait" grey. Afterwards it
 * counts frames since the last reply.
 */
int count =0;
/**
 * Next fan slot to overwrite when fan mode is off. It wraps at nbFan.
 */
int refeshFanStation=0;
String station ="";
/**
 * Lines of the most recently refreshed station. GUI.info prints them.
 */
String info [];
boolean option = true;
boolean fan_option = true;
int nbFan =15;
Fan fan[] = new Fan[nbFan];

String nameSerial="temp";
/**
 * Speed and direction of the latest refreshed station. Every Draws tracer reads them each frame.
 */
float vitesse;
float orientation;
/**
 * Pan offsets in pixels, added to every station's screen position.
 */
float depMapX =0;
float depMapY =0;
PFont fontL;
PFont fontLB;
PFont fontC;
/**
 * Counts stations created so far. isLoading stays true until it reaches nbMetar.
 */
int nbloader = 0;
boolean isLoading= true;

public static void main(String[] args) {
  PApplet.main(new String[]{"--present", "WindEarth_GUI"});
}

public void settings() {
  // The display size and the OPENGL renderer must be set here, before setup runs.
  size(displayWidth,displayHeight,OPENGL);
}

public void setup() {
  // displayWidth / 1000 is integer division. A 1920-wide screen gives 1*3 = 3, and a 2560-wide one
  // gives 2*3 = 6.
  facteurTaille = displayWidth / 1000 *3;
  smooth();
  background(0);
 
  
  conector = new UDP_Conector();
  history = new History();
  gui = new GUI();
  // Datagrams arriving on port 6000 are delivered to receive below.
  udp = new UDP(this, 6000);
  udp.log(true);
  udp.listen(true);
  nameSerial = "temp";
  fontL = loadFont("LevenimMT-48.vlw");
  fontLB = loadFont("LevenimMTBold-48.vlw");
  fontC = loadFont("CourierNewPS-BoldMT-48.vlw");
  
  metarList = loadStrings("True_Metar.txt");
  
  //Load    
    if (isLoading==false)
    {
    // Loads all stations at once. This runs only when isLoading is false at setup; with the
    // initial true value, draw loads them incrementally.
    println("Beginning to Create Object Class && reading METAR Data into class");
  for(int i=0;i<nbMetar;i++){
    try{
    String[] readUrl = loadStrings("metar/" + metarList[i] + ".txt");
    metar[i] = new Metar(readUrl, metarList[i],i);
    }catch(Exception e)
    {
      println(""+e);
    }
  }
udp.send("alive?","localhost",7000);
        // random returns a float in [0, length), so truncating it gives a valid index from 0 to
        // length-1.
        int randomMetar = parseInt(random(metarList.length));
udp.send(str(randomMetar),"localhost",7000);
    }
    

  //Create FAN
  for (int i=0;i<nbFan;i++)
  fan[i] = new Fan(i);
  
}

public void draw() {
  
  background(0);
  
    // stations are loaded one per frame while the loading screen is shown
    if (isLoading) 
    {
    // Loading takes at least nbMetar frames, because each frame creates at most one Metar.
    count +=10;
    try{
      if (nbloader < nbMetar)
      {
        String[] readUrl = loadStrings("metar/" + metarList[nbloader] + ".txt");
      metar[nbloader] = new Metar(readUrl, metarList[nbloader],nbloader);
        nbloader ++;
      }
      else {
        udp.send("alive?","localhost",7000);
        int randomMetar = parseInt(random(metarList.length));
        udp.send(str(randomMetar),"localhost",7000);
        count =0;
        isLoading = false;
      }
      
      textFont(fontLB,30);
      fill(255);
      text("Wind Earth",gui.posX,gui.posY);
      textFont(fontLB,12);
     
      fill(count);
      text("Please Wait :",gui.posX,gui.posY + 20);
      fill(255);
     
      text("Loading Meteorological Station  : "+nbloader+" / "+nbMetar,gui.posX +80,gui.posY + 20);
      if (count > 255) count = 0 ; 
      // Already loaded stations are drawn every frame, so the map fills in while loading.
      for(int i=0;i<nbloader;i++){
        metar[i].draw();
        
      }
    } catch(Exception e){println(""+e);}
    }
    if (isLoading==false) 
    {
      // count rises by one each frame. A reply in UDP_Conector.receive sets it back to 0.
      count ++;
      
      mouseDep();
      // Metar.draw also handles hover and click requests, so in manual mode stations are neither
      // shown nor clickable.
      if (auto)
        for(int i=0;i<nbMetar;i++){
          metar[i].draw();
        }
        try{
      // serialColor is reset to white each frame. Fan.serialSend turns it green only on frames
      // where some fan reported a change.
      gui.serialColor = color(255);
       for(int i=0;i<nbFan;i++)
        fan[i].serialSend();
       gui.draw();
       if (winddraws)
       {
       for (int i=0;i<nblife;i++)
         life[i].draw();
         for (int i=0;i<nblife2;i++)
         life2[i].draw();
         for (int i=0;i<nblife3;i++)
         life3[i].draw();
       }
        }
        catch(Exception e){}
       
        // Runs after count is incremented, so the watchdog sees this frame's value.
        conector.alive();
    } 
}

/**
 * Called by the UDP library for each datagram; the connector does the handling.
 */
public void receive( byte[] data, String ip, int port ) {
  conector.receive(data,ip,port);
}

/**
 * Handles the peer protocol on localhost:7000: "alive?" probes expect "alive!", index strings
 * request a station refresh, and "exit" is sent on quit.
 */
class UDP_Conector {
 
  public void alive () {
    
    // count rises one per frame and is reset by every reply. Every 500 silent frames the indicator
    // turns red and, in auto mode, the probe is sent again.
    if (count > 0 && count % 500 == 0) {
      gui.couleur = color(200,0,50);
      if (auto)
      udp.send("alive?","localhost",7000);
      }
   
    // At exactly 500 the indicator stays red. Above 500, history.read runs every frame until a
    // reply comes in.
    if (count <500) {
             gui.couleur = color(255);  
             }
    if (count >500) history.read();
  } 
  
  public void receive( byte[] data, String ip, int port ) {
    // Decodes the bytes with the platform default charset.
    String message = new String( data );
   println("receive: "+message) ;
   // Any incoming message flashes the link indicator green.
   gui.couleur = color(0,200,50);
   if (message.equals("alive!"))
   {
    int randomMetar = parseInt(random(metarList.length));
        udp.send(str(randomMetar),"localhost",7000);
     gui.couleur = color(255);
     count =0;
   }
    else {
    // any other message is the index of the station whose data was refreshed
    station =  message;
  
    int index = parseInt(station);
    // Processing's parseInt yields 0 for text it cannot parse. The bounds check rejects indices
    // outside the array and stations whose Metar was never created.
    if (index < 0 || index >= metar.length || metar[index] == null)
      return;
    metar[index].refreshData();
    count = 0 ;
      history.interval = 0;
        // refreshData has already removed this station from the queue, so requestList[0] is the
        // next pending click. Each reply triggers exactly one new request, which keeps one request
        // in flight at a time.
        if (nbrequest >0)  
    udp.send(requestList[0],"localhost",7000);
    else {
      if (auto) {
      int randomMetar = parseInt(random(metarList.length));
      udp.send(str(randomMetar),"localhost",7000);
      }
    }
  
    }
  }
}

/**
 * Resetting gui.time makes the status line visible again, after which it fades.
 */
public void keyPressed(){
gui.time = 0 ;
statut = "> METAR Code : CAPS letters or Numbers are need";  
// The first key of a new code clears the previous request text.
if (countKey == 0)
  request = "";
  if (keyCode == ESC) {
    udp.send("exit","localhost",7000);
  }

  // Key codes: 32 is space, 38 and 40 are the up and down arrows, 39 and 37 are right and left.
  // Zoom moves in 0.1 steps, kept roughly between 0.1 and 100.
  if (keyCode == 32) { 
  statut = "> Up/Down = Zoom  ;  Space = Reset";  
    facteurTaille = 3;
    depMapX=0;
    depMapY=0;
    
    }
  if (keyCode == 38) {
  statut = "> Up/Down = Zoom  ;  Space = Reset";  
  if (facteurTaille < 100) facteurTaille += 0.1;
  }
  if (keyCode == 40) {
  statut = "> Up/Down = Zoom  ;  Space = Reset";  
  if (facteurTaille > 0.1) facteurTaille -= 0.1;
    }
  // Below the default zoom, pan offsets are cleared to match mouseDep, which only pans above 3.
  if (facteurTaille < 3)
      {
    depMapX=0;
    depMapY=0;
      }
      
   // Arrow panning moves by facteurTaille pixels, so steps grow with zoom.
   if (keyCode == 39) {
   statut = "> Up/Down = Zoom  ;  Space = Reset; ";  
  if (facteurTaille > 3) depMapX -= facteurTaille; 
  }
  if (keyCode == 37) {
  statut = "> Up/Down = Zoom  ;  Space = Reset; ";  
   if (facteurTaille > 3)depMapX += facteurTaille; 
  }
  
  // Backspace (8) and delete (127) discard the code being typed.
  if (keyCode == 8 || keyCode == 127 )
  {
  countKey = 0;
 request = "";
  }
  
// parseInt of a char gives its code. 65 to 90 are 'A' to 'Z', and 48 to 57 below are '0' to '9'.
if (parseInt(key) >64 && parseInt(key) < 91)
{
countKey ++;
 request +=key;

}

// Number

  if (parseInt(key) >47 && parseInt(key) < 58)
{
countKey ++;
 request +=key;

}

// The fourth accepted character submits the code. "KJFK" parses to 0 and is looked up by name.
// "0123" gives 123 and is sent as typed. "4000" is at least nbMetar, so it goes to the name
// search, finds nothing and leaves the failure status.
if (countKey > 3)
{
// Default failure text, replaced below when a station matches.
statut = "> "+(nbMetar) +" is false code or number > ";
int id = parseInt(request);


if(id ==0 || id >= nbMetar){
for(int i=0;i<metarList.length;i++)
  {
   if(request.equals(metarList[i])){
    
           
             // A name match sends the station's index, not its name.
             udp.send(str(i),"localhost",7000);
         println("NetWork Request for : "+request);
       statut = "> NetWork Request for  : "+request +" = "+i;
   }
  }}
else
{
  udp.send(request,"localhost",7000);
  println("NetWork Request for "+id);
  statut = "> NetWork Request for  : "+id + " = "+metar[id].myName;
  }


      // Resetting countKey makes the next key start a new request at the top of this method.
      countKey =0 ;
      }
    
  }

/**
 * Each call rewrites the whole array to the file.
 */
public void dataFailded(String s){
  numFailed++;
  dataFaild[numFailed]=s;
  saveStrings("data/dataFaild.txt",dataFaild);
}
/**
 * Edge scrolling when zoomed in. The step is facteurTaille / clamp(distance to edge, 10, 200) *
 * 10. With zoom 6 and mouseX 20 that is 3 px per frame, rising to 6 px at the very edge. The
 * bottom zone is height/20 deep, while the others are a tenth of the size.
 */
public void mouseDep(){
  if (facteurTaille > 3) {
  if (mouseX < width/10) depMapX += facteurTaille / (constrain(mouseX,10,200)) * 10 ;  
  if (mouseX > width - (width/10))depMapX -= facteurTaille / (constrain(width - mouseX,10,200)) * 10;    
  if (mouseY < height/10) depMapY += facteurTaille / (constrain(mouseY,10,200)) * 10 ;  
  if (mouseY > height - (height/20))depMapY -= facteurTaille / (constrain(height - mouseY,10,200)) * 10; 
   
  }
  
}
/**
 * The hit boxes use the same offsets from gui.posX and gui.posY that GUI draws with, so layout
 * changes must be made in both places.
 */
public void mousePressed()
{
  
  
       // This box matches the close circle drawn by GUI.exit_gui at (15,15).
       if (mouseX > 10 && mouseX <20 && mouseY >10 && mouseY < 20)
        { 
          udp.send("exit","localhost",7000);
        exit();
        }
  // Turning auto back on sends a random request, which restarts the reply-driven request chain.
  if (mouseX > gui.posX && mouseX < gui.posX + 170 && mouseY > gui.posY && mouseY < gui.posY + 25)
        {
        auto = !auto;
        if (auto){
      int randomMetar = parseInt(random(metarList.length));
        udp.send(str(randomMetar),"localhost",7000);
        }
        
        }
        if (mouseX > gui.posX + 185 && mouseX < gui.posX + 280 && mouseY > gui.posY+5 && mouseY < gui.posY + 25)
        {
         winddraws = !winddraws;
              
        }
        
        if(mouseX > gui.posX + 305 && mouseX < gui.posX + 405 && mouseY > gui.posY && mouseY < gui.posY + 25)
        {
          gui.fan_gui = !gui.fan_gui;
          }
              if (winddraws ==true)
              {
                // The three small dots at posY, posY-15 and posY-30 belong to life, life2 and
                // life3, which move in Draws modes 0, 1 and 2. A left click adds a tracer, up to
                // 20 per group. A right click clears the group.
                if(mouseX > gui.posX + 185 && mouseX < gui.posX + 195 && mouseY > gui.posY - 5 && mouseY < gui.posY + 5)
                {
                           
                      if (mouseButton == RIGHT)
               {
                 for (int i=0;i<nblife;i++)
                   life[i] = null;
                 nblife=0;
               }
             if (mouseButton == LEFT && nblife <20)
               {
                life[nblife] = new Draws(0);
               nblife ++;
                }
               }
               
               if(mouseX > gui.posX + 185 && mouseX < gui.posX + 195 && mouseY > gui.posY - 20 && mouseY < gui.posY -10)
                {
                      if (mouseButton == RIGHT)
               {
                 for (int i=0;i<nblife2;i++)
                   life2[i] = null;
                 nblife2=0;
               }
               
                       
                       
             if (mouseButton == LEFT && nblife2 <20)
               {
                life2[nblife2] = new Draws(1);
               nblife2 ++;
                }
               }
               
               if(mouseX > gui.posX + 185 && mouseX < gui.posX + 195 && mouseY > gui.posY - 35 && mouseY < gui.posY -25)
                {
              
                      
                      if (mouseButton == RIGHT)
                     {
                       for (int i=0;i<nblife3;i++)
                         life3[i] = null;
                       nblife3=0;
                     }
                 
               
              if (mouseButton == LEFT && nblife3 <20)
               {
                life3[nblife3] = new Draws(2);
               nblife3 ++;
                }
               }
               }
               
               
                  // The slider is 200 px wide and love is computed with integer division. An x
                  // offset of 130 gives 6, and the range is 0 to 9.
                  if(mouseX > width - 225 && mouseX < width - 225 + 200 && mouseY > fan[0].y+55 && mouseY < fan[0].y+55+30)
                  {
                  love = (mouseX - (width - 225))/20;
                  
                  
                  }
        // Fan controls respond only while the fan panel is visible.
        if (gui.fan_gui ==true)
{
        if (mouseX > fan[0].x && mouseX < fan[0].x + 50 && mouseY > fan[0].y + 55 && mouseY < fan[0].y +55+ 30)
        {
          gui.mode = !gui.mode;
          if (gui.mode)
          gui.fanModeColor = color(255);
          else 
          gui.fanModeColor = color(0);
        }
        
        // Toggles serial reporting. tempPower is forced to 100 and then to 0, so on the next frame
        // serialSend reports every fan whose power is non-zero.
        if (mouseX > fan[0].x + 105 && mouseX < fan[0].x + 155 && mouseY > fan[0].y +55 && mouseY < fan[0].y + 85)
        {
          
          serialOn = !serialOn;
          for(int i=0;i<nbFan;i++)
             fan[i].tempPower = 100;
          // delay blocks the sketch thread for one second, pausing drawing and input.
          delay(1000);
          for(int i=0;i<nbFan;i++)
            fan[i].tempPower = 0 ;
            
        }
      }
      }

/**
 * Offline mode: replays station indices listed in history.txt while the peer is silent.
 */
class History {
  
  String[] metarIndex; 
  boolean rectxt =true; 
  int read = 0;
  float interval = 0 ;

  int num = 0;

 History(){
    metarIndex = loadStrings("history.txt");
    println("I load History File");
 }
  
  /**
   * Called every frame once count passes 500. interval grows by 0.1 per frame, so a station
   * refreshes about every fifty frames. UDP_Conector.receive resets interval to 0.
   */
  public void read () {
    
   interval += 0.1;
   if (interval > 5) {
     interval = 0.0f;
     println("read history"+read+"  :  "+ parseInt(metarIndex[read]));
    statut = "> No NetWork : History Mode";  
     read ++;
     if (read > 1000) {
     read =1;
    
      }
      gui.couleur = color(0,0,0);
    metar[parseInt(metarIndex[read])].refreshData();
   }
  }
  
  public void draw (String s) {
  }
}

/**
 * Panel anchored at posX 20 and height-280. posY reads height, so the GUI must be built after size
 * is set, as it is in setup.
 */
class GUI {
  int posX;
  int posY;
  boolean fan_gui ;
  boolean info_gui ;
  boolean mode;
  int couleur;
  int serialColor;
  int fanModeColor;
  /**
   * Fade counter for the status line. It starts at 300 so nothing shows until a key press or
   * request sets it to 0.
   */
  float time;
  
  GUI (){
    fan_gui = false;
    info_gui = true;
    mode = false;
    couleur = color(0,0,0);
    serialColor = color(0,0,0);
    fanModeColor = color(0,0,0);
    time = 300;
    posX = 20;
    posY = height - 280;
  }
  /**
   * The exit button and station info always draw. The panel controls appear only while the mouse
   * is in the bottom 400 pixels.
   */
  public void draw(){
exit_gui();
info();
if(fan_gui==true)
{
  serialGUI();

  for (int i=0;i<nbFan;i++)
 fan[i].draw();
}
if (mouseY > height - 400)
{
 fanC();
  request();
  titre();
  separateur();
  network();
  wind();
  
  
}

  }
  
  /**
   * Prints every line of the latest refreshed station except the last two, 20 px apart.
   */
  public void info(){
    if( info != null)
    {
      for (int i=0;i < info.length -2 ; i++)
      {
        
        fill(255);
        
     textFont(fontC,20);
      text(info[i],posX, posY+50+(20*i));
      }
    }
  }
  public void titre(){
              textFont(fontLB,30);
              fill(255);
              if(winddraws ==true)
              text("Wind Draws",posX,posY);
              else  text("Wind Earth",posX,posY);
  }
  /**
   * time gains 10 per frame and alpha is 255 - time, so text stays visible for 25 frames after a
   * reset. While a code is being typed, the underline grows by 14 px per character.
   */
  public void request(){
  // status line fades out after each key press or request
  time += 10;
  if (time < 255){
    if (countKey == 0){
             fill(255,255-time);
             textFont(fontLB,12);
      text(statut,posX, posY -40);
    }else 
    {
              fill(255,255-time);
              stroke(255,255-time);
              textFont(fontL,20);
      text("'"+request+"'",posX, posY -40);
        noSmooth();
        line(posX,posY-35,abs(countKey)*14 + posX , posY-35);
        smooth();
              textFont(fontLB,12);
        text(statut,posX + 80, posY -40);
    }
  }
  }
  
  public void separateur()
  {
     fill(255);
      textFont(fontLB,12);
      text("/",posX+170,posY+20);
      text("/",posX+290,posY+20);
  }
  /**
   * The dot is white within 100 frames of a reply and black in manual mode. Otherwise it shows
   * couleur, which is red, green, white or black as set elsewhere.
   */
  public void network(){
      stroke(255);
      fill(couleur);
      if (count < 100 )
      fill(255);
      if (auto ==false)
      fill(0);
      ellipseMode(CENTER);
    ellipse(posX+5,posY + 16,8,8);
      fill(255);
      textFont(fontLB,12);
      if(auto)
      text("NetWork Auto Refresh",posX+15,posY+20);
      else 
      text("NetWork Manual Refresh",posX+15,posY+20);
  }
  /**
   * The three group dots are filled when their tracer group is non-empty and hollow when it is
   * empty.
   */
  public void wind(){
      fill(0);
      if (winddraws) fill(255);
      ellipse(posX + 190,posY + 16,8,8);
      fill(255);
      textFont(fontLB,12);
      text("Wind Draws",posX+200,posY+20);
      if (winddraws)
      {
      if (nblife != 0 )
      {
      fill(255);
        noStroke();
      ellipse(posX + 190,posY,8,8);
      }
      else {
      stroke(255);
      fill(0);
      ellipse(posX + 190,posY,8,8);
      }
      
      if (nblife2 != 0 )
      {
      fill(255);
        noStroke();
      ellipse(posX + 190,posY-15,8,8);
      }
      else {
      stroke(255);
      fill(0);
      ellipse(posX + 190,posY-15,8,8);
      }
      
      if (nblife3 != 0 )
      {
      fill(255);
        noStroke();
      ellipse(posX + 190,posY-30,8,8);
      }
      else {
      stroke(255);
      fill(0);
      ellipse(posX + 190,posY-30,8,8);
      }
      }
  }
  
  public void fanC() {
      fill(0);
      stroke(255);
      if (fan_gui ==true) fill(255);
      ellipse(posX+310,posY + 16,8,8);
      fill(255);
      textFont(fontLB,12);
      text("Fan controler",posX+320,posY+20);
  }
  /**
   * The slider fill is love*20 + 20 px wide: 20 px at love 0 and the full 200 px at 9.
   */
  public void serialGUI(){
       fill(fanModeColor);
      textFont(fontLB,12);
      stroke(255);
      ellipse(fan[0].x + 5, fan[0].y + 71,8,8);
    fill(255);
    text("Fan Mode",fan[0].x + 20, fan[0].y + 75);
    fill(0);
    if(serialOn)
    fill(serialColor);
    ellipse(fan[0].x + 110,fan[0].y+71 ,8,8);
    fill(255);
    textFont(fontLB,10);
    text(nameSerial,fan[0].x + 125, fan[0].y + 75);
    
    textFont(fontLB,14);
      text("*",width -235,fan[0].y+75);
    noFill();
    stroke(255);
    rect(width -225,fan[0].y+65,200,10);
    fill(255,100);
    noStroke();
    rect(width -225,fan[0].y+65,(love*20)+20,10);
   
  }
  /**
   * The red cross appears on hover over the same box that mousePressed treats as exit.
   */
  public void exit_gui(){
    fill(0);
    if (mouseX > 10 && mouseX <20 && mouseY >10 && mouseY < 20){
    stroke(255,20,0);
    strokeWeight(2);
    
    ellipse(15,15,12,12);
    line(12,12,18,18);
    line(18,12,12,18);
    }
    else{
      stroke(255);
      strokeWeight(1);
  ellipse(15,15,10,10);
    }
    strokeWeight(1);

}
}

/**
 * One station: its file lines, its parsed position, its on-screen dot, the click-to-request
 * handling and the refresh on reply.
 */
class Metar {  
  String myName;
  int myNum;
  String data[];
  /**
   * Holds direction (3 chars), speed (2 chars) and gust (2 chars, or "0") as text.
   */
  String windData[] = new String[4];
  /**
   * Index 0 holds latitude text and index 1 holds longitude text, each with a '.' in place of the
   * first '-'.
   */
  String lat_long[] = new String[2];
  String[] myUTC = new String[5];
  String txtName = "";
  /**
   * coordonnes first sets these to a hemisphere sign of ±1, then they are multiplied by the parsed
   * value. North gives a negative posY because screen y grows downward.
   */
  float posX;
  float posY;  
  int couleur = color(255,0,0);
  boolean anim = false;
  boolean refreshi = false;
  boolean asking = false;
  float taille = 0;
  
  int strokeCercle=2;
  
  Metar (String[] metData , String name,int num ){
    this.data = metData;
    myNum = num;
    myName = name;
  
    try{
        coordonnes();
        myName();
        // Sign first, magnitude second. If parsing throws, the station keeps its current position,
        // which starts at 0,0 (the screen centre plus pan).
        posX *= parseFloat(lat_long[1]);
        posY *= parseFloat(lat_long[0]);
        draw();
    
      }catch (Exception e){
        
      }
        
  }
 
  
  public void draw () {
    try
    {
        noStroke();
    stroke(couleur);
    fill(couleur);
    // Screen x is width/2 + posX*zoom + depMapX, and y is height/2 + posY*zoom - 50 + depMapY.
    // Latitude 40.38 N at zoom 3 lands about 121 px above centre, before the -50 shift.
    rect(width / 2 + (posX * facteurTaille) + depMapX, height / 2 + (posY * facteurTaille) - 50 + depMapY, 1 ,1);
    // The ring grows 1 px per frame and fades as it grows. After 250 frames it stops until the
    // next refresh or hover.
    if (anim){
      stroke(couleur, 255 - taille );
      strokeWeight(strokeCercle);
      
      noFill(); 
      ellipse(width / 2 + (posX * facteurTaille) + depMapX, height / 2 + (posY * facteurTaille) - 50 + depMapY,taille,taille);
      strokeWeight(1);
       taille += 1;
      if (taille > 250){
        taille = 0 ;
        anim = false;
      }
    }
    // The hover box is 2 px either side of the dot.
    if (mouseX > width / 2 + (posX * facteurTaille) -2 + depMapX && mouseX < width / 2 + (posX * facteurTaille) + 2+ depMapX && mouseY > height / 2 + (posY * facteurTaille) - 50 -2+ depMapY && mouseY < height / 2 + (posY * facteurTaille) - 50 +2+ depMapY) { 
       fill(255);
      
       textFont(fontC,12);
       
       // A refreshed station shows all but its last two lines and restarts its ring while hovered.
       // Other stations show only their first line.
       if (refreshi){ 
         anim = true;
         for (int i=0;i<data.length-2;i++)
         text (data[i],width / 2 + (posX * facteurTaille)+ depMapX, height / 2 + (posY * facteurTaille) - 50+ depMapY+ (12*i));
         }
       else if (data != null)
       text (data[0],width / 2 + (posX * facteurTaille)+ depMapX, height / 2 + (posY * facteurTaille) - 50+ depMapY);
       // asking stops a held mouse button from queueing the station on every frame. Only the first
       // entry is sent now; later ones wait for UDP_Conector.receive to send them.
       if (mousePressed == true && asking == false && nbrequest < maxrequest ){
       couleur = color(0,200,50);
       strokeCercle=3;
        if (nbrequest == 0){
         
        requestList[nbrequest] = str(myNum);
        udp.send(str(myNum),"localhost",7000);
        nbrequest ++; 
        }
        else{
        requestList[nbrequest] = str(myNum);
        nbrequest ++; 
       }
        asking = true;
        statut = "> NetWork Request for "+myNum+" = "+this.myName;
        gui.time = 0 ;
       }
    }
  }
    catch (Exception e){ println("Exception Draw : "+this.myName+" : "+e);}
  }
  

  /**
   * Reloads the station file, places the station, reads the wind, feeds the fans and removes the
   * station from the request queue. Exceptions are swallowed, so a failed parse leaves later steps
   * undone.
   */
  public void refreshData(){
  try{
    this.data = loadStrings("metar/"+myName+".txt");
    // Shares the lines with GUI.info for display.
    info = data;
    // A station whose file was missing at loading time is placed now, as the constructor does.
    coordonnes();
    this.myName();
    // coordonnes has just reset the signs to ±1, so multiplying again does not compound.
    posX *= parseFloat(lat_long[1]);
    posY *= parseFloat(lat_long[0]);
    
    this.windDataFunction();
    // These globals steer every Draws tracer from the next frame.
    curentWind = parseInt(windData[1]);
    couleur = color(255);
    anim = true;
    refreshi = true;
    orientation =  parseInt(windData[0]);
    vitesse = parseInt(windData[1]);
    
    // Fan mode shifts every fan one place so the newest station is fan 0. The other mode
    // overwrites the fans round-robin, wrapping at nbFan. The 14 assumes nbFan is 15.
    if(gui.mode){
      // shift every fan one place and put the new station first
      for (int i = 14; i>0 ;i--)
      {
        fan[i].power = fan[i-1].power;
        fan[i].name = fan[i-1].name;
      }
      
      // Power is speed times the integer part of love. Speed 12 with love 6 gives 72; Fan.anti
      // later clamps values to 0 to 100.
      fan[0].power = curentWind *parseInt(love);
      fan[0].name = txtName;
    }
    else{
      // Without fan mode, stations fill the fans in turn.
      fan[refeshFanStation].name = txtName;
      fan[refeshFanStation].power = curentWind * parseInt(love);
      refeshFanStation ++;
      if (refeshFanStation ==nbFan)
        refeshFanStation =0;
    }
    if (asking)
    {
      
    statut = "> Network Refreshed Station   code : "+myNum+" or "+myName;
    strokeCercle=5;
    couleur = color(0,255,40);
    gui.time=0;
      // Finds this station's index text, shifts the later entries left and shrinks the count. The
      // scan stops at the first empty slot.
      for (int i = 0;i<nbrequest + 1; i++)
      {
      if (str(myNum).equals(requestList[i])){
  for (int ii=i;ii<nbrequest +1;ii++)
      {
    
      requestList[ii] = requestList[ii+1];
      } 
  nbrequest --;
      }
   
      if (requestList[i] == null) i = nbrequest+1;
      }
      // answered, so a later click asks for this station again
      asking = false;
  
      }
    
      
  }catch (Exception e){             
      }
  }
  
  public void windDataFunction (){
    if (data[2].charAt(0) == 'W')
    {
      // Example: "27015G25KT" is longer than 9, giving direction 270, speed 15 and gust 25.
      // "VRB03KT" gives direction 0 and speed 03. "27015KT" gives 270 and 15.
      String[] tabTemp = splitTokens(data[data.length-2]);
      String windTemp = tabTemp[3];
       if (tabTemp[3].equals("AUTO") || tabTemp[3].equals ("COR") || tabTemp[3].equals ("RTD")) windTemp = tabTemp[4];
      if (windTemp.length() > 9)
      {
        windData[0] = ""+windTemp.charAt(0);
        windData[0] += windTemp.charAt(1);
        windData[0] += windTemp.charAt(2);
        windData[1] = ""+windTemp.charAt(3);
        windData[1] += windTemp.charAt(4);
        windData[2] = "" + windTemp.charAt(6);
        windData[2] += windTemp.charAt(7);
      }
      else if (windTemp.charAt(0) == 'V')
      {
      windData[0] = "0";
      windData[1] = "" + windTemp.charAt(3);
      windData[1] += windTemp.charAt(4);
      windData[2] = "0";
      }
      
      else {
      windData[0] =""+ windTemp.charAt(0);
      windData[0] += windTemp.charAt(1);
      windData[0] += windTemp.charAt(2);
      windData[1] = "" + windTemp.charAt(3);
      windData[1] += windTemp.charAt(4);
      windData[2] = "0";
      }
    }
  }
  
  /**
   * The name is the first line up to the first '(' (not included), or up to but not including its
   * last character.
   */
  public void myName(){
  txtName = "";
    
    for(int i=0;i<data[0].length()-1;i++)
    {
      char temp = data[0].charAt(i);
      
      if(temp == '(') break ;
      txtName += temp;
      
    }
    
  }
  
  /**
   * Scans the first line from two characters past ')'. Example "40-38N 073-46W": the first '-'
   * becomes '.', giving "40.38". 'N' sets posY to -1 and skips the space. In the same pass the
   * longitude branch reads '0', and the text builds to "073.46". 'W' sets posX to -1 and ends
   * parsing. Any later '-' is dropped and its digits run on.
   */
  public void coordonnes() {
    String coord = data[0];
    int nbcoord = 0 ;
    int nbrt = 0;
    lat_long[0] = "";
    lat_long[1] = "";
    
    
    for (int i=0;i < coord.length();i++)
    {
      if (coord.charAt(i) == ')')
      {
        for (int ii= i+2;ii< coord.length();ii++)
        {
          char temp = coord.charAt(ii);
          
          if (nbcoord <2)
          {
            
           
            // Each '-' also skips itself by advancing ii, and the branches below then re-read the
            // character at the new ii.
            if (temp == '-')
            {
              if(nbrt ==0){
              lat_long[nbcoord] += '.';
              ii++;
              nbrt++;
              }
              else if(nbrt >0)
              {
                lat_long[nbcoord] += "";
                nbrt ++;
                ii++;
              }
            }
            
            if (nbcoord == 0){
              
              
              
              temp = coord.charAt(ii);
             
             
              if (temp == 'N') {
                posY = -1;
                nbcoord ++;
                ii +=2 ;
                nbrt=0;
              }
              else if(temp == 'S')
              {
                posY = 1;
                nbcoord ++;
                ii +=2 ;
                nbrt=0;
              }
              else lat_long[0] += temp;  
            }
            if (nbcoord == 1){
              temp = coord.charAt(ii);
              if(temp == 'E'){ 
                posX = 1;
                nbcoord ++;
                ii++;
                }
              else if(temp == 'W')
              {
                posX = -1;
                nbcoord ++;
                ii++;
              }
              else lat_long[1] += temp;
              
            }
       }
      }
      }
    }
  }
}

/**
 * A tracer dot with a 100-point trail. It starts at the screen centre, moves by the global
 * orientation and vitesse each frame, and wraps at the edges. Modes 0, 1 and 2 select the style
 * methods.
 */
class Draws {
  float x,y;
  float px,py;
  float depx,depy;
  float loto;
  float tempOrientation;
  int nbtrace = 100;
  /**
   * Trail history, newest at index 0. It is seeded with the start point so no stray points show
   * early on.
   */
  float[] x2 = new float[nbtrace];
  float[] y2 = new float[nbtrace];
  
  int coul = color(255);
  int coul2 = color(255);
  boolean negX = false;
  boolean negY = false;
  
  float angle = 0;
  int mode = 0 ; 
  Draws (int l) {
    mode = l;
    x = width/2;
    y = height/2 ;
    px = x;
    py= y;
    depx = 0.1f;
    depy = 0.1f;
    tempOrientation = 0.0f;
    for (int i=0; i<nbtrace ;i++)
    {
      x2[i] = x;
      y2[i] = y;
    }
  }
    
  public void draw(){
    try{
    if (mode == 0 )
    style0 ();
    if (mode == 1 ) 
    style1 ();
    if (mode == 2 ) 
    style2 ();
  }catch (Exception e){}
  }



  public void style0(){
            // Subtracting 90 turns a compass bearing into a screen angle. 0 moves up and 90 moves
            // right, since screen y grows downward.
            angle =  radians(orientation - 90.0f);
            x += cos(angle ) * vitesse;
            y += sin(angle ) * vitesse;
            verif();
            tracer ();
            fill(255);
            ellipse(x,y,5,5);
  }
  
  /**
   * Shifts the history back one place, stores the current point and draws 99 points, fading by 2.5
   * alpha per step.
   */
  public void tracer(){
     for (int i=nbtrace-1;i>0;i--)
  {
    x2[i] = x2[i-1];
    y2[i] = y2[i-1];
  }
  x2[0] = x;
  y2[0] = y;
  for (int i=0;i<nbtrace-1;i++)
  {
  noStroke();
  fill(255,255.0f-(i*2.5f));
  rect(x2[i], y2[i], 1, 1);
  }
  } 

public void style1 (){
        // turn gradually towards the current wind orientation
        if (parseInt(tempOrientation) !=parseInt(orientation))
        {
          // Moves a tenth of the remaining gap each frame. From 0 towards 270 it goes 27, then
          // 51.3, and so on, until the integer parts match.
          tempOrientation += ( orientation - tempOrientation ) / 10.0 ;
          if (tempOrientation > 360) tempOrientation =0;
          if (tempOrientation < 0) tempOrientation =360;
          angle =  radians(tempOrientation - 90.0f);
          
        }
        else
          angle =  radians(tempOrientation - 90.0f);

        x += cos(angle ) * vitesse;
        y += sin(angle ) * vitesse;
        
        verif();
        tracer ();
        
        fill(255);
        
        ellipse(x,y,5,5);
}

public void style2 ()
{
  // The angle accumulates a hundredth of the heading each frame, so the path curls. Orientation
  // 180 adds 0.9° per frame, a full turn every 400 frames.
  angle += radians(orientation - 90.0f ) / 100.0;
            x += cos(angle ) * vitesse;
            y += sin(angle ) * vitesse;
            verif();
            tracer ();
            fill(255);
            ellipse(x,y,5,5);
  }
  
 /**
  * Leaving one edge re-enters at the opposite edge.
  */
 public void verif() {           
            if (x < 0) x = width ;
            if (y < 0) y = height;
            if (x > width) x = 0;
            if (y > height) y = 0; 
  
  }
}


/**
 * One bar in the fan row. power is kept between 0 and 100, and serialSend prints the scaled value
 * whenever power has changed since the last report.
 */
class Fan {
  /**
   * This field hides the sketch's fontL inside Fan.
   */
  PFont fontL;
  int power;  
  int x,y;
int num;
int tempPower;
int multiplik;
String name;

Fan(int num_)
{
  power = 0 ;
  multiplik = 1;
name ="";
  fontL = loadFont("LevenimMTBold-48.vlw");
  // 15 fans
  num = num_ +1;
  // Fans sit 30 px apart, starting at width-450. Nine of them (num 1, 3, 4, 6, 8, 9, 11, 13, 14)
  // get multiplier 5, which draw marks with '*'.
  x = width-450 + ( 30 * num_);
  y = height-120;
  if (num == 1 || num == 3 || num == 4 || 
   num == 6 || num ==8 || num == 9 || num == 11 ||
   num == 13 || num == 14 )
   multiplik = 5;
   // Matching tempPower to power means the serialSend call below reports nothing at creation.
   tempPower = power;
   serialSend();
  
}



/**
 * Clamps first, then draws the bar power*5 px tall with a knob on top and the station name rotated
 * upright above it.
 */
public void draw()
{
 anti();
noFill();
stroke(255);
ellipse(x+5,y-5-(power*5),8,8);
noSmooth();
line(x+5,y-(power*5),x+5,y+0);
for (int i=0;i < 25; i++)
{
 noStroke();
 fill(i*10);
rect(x + 5, y + 25 - i, 1, 1); 
}
smooth();
fill(255);
textFont(fontL,12);
text(power,x,y+50);
if(multiplik != 1)
text("*",x+15,y+50);
if(name != null){
pushMatrix();
translate(x+7,y-(power*5)-20);
rotate(radians(-90));
textFont(fontC,12);
text(name,0,0);
popMatrix();
}
}
public void serialSend()
{
if (serialOn && power != tempPower){
  anti();
  gui.serialColor = color(0,200,40);
// The reported value is power times the multiplier, capped at 100. Power 30 with multiplier 5
// gives 150, reported as 100.
int limit = power*multiplik;
if( limit  > 100) {
  limit = 100;
}
println("Fan : "+num+" = "+limit);
tempPower = power;
}
}
/**
 * Keeps power between 0 and 100. draw and serialSend call it before using power.
 */
public void anti()
{
  if (power <= 0) power =0;
   if (power >= 100)power =100;
  }
}
}
