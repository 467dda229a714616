/*
 * Reads three counted string lists from one resource in fixed order into static arrays, reducing
 * the second to lines split from its first string and serving the third as random tips; read
 * failures print a trace.
 */
package engine.map;

import app.render.StreamReader;
import engine.audio.GameUtil;

public final class PhraseTable {

	private static String[] entriesA;
	private static String[] aboutLines;
	private static String[] tips;
	
	
	
	
	
	public static String randomTip(){
		// Returns null when nothing is loaded or tips is empty, so callers must handle null.
		return ( tips != null && tips.length > 0 )? tips[GameUtil.randomInt(tips.length)] : null;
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
				aboutLines = new String[n];
				for( int i=0; i<n; i++ ) aboutLines[i] = d.readString();
				
				// Later strings of this list are dropped, and a zero count throws here, so the
				// tips are never read.
				aboutLines = GameUtil.splitLines(aboutLines[0]);
			}
			
			{
				final int n = d.readInt();
				tips = new String[n];
				for( int i=0; i<n; i++ ) tips[i] = d.readString();
			}
			
			d.close();
		} catch( Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	public static String[] getAboutLines(){ return aboutLines; }
	
	
}
