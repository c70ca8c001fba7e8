/*
 * Shows weather stations on a full-screen world map and drives a row of fans from their wind
 * readings. At start one station file per frame is loaded into a Metar, which parses its position
 * from the first line; after that each frame draws the stations, the control panel and optional
 * wind trails. Station indexes go over UDP to a local helper on port 7000, and each reply naming a
 * station reloads that station's file, which sets the shared wind direction and speed, fills a fan
 * and advances the request queue. Fan powers go out on the serial port, and once replies stop for
 * 500 frames, stations listed in history.txt are replayed instead.
 */
import hypermedia.net.UDP;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class WindEarth_GUI extends PApplet {

/**
 * Tracks whether the UDP helper answers and routes each reply, working through the globals count,
 * auto, nbrequest and requestList that Metar and the main loop also use.
 */
class UDP_Conector{
void alive(){
// count rises once per frame and a reply resets it. The probe is sent again every 500 silent
// frames, and the dot stays red until the next reply.
if(count>0 && count%500==0 ){
gui.couleur = color(200,0,50);
if(auto){udp.send("alive?","localhost", 7000);}
}
if(count<500 ){gui.couleur = color(255);}
// Past 500 silent frames history replay runs on every frame, and it goes on until a reply resets
// count.
if(count>500){history.read();}
}



/**
 * Called through the sketch-level receive(); a reply is either the text alive! or a station index
 * as decimal text, e.g. "42" reloads metar[42].
 */
void receive( byte[] data, String ip, int port ) {	// <-- extended handler
String message = new String( data );
println("receive: "+message);
gui.couleur = color(0,200,50);
  
  if(message.equals("alive!")){
  gui.couleur = color(255);;
  count = 0;
  // While auto refresh is on, every answer is followed by a request for a random station index,
  // which keeps the cycle running with no clicks.
  if(auto){int i = parseInt(random (metarList.length));udp.send(str(i)  ,  "localhost", 7000);}
  }else{
  station = message;
  // refreshData() runs before the queue check, so it has already removed the answered station and
  // lowered nbrequest: the next queued station is now first.
  metar[parseInt(station)].refreshData();
  count = 0;
   // Queued clicks take priority over random auto requests; only the head is sent, and the next
   // reply sends the one after it.
   if(nbrequest>0){
   udp.send(requestList[0],"localhost", 7000);
   }
   else if(auto){int i = parseInt(random (metarList.length));udp.send(str(i)  ,  "localhost", 7000);}
   }
 
 
}
}

  /**
   * Replays stations from history.txt, one station index per line, while the helper is silent;
   * each line must parse to an index into metar.
   */
  class History{
String[] metarIndex = new String[1000];
boolean rectxt = true;
int read = 0;
float interval = 0;
int num =0;


History(){
metarIndex = loadStrings("history.txt");
println("I load History File");
}

void draw(String metar){
}


void read(){
interval+=0.1;
if(interval>5){
interval = 0;
println("read history"+read+"  :  "+parseInt(metarIndex[read]));
statut ="> No NetWork : History Mode";
read++;
if(read>1000){read = 1;}
// Black is the history-mode colour of the network dot.
gui.couleur = color(0,0,0);
metar[parseInt(metarIndex[read])].refreshData();
}
}

}

  /**
   * Draws the bottom-left control panel at posX, posY and holds the colours that the connector,
   * fans and clicks set; mousePressed() uses the same offsets as hit areas, so moving a drawn item
   * means moving its click box too.
   */
  class GUI{

  boolean fan_gui = false;
  boolean info_gui = true;
  boolean mode = false;
  int posX  ;
  int posY ;
  int couleur = color(0,0,0);
  int serialColor = color(0,0,0);
  int fanModeColor = color(0,0,0);
  float time = 300;
  
GUI(){

  posX = 20 ;
  // height is only valid once size() has run, which is why the GUI is built in setup().
  posY = height-200; 
}
  
  //###############DRAW ALL
  void draw(){
  exit_gui();
  info();
  // The controls appear only while the mouse is in the bottom 300 pixels; station info and the
  // exit button are always drawn.
  if(mouseY >  height-300){
  fanC();
  titre();
request();
separateur();
network();
wind ();
if(fan_gui){
serialGUI();
for(int i=0;i<nbFan;i++){
fan[i].draw();
  }
}}
  
  }

//###############DRAW ALL    END



void info(){
if(info!= null){
// The last two lines of a station file are left out, as in Metar.draw().
for(int i =0;i<info.length-2;i++){

fill(255);
textFont(fontC,14);
text(info[i], posX,posY+50+14*i); 
}}
}

  void titre(){
  textFont(fontLB,30);
  fill(255);
  if(winddraws){text("Wind Draws",posX,posY);}
  else{text("Wind Earth",posX,posY);}
  }

  void request(){
  // time is set to 0 by key presses, clicks and refreshes and rises 10 per frame, so the message
  // fades: alpha 255-time is 245 on the first frame and the text is gone on the 26th; the start
  // value 300 keeps it hidden until the first event.
  time+=10;
   if(time<255){
  if(countKey==0){
  fill(255,255-time);
  textFont(fontLB,12);
  text(statut,posX,posY-40);
  }
  else{
  fill(255,255-time);
  stroke(255,255-time);
  textFont(fontL,20);
  text("'"+request+'\'',posX,posY-40);
  noSmooth();
  // The underline is 14 pixels per typed character, e.g. 42 pixels after three keys.
  line(posX,posY-35,posX+14*abs(countKey),posY-35);
  smooth();
  
  textFont(fontLB,12);
  text(statut,posX+80,posY-40);
  }}
  }
  
  void separateur(){
  fill(255);
  textFont(fontLB,12);
   text("/",posX+170,posY+20);
  }
  
  void network(){
  stroke(255);
  // Dot colour: white for 100 frames after a reply, then the connector's couleur (red while
  // probing, black in history mode), and black whenever auto refresh is off.
  fill(couleur);
  if(count < 100){fill(255);}
  if(!auto){fill(0);}
  ellipseMode(3);
  ellipse(posX+5,posY+16,8,8);
 fill(255);
 textFont(fontLB,12);
  if(auto){text("NetWork Auto Refresh",posX+15,posY+20);}
  else{text("NetWork Manual Refresh",posX+15,posY+20);}
  
  }
  
  void wind (){
  fill(0);
  if(winddraws){fill(255);}
  ellipse(posX+190,posY+16,8,8);
 fill(255);
 textFont(fontLB,12);
 text("Wind Draws",posX+200,posY+20);

 // Three dots stacked 15 pixels apart are the click targets for the three trail styles; each is
 // filled while its group has members.
 if(winddraws){
 
  if(nblife !=0){  fill(255); noStroke(); ellipse(posX+190,posY,8,8);}  else{stroke(255);  fill(0); ellipse(posX+190,posY,8,8);}
  if(nblife2!=0){  fill(255); noStroke(); ellipse(posX+190,posY-15,8,8);} else{stroke(255); fill(0); ellipse(posX+190,posY-15,8,8);}
  if(nblife3!=0){ fill(255); noStroke(); ellipse(posX+190,posY-30,8,8);} else{stroke(255); fill(0); ellipse(posX+190,posY-30,8,8);}
  
  }
  }
 
 void fanC(){
  fill(0);
  stroke(255);
  if(fan_gui){fill(255);}
  ellipse(posX+310,posY+16,8,8);
 fill(255);
 textFont(fontLB,12);
 text("Fan controler",posX+320,posY+20);
 
  }
  
  void serialGUI(){
  fill(fanModeColor);
  textFont(fontLB,12);
  stroke(255);
  // Positions are relative to the first fan, so the fan-mode and serial toggles move with the fan
  // row.
  ellipse(fan[0].x+5,fan[0].y+71,8,8);
  fill(255);
  text("Fan Mode",fan[0].x+20,fan[0].y+75);
  fill(0);
  if(serialOn){fill(serialColor);}
  ellipse(fan[0].x+110,fan[0].y+71,8,8);
  fill(255);
  
   textFont(fontLB,10);
  text(nameSerial,fan[0].x+125,fan[0].y+75);
  textFont(fontLB,14);
  text("*",width - 235,fan[0].y+75);
  noFill();
  stroke(255);
  rect(width - 225,fan[0].y+65,200,10);
  fill(255,100);
  noStroke();
  // love comes from the slider click as an integer 0 to 9, so the bar is 20 to 200 pixels wide;
  // love 5 gives 120.
  rect(width - 225,fan[0].y+65,20+love*20,10);
  }

void exit_gui(){
fill(0);
  // This 10 to 20 pixel square matches the exit hit box in mousePressed().
  if(mouseX>10 && mouseX<20   && mouseY>10 && mouseY<20){
  stroke(255,20,0);
  strokeWeight(2);
  ellipse(15,15,12,12);
  line(12,12,18,18);
  line(18,12,12,18);
  }
  else{ stroke(255);
  strokeWeight(1);
  ellipse(15,15,10,10);}
  strokeWeight(1);  
}}

/**
 * One weather station: its file lines, its map position parsed from the first line, and the wind
 * parsed from the rest. The constructor places it, draw() renders it and handles hover and click
 * requests, and refreshData() runs when a reply names this station.
 */
class Metar{
String myName;
int myNum;
String[] data;
String[] windData= new String[4];
String[] lat_long = new String[2];
String[] myUTC = new String[5];
String txtName ="";
float posX;
float posY;
int couleur = color(255,0,0);
boolean anim = false;
boolean refreshi = false;
boolean asking = false;
float taille = 0;
int strokeCercle = 2;



Metar(String[] metar,String name,int i){
data = metar;
myNum = i;
myName = name;
// A missing file makes data null and the parse throws; the station then stays at 0,0, the screen
// centre, until refreshData() succeeds.
try{
coordonnes();
myName();
// coordonnes() leaves posX and posY as hemisphere signs of 1 or -1, so the products are signed
// degrees: 073-47W becomes -73.47 and 40-38N becomes -40.38, north being up on screen.
posX *= parseFloat(lat_long[1]);
posY *= parseFloat(lat_long[0]);
draw();
}
catch(Exception e){
}
}

  void draw(){
  
  try{
  noStroke();
  stroke(couleur);
  fill(couleur);
  // Screen position is the centre plus degrees times facteurTaille plus the pan offset, raised 50
  // pixels; with facteurTaille 3 and no pan, -73.47, -40.38 lands about 220 pixels left of and 171
  // pixels above the centre.
  rect(width/2+posX*facteurTaille+depMapX,height/2+posY*facteurTaille-50+depMapY,1,1);
  
  if(anim){
  stroke(couleur,255-taille);
  strokeWeight(strokeCercle);
  noFill();
  ellipse(width/2+posX*facteurTaille+depMapX,height/2+posY*facteurTaille-50+depMapY,taille,taille);
  strokeWeight(1);
  // The ring grows one pixel per frame while fading by the same amount, ending after 250 frames.
  taille+=1;
  if(taille>250){taille = 0;anim=false;}
  }
  
  
  
  
  //#############MOUSE INTERACTION
  if(mouseX>width/2+posX*facteurTaille-2+depMapX && mouseX<width/2+posX*facteurTaille+2+depMapX 
  &&  mouseY>height/2+posY*facteurTaille-50-2+depMapY && mouseY<height/2+posY*facteurTaille-50+2+depMapY){
  
    // The hover box is 4 pixels square around the station point, using the same formula as the
    // point itself.
    fill(255);
    textFont(fontC,12);
     // A refreshed station shows its whole file except the last two lines and restarts its ring
     // while hovered; one not yet refreshed shows only its first line.
     if(refreshi){anim = true;
    for(int i=0;i<data.length-2;i++){
    text(data[i],width/2+posX*facteurTaille+depMapX,height/2+posY*facteurTaille-50+depMapY+12*i); 
    }
   }//FIN REFRESHI
    else if(data!=null){
    text(data[0],width/2+posX*facteurTaille+depMapX,height/2+posY*facteurTaille-50+depMapY);
  }//FIN DATA NULL
    
    //#############MOUSE PRESSED
  if(mousePressed  && !asking && nbrequest<maxrequest){
  // A click requests this station once: asking blocks repeats from a held button until the reply,
  // and the queue holds at most maxrequest entries. Only a click on an empty queue sends at once;
  // later ones wait for receive() to send them in order.
  couleur = color(0,200,50);
  strokeCercle = 3;
  if(nbrequest==0){
  requestList[nbrequest] = str(myNum);
  udp.send(str(myNum),"localhost", 7000);
  nbrequest++;
  }else
  
  {
  requestList[nbrequest] = str(myNum);
  nbrequest++;
  }
  
  asking = true;
  statut = "> NetWork Request for "+myNum+" = "+myName;
  // Restarts the fade of the status line in GUI.request().
  gui.time = 0;

  }//FIN MOUSE PRESSED
  }  //FIN MOUSE FUNCTION
  
  }catch(Exception e){
  println("Exception Draw : "+myName+" : "+e); 
  }
  }//FIN DRAW
              
/**
 * Reloads this station's file and pushes its wind to the shared globals, the fans and the request
 * queue. Any exception ends the refresh silently at that step, so the steps after it, such as the
 * fan update and queue removal, don't run for that reply.
 */
void refreshData(){
try{


data = loadStrings("metar/"+myName+".txt");
// info is what GUI.info() prints, so the panel shows the last refreshed station.
info = data;
// A station whose file was missing at loading time is placed now, as the constructor does.
coordonnes();
myName();
posX *= parseFloat(lat_long[1]);
posY *= parseFloat(lat_long[0]);

windDataFunction();
curentWind = parseInt(windData[1]);
couleur = color(255);
anim = true;
refreshi = true;
orientation = parseInt(windData[0]);
// orientation and vitesse steer every Draws trail.
vitesse = parseInt(windData[1]);

// Fan mode on: readings scroll along the row, newest in fan 0 and the oldest dropped from fan 14.
// Fan mode off: each reading replaces the next fan in turn, wrapping after fan 14.
if(gui.mode){
for(int i=14;i>0;i--){
  fan[i].power = fan[i-1].power;
  fan[i].name = fan[i-1].name;
  }
  // Power is wind speed times the integer slider value, e.g. speed 12 with love 2 gives 24;
  // Fan.anti() later clamps it to 0..100.
  fan[0].power = curentWind*parseInt(love);;
  fan[0].name = txtName;
                 
}else{
fan[refeshFanStation].name = txtName;
fan[refeshFanStation].power = curentWind*(parseInt(love));
refeshFanStation++;
if(refeshFanStation == nbFan){refeshFanStation = 0;}

}
if(asking){
statut = "> Network Refreshed Station   code : "+myNum+" or "+myName;
strokeCercle = 5;
couleur = color(0,255,40);
gui.time = 0;
// Removes this station from the queue by shifting later entries down one. With queue 12, 40, 7 and
// station 12 answering, it becomes 40, 7 and nbrequest drops from 3 to 2, so receive() sends 40
// next.
for(int i=0;i< nbrequest+1;i++){

if(str(myNum).equals(requestList[i])){
for(int a=i;a< nbrequest+1;a++){
requestList[a] = requestList[a+1];
}
nbrequest--;
}
if(requestList[i]==null){break;}
 
  }
// answered, so a later click asks for this station again
asking = false;
}

  }catch(Exception  e){
  }
}//###############
  

/**
 * Parses the wind group from the second-to-last line, only when the third line starts with W;
 * otherwise windData keeps its earlier values. The token at index 3 is used, or the next one when
 * it is AUTO, COR or RTD. Direction, speed and gust come out as text: 31012G20KT gives 310, 12,
 * 20; 31012KT gives 310, 12, 0; VRB05KT gives 0, 05, 0.
 */
void windDataFunction(){
if(data[2].charAt(0) =='W'){
String[] wind = splitTokens(data[data.length-2]);
String wind2 = wind[3];
if(wind[3].equals("AUTO") || wind[3].equals("COR") || wind[3].equals("RTD")){wind2 = wind[4];}

if(wind2.length()>9){
windData[0] = str(wind2.charAt(0));
windData[0]+= str(wind2.charAt(1));
windData[0]+= str(wind2.charAt(2));
 
windData[1] = str(wind2.charAt(3));
windData[1]+= str(wind2.charAt(4));

windData[2] = str(wind2.charAt(6));
windData[2]+= str(wind2.charAt(7));

}else if(wind2.charAt(0)=='V'){
  windData[0] = "0";
 
windData[1] = str(wind2.charAt(3));
windData[1]+= str(wind2.charAt(4));
windData[2] = "0";

}else{
windData[0] = str(wind2.charAt(0));
windData[0]+= str(wind2.charAt(1));
windData[0]+= str(wind2.charAt(2));
windData[1] = str(wind2.charAt(3));
windData[1]+= str(wind2.charAt(4));
windData[2] = "0";
}
}

}

  /**
   * txtName is the first line up to the first '(' and never includes its last character; it labels
   * the fans.
   */
  void myName(){
    txtName ="";
    for(int i=0;i<data[0].length()-1;i++){
    char c= data[0].charAt(i);
    if(c=='('){break;}
   txtName += c;
  }
  }
  
  /**
   * Reads latitude then longitude after the first ')' and its following space. Digits are copied,
   * the first '-' becomes '.', later ones are dropped, and the hemisphere letter sets posY or posX
   * to 1 or -1: 40-38N 073-47W gives "40.38", "073.47", posY -1, posX -1. Once both are read, part
   * 2 stops further parsing.
   */
  void coordonnes(){
    String txt = data[0];
    lat_long[0] = "";
    lat_long[1] = "";
    int nb_lat= 0;
    int part  = 0;
    for(int i=0;i<txt.length();i++){
    if(txt.charAt(i) == ')'){
    for(int u=i+2;u<txt.length();u++){
    char c = txt.charAt(u);
     if(part<2){
      if(c == '-'){
      if(nb_lat == 0){lat_long[part]+='.';u++;nb_lat++;}
      else if(nb_lat >0){lat_long[part]+="";  nb_lat++;u++;} }
      
      if(part ==0){
      c = txt.charAt(u);
      // u+=2 skips the letter and the space; the part-1 block below then reads the first longitude
      // digit in this same pass.
      if(c=='N'){posY=-1; part++; u+=2; nb_lat=0;}
      else if(c=='S'){posY=1; part++;u+=2; nb_lat=0;}
     else{lat_long[0] += c;}
     }
      
      
      if(part ==1){
      c = txt.charAt(u);
      if(c=='E'){posX=1; part++; u++;}
      else if(c=='W'){posX=-1; part++;u++;}
     else{lat_long[1] += c;}
     }
    }//PART STOP
    
    }//i==
    }//i<
   }
  }
  
}//END METAR

/**
 * One fan of the row: its power of 0..100, drawn as a bar in the panel and sent over serial when
 * it changes.
 */
class Fan{
int power = 0;
int x;
int y;
int num;
int tempPower = power;
PFont fontL;
int multiplik = 1;
String name = "";

Fan(int id){
 fontL = loadFont("LevenimMTBold-48.vlw");
 num=id+1;
 // Fans sit 30 pixels apart, starting 450 pixels from the right edge.
 x=width-450+30*id;
 y=height-120;
 // Fans with multiplik 5 are marked with "*" and their power is sent times 5, at most 100.
 if(num ==1 || num ==3  || num ==4 || num ==6 || num ==8|| num ==9 || num ==11  || num ==13  || num ==15){
 multiplik = 5; 
 }
// serialOn is still false during setup(), so this sends nothing.
serialSend();
}
 
 void draw(){
// Clamping before drawing keeps the bar height power*5 within 0..500 pixels.
anti();
 
 noFill();
 stroke(255);
 ellipse(x+5,y-5-power*5,8,8);
 noSmooth();
 line(x+5,y-power*5,x+5,y);
 for(int i=0;i<25;i++){
 noStroke();
 fill(i*10);
 rect(x+5,y+25-i,1,1);
 }// FIN FOR
  smooth();
 fill(255);
 textFont(fontL,12);
 text(power,x,y+50);
 if(multiplik != 1){text("*",x+15,y+50);}
 if(name!=null){
 pushMatrix();
translate(x+7, y-power*5-20);
rotate(radians(-90));
textFont(fontC,12);
text(name,0,0);
popMatrix();
 }
 
 }// FIN DRAW
 /**
  * A frame is 255, the fan number 1..15, then power times multiplik, at most 100. A frame goes
  * out only when power differs from the last value sent.
  */
 void serialSend(){
 // tempPower holds the last value sent; mousePressed() zeroes it when serial output turns on, so
 // every fan with nonzero power is sent again.
 if(serialOn){if(power!=tempPower   ){
 anti();
 // The main loop resets this to white each frame, so the serial dot shows green only on frames
 // that sent something.
 gui.serialColor = color(0,200,40);
 port.write(255);
 port.write(num);
 // E.g. power 30 on a times-5 fan gives 150, sent as 100.
 port.write(min(power*multiplik,100));
 println("Fan : "+num+" = "+power*parseInt(love)*multiplik);
 
 
 
 tempPower = power;
 }}
 }

 void anti(){
 if(power<=0){power = 0;}
 if(power>=100){power = 100;}
 
 }
 
}//FIN FAN
/**
 * A point that wanders the screen following the shared wind direction orientation and speed
 * vitesse, leaving a 500-point fading trail; mode picks one of three steering styles.
 */
class Draws{
float x ,y  ; 
float px ,py ;
float depx, depy ;
float loto ;
float tempOrientation;
int nbtrace=500;
float[] x2 = new float[nbtrace]; 
float[] y2 = new float[nbtrace];
int coul = color(255);
int coul2 = color(255);
boolean negX=false ;
boolean negY=false ;

float angle =0;
int mode = 0;

Draws(int s){
mode = s;
x = width/2;
y = height/2; 
px= x ;
py= y ;
depx=0.1f;
depy=0.1f;
tempOrientation = 0;

for(int i=0;i<nbtrace;i++){
x2[i]=x;
y2[i]=y;}
}

void draw(){
try{
if(mode==0){style0();}
if(mode==1){style1();}
if(mode==2){style2();}
}catch(Exception e){}
}//FIN DRAW

void style0(){
   // Direction x et Y
angle = radians (orientation-90);
x += cos (angle)*vitesse ;
y += sin (angle)*vitesse ;

verif();
tracer();
          // Draws the point
          fill(255);
          ellipse(x,y,5,5);
}



void style1(){
// Eases the heading toward orientation by a tenth of the gap each frame until their integer parts
// match: from 0 toward 270 it goes 27, 51.3, 73.2 and so on.
if(parseInt(tempOrientation) !=  parseInt(orientation)){
tempOrientation+=(orientation-tempOrientation)/10;
if(tempOrientation>360){tempOrientation =0;}
if(tempOrientation<0){tempOrientation =360;}
angle = radians (tempOrientation-90);}
else{
angle = radians (tempOrientation-90);
}
x += cos (angle)*vitesse ;
y += sin (angle)*vitesse ;

verif();
tracer();
          // Draws the point
          fill(255);
          ellipse(x,y,5,5);
}


void tracer(){
// Shifts the history one slot and puts the current point first; older points fade as alpha 255 -
// z/2 in integer steps, down to 6 for the oldest drawn.
for(int z=nbtrace-1;z>0;z--){
x2[z]=x2[z-1];
y2[z]=y2[z-1];
}
x2[0] = x;
y2[0] = y;
for(int z=0;z<nbtrace-1;z++){

noStroke();
    fill(255,255-(z/2));
rect(x2[z],y2[z],1,1);
}
}



void style2(){
// The heading keeps turning by a step taken from orientation: 90 gives a straight line, while 270
// adds pi/100 radians a frame and closes a circle in 200 frames.
angle += radians (orientation-90)/100;
x += cos (angle)*vitesse ;
y += sin (angle)*vitesse ;

verif();
tracer();
          // Draws the point
          fill(255);
          ellipse(x,y,5,5);
}

void verif(){
// Wraps the point to the opposite edge, so it stays on screen.
if(x<0){x = width;}
if(y<0){y = height;}
if(x>width){x=0;}
if(y>height){y=0;}

}//FIN VERIF


}//FIN DRAWS

boolean serialOn = false;

Serial port;
UDP udp;  // define the UDP object
UDP_Conector conector;
GUI gui ;
//####################################
History history ;
/**
 * Size of the station arrays; metarList must hold at least this many names, as loading reads one
 * per index.
 */
int nbMetar = 3978    ;
String[] metarList ;

String[] dataFaild = new String[200];
int numFailed = 0;

Metar[] metar = new Metar[nbMetar];
int nblife=0;

int nblife2=0;

int nblife3=0;

/**
 * Three groups of at most 20 trails, one per style, with nblife, nblife2 and nblife3 counting the
 * used slots.
 */
Draws[] life = new Draws[20];
Draws[] life2 = new Draws[20];
Draws[] life3 = new Draws[20];

String request ="";
/**
 * Request queue: requestList[0..nbrequest-1] holds station indexes as text in click order, and the
 * head is the one last sent.
 */
int nbrequest = 0;
int maxrequest = 200;
String[] requestList = new String[maxrequest];
String statut = "";
int countKey = 0;



boolean winddraws = false;
boolean waitingForTheSun = false;
boolean auto = true;
float facteurTaille = 3;  //  Positioning map depending on screen width


float love = 1; // temp variable mutliplikator for *5 mutltiprik  
int curentWind= 0;
/**
 * Frames since the last UDP reply; alive() uses it to drive probing and history mode.
 */
int count=0;


/**
 * Next fan to overwrite when fan mode is off.
 */
int refeshFanStation = 0;
String station = "";
String[] info;
boolean option= true;

boolean fan_option = true;
int nbFan= 15;
Fan[] fan  = new Fan[nbFan];
String nameSerial = "";
float vitesse;
float orientation; 
/**
 * Pan offsets in pixels, kept only while zoomed past 3.
 */
float depMapX = 0;
float  depMapY = 0;
PFont fontL;
PFont fontLB;
PFont fontC;
/**
 * While true, draw() loads one station per frame instead of running the map.
 */
boolean isLoading = true;
int nbloader;


public void settings(){
size(displayWidth,displayHeight, OPENGL);
}

public void setup(){
// Integer division: a 1920-pixel screen gives 1*3 = 3, a 2560-pixel one gives 2*3 = 6.
facteurTaille = displayWidth/1000*3;
smooth();
background(0);
conector = new UDP_Conector();
history = new History();
gui = new GUI();
udp = new UDP(this,6000);
udp.log( true );     // <-- printout the connection activity
udp.listen( true );           // and wait for incoming message
// With no serial port listed, no port is opened and serial output can't be switched on.
if(Serial.list().length>0){port = new Serial(this, Serial.list()[0], 19200);}

println(Serial.list());

if(port!=null){nameSerial = Serial.list()[0];}

fontL = loadFont("LevenimMT-48.vlw");
fontLB = loadFont("LevenimMTBold-48.vlw");
fontC = loadFont("CourierNewPS-BoldMT-48.vlw");
// FONTE du Wind LEVENIM MT 48 
// Permet d'utiliser les fontes dans projet Processing via DATA

metarList = loadStrings("True_Metar.txt");
if(!isLoading){
  
 println("Beginning to Create Object Class && reading METAR Data into class" ); 
 
for(int i=0;i<nbMetar;i++){//############
   try{
  String[] lines = loadStrings("metar/"+metarList[i]+".txt"); 
  metar[i] = new Metar(lines,metarList[i],i);  
  }catch(Exception e){println(""+e);}  
}  


udp.send("alive?","localhost", 7000);
int i  = parseInt(random (metarList.length));
udp.send(str(i)  ,"localhost"  , 7000);
}
for(int i=0;i<nbFan;i++){
fan[i]= new Fan(i);

}

}

public void draw() {

background(0);
//#################### Mode Load DATA
if(isLoading){
// count steps by 10 and wraps past 255, pulsing the brightness of the Please Wait text.
count+=10;

try{
// Loading one station per frame lets each frame show progress; at 60 frames a second the 3978
// stations take about a minute.
if(nbloader<nbMetar){
  String[] lines = loadStrings("metar/"+metarList[nbloader]+".txt"); 
  metar[nbloader] = new Metar(lines,metarList[nbloader],nbloader);  
  nbloader++;
}else{
  // When all are loaded, the helper is probed, a random station requested and the main mode
  // started with count cleared.
  udp.send("alive?","localhost", 7000);
  int i  = parseInt(random (metarList.length));
  udp.send(str(i)  ,"localhost"  , 7000);
  count=0;
  isLoading = false;
  }

// init loading TEXT

  textFont(fontLB,30);
  fill(255);
  text("Wind Earth",gui.posX,gui.posY);
  textFont(fontLB,12);
  fill(count);
  text("Please Wait :",gui.posX,gui.posY+20);
  fill(255);
  text("Loading Meteorological Station  : "+nbloader+" / "+nbMetar,gui.posX+80,gui.posY+20);
  if(count>255){count =0;}

// Already loaded stations are drawn, so the map fills in as loading goes.
for(int i=0;i<nbloader;i++){metar[i].draw();}

}catch(Exception e){println(""+e);}}


//#################### MAIN Program
if(!isLoading){
count++;         // incremante Time Counter  for orange light auto update.

mouseDep();     //  Detect Mouse border for changing Map depth
 
for(int i=0;i<nbMetar;i++){// Draws all station Label
 metar[i].draw();
}///FIN MAP

// GUI des lifes effect :
try{gui.serialColor = color(255);
for(int i=0;i<nbFan;i++){fan[i].serialSend();}
 gui.draw();

if(winddraws){

for(int i=0;i<nblife;i++){
  life[i].draw();
}

for(int i=0;i<nblife2;i++){
life2[i].draw();

}

for(int i=0;i<nblife3;i++){
life3[i].draw();

}
}
}catch(Exception e){}

conector.alive();

}// FIN ISLOADING
}// FIN DRAW


/**
 * The UDP library calls this for each packet arriving on port 6000.
 */
public void receive( byte[] data, String ip, int port ) {	// <-- extended handler
conector.receive(data,ip,port);
}




/**
 * Builds a four-key request from capital letters and digits and sends it, and also handles zoom,
 * pan and clearing. After 4 keys a number from 1 to nbMetar-1 is sent as typed, e.g. 0042 asks for
 * station 42; anything else, such as a station code, is looked up in metarList and its index sent,
 * and no match sends nothing.
 */
public void keyPressed(){

gui.time = 0;
statut = "> METAR Code : CAPS letters or Numbers are need";
  if(countKey==0){request ="";}
  if (keyCode == ESC) {
  udp.send("exit","localhost", 7000);}

if(keyCode==32){statut = "> Up/Down = Zoom  ;  Space = Reset";
facteurTaille=3;
depMapX=0;
depMapY=0;


}


//##################### SPACE

//################################ UP       
if(keyCode==38){
  statut = "> Up/Down = Zoom  ;  Space = Reset";
  if(facteurTaille<100){
  facteurTaille+=0.1;  
}

}
//################################DOWN  
if(keyCode==40){
statut = "> Up/Down = Zoom  ;  Space = Reset";
if(facteurTaille>0.1){
facteurTaille-=0.1;
}
}

  //####################################################
  if(facteurTaille<3){
  depMapX = 0;  // reset Mapposition to 0 = center screen
depMapY = 0;}
  //####################################################  


if(keyCode==39){
statut = "> Up/Down = Zoom  ;  Space = Reset; ";
if(facteurTaille>3){
depMapX -= facteurTaille;}}
  
if(keyCode==37){
statut = "> Up/Down = Zoom  ;  Space = Reset; ";
if(facteurTaille>3){
depMapX += facteurTaille;}}
  
//################################BouncAckSpace 
if(keyCode == 8 || keyCode == 127){ countKey = 0; request ="";}
  
 if(parseInt(key)>64 && parseInt(key)<91){countKey ++;  request +=  key;}
 if(parseInt(key)>47 && parseInt(key)<58){countKey ++; request +=  key;}
//################################ ALL Touch 

 if(countKey>3){

statut = "> "+nbMetar+" is false code or number > ";
// Processing's parseInt gives 0 for text that isn't a number, which routes station codes into the
// name search.
int id  = parseInt(request);
if(id == 0 || id >= nbMetar){ 
  for(int a =0;a<metarList.length;a++){
   if(request.equals(metarList[a])){
   udp.send(str(a), "localhost",7000);
    println("NetWork Request for : "+request);
     statut = "> NetWork Request for  : "+request+" = "+a;
   }
  }
 
}else{
// Typed requests go out directly and don't enter the click queue.
udp.send(request, "localhost",7000);
println("NetWork Request for "+id);
statut = "> NetWork Request for  : "+id+" = "+metar[id].myName;
}
countKey = 0;
} //FIN TOUCH SUP TO "3" TOUCH VALUE FOR INFO
  
  
}

void dataFailded(String data){
numFailed++;
dataFaild[numFailed] = data;
saveStrings("data/dataFaild.txt", dataFaild);
}

/**
 * Pans while zoomed past 3 when the mouse is near an edge, faster the closer it is: facteurTaille
 * 6 with mouseX 20 adds 6/20*10 = 3 pixels a frame, and the distance floor of 10 caps that at 6.
 */
void mouseDep(){
if(facteurTaille > 3 ){
float acceleration = 10;
if(mouseX<width/10){ depMapX += (facteurTaille/constrain(mouseX,10,200))* acceleration;   }
if(mouseX>width-width/10){ depMapX -=  (facteurTaille/constrain(width-mouseX,10,200))*acceleration ; }
if(mouseY<height/10){ depMapY +=  (facteurTaille/constrain(mouseY,10,200))*acceleration;  }
if(mouseY>height-height/20){ depMapY -=   (facteurTaille/constrain(height-mouseY,10,200))*acceleration;  }
}
}

public void mousePressed(){
//#############EXIT BUTTON######################
if(mouseX>10 && mouseX<20 && mouseY>10 && mouseY<20){
  udp.send("exit","localhost", 7000);
exit();
}

// Clicking the network label toggles auto refresh; turning it on sends a random request to restart
// the reply cycle.
if(mouseX > gui.posX && mouseX < gui.posX+170 && mouseY > gui.posY && mouseY < gui.posY+25){
auto = !auto;
if(auto){
  int i  = parseInt(random (metarList.length));
  udp.send(str(i)  ,"localhost"  , 7000);
}
}

if(mouseX > gui.posX +185 && mouseX < gui.posX+280 && mouseY > gui.posY+5 && mouseY < gui.posY+25){
winddraws = !winddraws;
}


if(mouseX > gui.posX +305 && mouseX < gui.posX+405 && mouseY > gui.posY && mouseY < gui.posY+25){
gui.fan_gui = !gui.fan_gui;
}


if(winddraws){
//####################################################
if(mouseX > gui.posX + 185 && mouseX <gui.posX +195 && mouseY > gui.posY -5 && mouseY < gui.posY+5){
// For each of the three dots, a right click clears its group and a left click adds a trail of its
// style, up to 20.
if(mouseButton ==RIGHT){for(int i=0;i<nblife;i++){life[i]=null;} nblife = 0;}
if(mouseButton ==LEFT && nblife<20){life[nblife] = new Draws(0); nblife++;}
}

if(mouseX > gui.posX + 185 && mouseX <gui.posX +195 && mouseY > gui.posY -20 && mouseY < gui.posY-10){
if(mouseButton ==RIGHT){for(int i=0;i<nblife2;i++){life2[i]=null;} nblife2 = 0;}
if(mouseButton ==LEFT && nblife2<20){life2[nblife2] = new Draws(1); nblife2++;}
}

if(mouseX > gui.posX + 185 && mouseX <gui.posX +195 && mouseY > gui.posY -35 && mouseY < gui.posY-25){
if(mouseButton ==RIGHT){for(int i=0;i<nblife3;i++){life3[i]=null;} nblife3 = 0;}
if(mouseButton ==LEFT && nblife3<20){life3[nblife3] = new Draws(2); nblife3++;}
}
}//END WIND DRAWS

if(mouseX>width-225 && mouseX<width-225+200 && mouseY>fan[0].y+55 && mouseY<fan[0].y+85){
// Integer division gives love 0..9 across the 200-pixel slider; it affects fan powers from the
// next refresh on.
love =(mouseX-(width-225))/20;
}

if(gui.fan_gui){
if(mouseX>fan[0].x && mouseX<fan[0].x+50 && mouseY>fan[0].y+55 && mouseY<fan[0].y+85){
gui.mode = !gui.mode;
if(gui.mode){gui.fanModeColor = color(255);}else{gui.fanModeColor = color(0);}
}

  // Serial output can only be toggled when setup() opened a port.
  if(mouseX>fan[0].x+105 && mouseX<fan[0].x+155 && mouseY>fan[0].y+55 && mouseY<fan[0].y+85 && port!=null){
  serialOn=!serialOn;
 println(Serial.list());
if(serialOn){for(int i=0;i<nbFan;i++){
  fan[i].tempPower=0;
  
  }}
  if(!serialOn){ //####################
  port.write(200);
  }
  
  } 
}//##########FIN IF FAN  


} //END MOUSE PRESSED
  static public void main(String args[]) {
    // --present runs the sketch full screen.
    PApplet.main(new String[] { "--present", "WindEarth_GUI" });
    
  }
}
