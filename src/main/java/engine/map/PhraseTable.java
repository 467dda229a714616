package engine.map;

import app.render.StreamReader;
import engine.audio.GameUtil;

public final class PhraseTable {

	private static String[] entriesA;
	private static String[] entriesB;
	private static String[] entriesC;
	
	
	
	
	
	public static String randomEntry(){
		// Returns null when nothing is loaded or entriesC is empty, so callers must handle null.
		return ( entriesC != null && entriesC.length > 0 )? entriesC[GameUtil.randomInt(entriesC.length)] : null;
	}
	
	public static void load( final String resourcePath ){
		final StreamReader d = new StreamReader(resourcePath);
		
		try {
			{
				final int n = d.readInt();
				entriesA = new String[n];
				for( int i=0; i<n; i++ ) entriesA[i] = d.readString();
			}
			
			{
				final int n = d.readInt();
				entriesB = new String[n];
				for( int i=0; i<n; i++ ) entriesB[i] = d.readString();
				
				// Only the first string read is kept; it is split into lines, and a count of zero
				// makes this index throw.
				entriesB = GameUtil.splitLines(entriesB[0]);
			}
			
			{
				final int n = d.readInt();
				entriesC = new String[n];
				for( int i=0; i<n; i++ ) entriesC[i] = d.readString();
			}
			
			d.close();
		} catch( Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	public static String[] getEntriesB(){ return entriesB; }
	
	
}
