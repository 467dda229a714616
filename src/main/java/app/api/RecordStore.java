/*
 * Static facade over RecordDriver that opens and lists record stores. MidletManager.init calls
 * RecordStore.init from the host activity's onCreate, which builds the shared driver. Instances
 * come from the driver's openRecordStore. getName reads RecordDriver's static getName rather than
 * this instance, so every instance reports the same name.
 */
package app.api;

import android.app.Activity;

import com.talrivel.core.RecordDriver;

/**
 * Static entry points delegate to a shared RecordDriver. init must run before openRecordStore or
 * listRecordStores, or driver is null and they throw NullPointerException.
 */
public class RecordStore {
	
	/**
	 * Shared by all static calls; each init call replaces it with a driver bound to the given
	 * activity.
	 */
	private static RecordDriver driver;
	
	/**
	 * The driver does all the work, including creating the store when createIfNecessary is true;
	 * its exceptions pass straight through.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordException,RecordStoreFullException,RecordStoreNotFoundException {
		return driver.openRecordStore(recordStoreName, createIfNecessary);
	}
	
	/**
	 * Calling it again discards the previous driver, so stores opened earlier keep whatever driver
	 * returned them.
	 */
	public static void init(Activity activity) {
		driver = new RecordDriver(activity);
	}
	
	/**
	 * Returns whatever store names the driver reports.
	 */
	public static String[] listRecordStores() {
		return driver.listRecordStores();
	}
	
    public void setListener(Controller listener) {
    }
	    
    public void closeRecordStore() throws RecordStoreNotOpenException,RecordException {
    	
    }
    
    public void setRecord(byte[] data, int length) throws RecordStoreNotOpenException,InvalidRecordIDException,RecordException,RecordStoreFullException {
    	
    }
    
    public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,InvalidRecordIDException,RecordException {
    	return null;
    }
    
    public int read(int position,byte[] records) throws RecordStoreNotOpenException,InvalidRecordIDException,RecordException {
    	return -1;
    }
        
    /**
     * Delegates to a static RecordDriver method, so the result does not depend on which instance
     * is asked.
     */
    public String getName() throws RecordStoreNotOpenException {
    	return RecordDriver.getName();
    }
    
    public int getValue(int length) throws RecordStoreNotOpenException,InvalidRecordIDException,RecordException {
    	return -1;
    }
    
    public int getNumRecords() throws RecordStoreNotOpenException {
    	return -1;
    }
    
	public int getCount() throws RecordStoreNotOpenException,RecordException  {
        return -1;
    }
	
	public int addRecord() throws RecordStoreNotOpenException,RecordException,RecordStoreFullException {
        return -1;
    }
	
	public Capability getInfo() throws RecordStoreNotOpenException {
        return null;
    }

}
