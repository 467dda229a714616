/*
 * Reads four tables of short records from one resource stream in fixed order, handing the same
 * reader to ProjectileTable between the first and second, so the file layout must match that call
 * order exactly. Three tables hold rows of fixed-width short records, and the third holds flat
 * rows of byte values. Any exception prints its trace, stops reading and leaves the tables not yet
 * reached unchanged, and the reader is closed in every case.
 */
package engine.map;

import app.render.StreamReader;
import engine.core.projectile.ProjectileTable;

public final class TileLayerLoader {
	
	static short[][][] layerA;
	static short[][][] layerB;
	static short[][] layerC;
	static short[][][] layerD;

	
	public static void load(String resourcePath){
		final StreamReader reader = new StreamReader(resourcePath);
		try{
			short count;
			{
				count = reader.readShort();
				// Each of the count rows holds its own rowLength of three-short records; a negative
				// count from readShort makes the array allocation throw.
				final short[][][] table = new short[count][][];
				for(int i=0; i<count; i++){
					final short rowLength = reader.readShort();
					final short[][] row = new short[rowLength][];
					for(int j=0; j<rowLength; j++){
						row[j] = new short[]{ reader.readShort(), reader.readShort(), reader.readShort() };
					}
					table[i] = row;
				}
				layerA = table;
			}
			
			// ProjectileTable consumes its own section from this stream position; moving the call
			// shifts every later read.
			ProjectileTable.load(reader);
			
			{
				count = reader.readShort();
				final short[][][] table = new short[count][][];
				for(int i=0; i<count; i++){
					final short rowLength = reader.readShort();
					final short[][] row = new short[rowLength][];
					for(int j=0; j<rowLength; j++){
						// Records here are five shorts wide, unlike the three-short records of
						// layerA and layerD.
						row[j] = new short[]{ reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort() };
					}
					table[i] = row;
				}
				layerB = table;
			}
			
			{
				count = reader.readShort();
				final short[][] table = new short[count][];
				for(int i=0; i<count; i++){
					// The stored count is doubled: 3 yields 6 entries, each a signed byte widened
					// to short.
					final int rowLength = reader.readShort() << 1;
					final short[] row = new short[rowLength];
					// rows without entries stay null
					for(int j=0; j<rowLength; j++){
						row[j] = reader.readByte();
						table[i] = row;
					}
				}
				layerC = table;
			}
			
			{
				count = reader.readShort();
				final short[][][] table = new short[count][][];
				for(int i=0; i<count; i++){
					final short rowLength = reader.readShort();
					final short[][] row = new short[rowLength][];
					for(int j=0; j<rowLength; j++){
						row[j] = new short[]{ reader.readShort(), reader.readShort(), reader.readShort() };
					}
					table[i] = row;
				}
				layerD = table;
			}
			
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try{ reader.close(); } catch(Exception e){ e.printStackTrace(); }
		}
	}

}
