package app.api;

import android.app.Activity;

import com.talrivel.core.RecordDriver;

/**
 * Static entry points delegate to a shared RecordDriver. init must run before openRecordStore or
 * listRecordStores, or driver is null and they throw NullPointerException.
 */
public class RecordStore {
	
	private static RecordDriver driver;
	
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordException,NotOpenException,InvalidRecordException {
		return driver.openRecordStore(recordStoreName, createIfNecessary);
	}
	
	/**
	 * Each call replaces the shared driver with a new one bound to the given activity.
	 */
	public static void init(Activity activity) {
		driver = new RecordDriver(activity);
	}
	
	public static String[] listRecordStores() {
		return driver.listRecordStores();
	}
	
    public void setListener(Controller listener) {
    }
	    
    public void closeRecordStore() throws FullException,RecordException {
    	
    }
    
    public void setRecord(byte[] data, int length) throws FullException,DeviceException,RecordException,NotOpenException {
    	
    }
    
    public byte[] getRecord(int recordId) throws FullException,DeviceException,RecordException {
    	return null;
    }
    
    public int read(int position,byte[] records) throws FullException,DeviceException,RecordException {
    	return -1;
    }
        
    /**
     * Returns the driver's static name, not a value kept per store.
     */
    public String getName() throws FullException {
    	return RecordDriver.getName();
    }
    
    public int getValue(int length) throws FullException,DeviceException,RecordException {
    	return -1;
    }
    
    public int getNumRecords() throws FullException {
    	return -1;
    }
    
	public int getCount() throws FullException,RecordException  {
        return -1;
    }
	
	public int addRecord() throws FullException,RecordException,NotOpenException {
        return -1;
    }
	
	public Capability getInfo() throws FullException {
        return null;
    }

}
