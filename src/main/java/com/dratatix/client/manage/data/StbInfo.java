package com.dratatix.client.manage.data;

/**
 * A set-top box found on the network: its bind port takes the cable-share bind. isOnline and
 * isSelect are flags, > 0 meaning true: the box answers the search, and this app is bound to it.
 */
public class StbInfo {

	public String name;

	public String mac;

	public String ip;

	public int bindPort;

	public int isOnline;

	public int isSelect;

	@Override
	public String toString() {
		return name + " [" + mac + "] " + ip + ":" + bindPort + " online=" + isOnline + " select=" + isSelect;
	}
}
