/*
 * Stands in for a set-top box on the home network, a device that can't be had here. It answers
 * MainService's search and bind on 127.0.0.1: a UDP datagram "SEARCH" on its search port gets
 * "name\nmac\nbindPort" back; a TCP connection to its bind port that sends
 * "BIND <serviceClass> <action> <pkg>" gets "OK" and stays open while the box is bound, or
 * "REFUSED" when the box is set to refuse. stop() switches the box off and drops its bindings.
 * main(name, mac, searchPort) runs one for the app's setting stbSearchAddress = 127.0.0.1:searchPort.
 */
package com.telritec.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StbBox {

    private final String name;
    private final String mac;
    private final DatagramSocket search;
    private final ServerSocket bind;
    private final List<Socket> bound = new CopyOnWriteArrayList<>();
    private volatile boolean refuse;

    private StbBox(String name, String mac, int searchPort) throws IOException {
        this.name = name;
        this.mac = mac;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        search = new DatagramSocket(searchPort, loopback);
        bind = new ServerSocket(0, 5, loopback);
        daemon(this::answerSearches);
        daemon(this::acceptBinds);
    }

    /** A box on 127.0.0.1; searchPort 0 takes a free port. */
    public static StbBox start(String name, String mac, int searchPort) throws IOException {
        return new StbBox(name, mac, searchPort);
    }

    public int getSearchPort() {
        return search.getLocalPort();
    }

    public void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    public void stop() throws IOException {
        search.close();
        bind.close();
        for (Socket socket : bound) {
            socket.close();
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "stb-box");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[256];
        try {
            while (true) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                search.receive(query);
                if ("SEARCH".equals(new String(buffer, 0, query.getLength(), StandardCharsets.UTF_8))) {
                    byte[] answer = (name + "\n" + mac + "\n" + bind.getLocalPort()).getBytes(StandardCharsets.UTF_8);
                    search.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // switched off
        }
    }

    private void acceptBinds() {
        try {
            while (true) {
                Socket socket = bind.accept();
                daemon(() -> serve(socket));
            }
        } catch (IOException e) {
            // switched off
        }
    }

    private void serve(Socket socket) {
        try {
            String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            boolean ok = !refuse && request != null && request.startsWith("BIND ");
            if (ok) {
                bound.add(socket); // before the answer, so that a stop() once it arrived drops it
            }
            OutputStream out = socket.getOutputStream();
            out.write((ok ? "OK\n" : "REFUSED\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (!ok) {
                socket.close();
            }
        } catch (IOException e) {
            // the client left
        }
    }

    public static void main(String[] args) throws Exception {
        StbBox box = start(args[0], args[1], Integer.parseInt(args[2]));
        System.out.println("set-top box " + args[0] + " on 127.0.0.1:" + box.getSearchPort());
        Thread.currentThread().join();
    }
}
