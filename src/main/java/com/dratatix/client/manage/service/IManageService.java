package com.dratatix.client.manage.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.dratatix.client.manage.data.StbInfo;

import java.util.List;

/**
 * The set-top-box manager service's interface. MainService runs in this process, so the binder it
 * returns is the interface itself; the methods throw RemoteException as a remote one would.
 */
public interface IManageService {

	/** The messenger gets the MSG_* codes of MainService. */
	void registerHandler(Messenger messenger) throws RemoteException;

	void unregisterHandler(Messenger messenger) throws RemoteException;

	/** Searches the network for boxes: MSG_SEARCHING, then MSG_SEARCH_FINISH. */
	void searchStb() throws RemoteException;

	List<StbInfo> getStbList() throws RemoteException;

	/** Binds the box's cable-share service (serviceClass, action) for the package pkg. */
	void bindStb(StbInfo stb, String serviceClass, String action, String pkg) throws RemoteException;

	/** Leaves the bound box; the cable-share service stops. */
	void offline(String serviceClass, String action, String pkg) throws RemoteException;

	/** The box bound last, or null. */
	StbInfo getBindStb() throws RemoteException;

	public static abstract class Stub extends Binder implements IManageService {

		public static IManageService asInterface(IBinder binder) {
			return (IManageService) binder;
		}
	}
}
