/*
 * Three lifecycle hooks; RecordStore.setListener accepts an implementation as its listener.
 */
package app.api;

public interface Controller {
	
	public void pause();
	
	public void resume();
	
	public void destroy();
	
}
