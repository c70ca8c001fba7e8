/*
 * Stand-in for the UDP library that the sketches import (hypermedia.net), which no package
 * registry serves. Only the members the sketches call: real datagrams on a DatagramSocket bound
 * to the owner's port, each one received handed to the owner's receive(byte[], String, int).
 */
package hypermedia.net;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDP {

	private final Object owner;
	private final DatagramSocket socket;
	private boolean log;
	private Thread listener;

	public UDP(Object owner, int port) {
		this.owner = owner;
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			throw new RuntimeException("UDP port " + port + ": " + e.getMessage(), e);
		}
	}

	public void log(boolean on) {
		log = on;
	}

	public synchronized void listen(boolean on) {
		if (on && listener == null) {
			listener = new Thread(this::receiveLoop, "UDP " + socket.getLocalPort());
			listener.setDaemon(true);
			listener.start();
		} else if (!on && listener != null) {
			listener.interrupt();
			listener = null;
		}
	}

	public boolean send(String message, String ip, int port) {
		try {
			byte[] data = message.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
			if (log) System.out.println("-- UDP send \"" + message + "\" to " + ip + ":" + port);
			return true;
		} catch (Exception e) {
			if (log) System.out.println("-- UDP send failed: " + e);
			return false;
		}
	}

	private void receiveLoop() {
		byte[] buffer = new byte[65507];
		try {
			// Only the three-argument receive handler is looked up; the hypermedia library also
			// calls a receive(byte[]) handler, whereas here an owner without the three-argument
			// one ends the listener.
			Method handler = owner.getClass().getMethod("receive", byte[].class, String.class, int.class);
			while (!Thread.currentThread().isInterrupted()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (Thread.currentThread().isInterrupted()) break;
				byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
				String ip = packet.getAddress().getHostAddress();
				if (log) System.out.println("-- UDP receive \"" + new String(data) + "\" from " + ip + ":" + packet.getPort());
				try {
					handler.invoke(owner, data, ip, packet.getPort());
				} catch (java.lang.reflect.InvocationTargetException e) {
					System.out.println("-- UDP receive handler failed: " + e.getCause());
				}
			}
		} catch (Exception e) {
			if (!socket.isClosed()) System.out.println("-- UDP listener stopped: " + e);
		}
	}
}
