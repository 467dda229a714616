package engine.map;

import app.render.StreamReader;
import engine.core.projectile.ProjectileTable;

public final class TileLayerLoader {
	
	static short[][][] layerA;
	static short[][][] layerB;
	static short[][] layerC;
	static short[][][] layerD;

	
	public static void load(String resourcePath){
		final StreamReader d = new StreamReader(resourcePath);
		try{
			short a;
			{
				a = d.readShort();
				// Each of the a entries holds its own count n2 of three-short records; a negative
				// count from readShort makes the array allocation throw.
				final short[][][] a1 = new short[a][][];
				for(int i=0; i<a; i++){
					final short n2 = d.readShort();
					final short[][] a2 = new short[n2][];
					for(int i2=0; i2<n2; i2++){
						a2[i2] = new short[]{ d.readShort(), d.readShort(), d.readShort() };
					}
					a1[i] = a2;
				}
				layerA = a1;
			}
			
			// ProjectileTable reads from the same stream, so it must run exactly here, between
			// layerA and layerB, or every later section is read from the wrong offset.
			ProjectileTable.load(d);
			
			{
				a = d.readShort();
				final short[][][] a1 = new short[a][][];
				for(int i=0; i<a; i++){
					final short n2 = d.readShort();
					final short[][] a2 = new short[n2][];
					for(int i2=0; i2<n2; i2++){
						a2[i2] = new short[]{ d.readShort(), d.readShort(), d.readShort(), d.readShort(), d.readShort() };
					}
					a1[i] = a2;
				}
				layerB = a1;
			}
			
			{
				a = d.readShort();
				final short[][] a1 = new short[a][];
				for(int i=0; i<a; i++){
					// The stored count is doubled, so a count of 3 yields 6 bytes; each byte is
					// widened to a short, keeping its sign.
					final int n2 = d.readShort() << 1;
					final short[] a2 = new short[n2];
					// rows without entries stay null
					for(int i2=0; i2<n2; i2++){
						a2[i2] = d.readByte();
						// This assignment sits inside the loop, so a row with a zero count leaves
						// layerC[i] null instead of an empty array.
						a1[i] = a2;
					}
				}
				layerC = a1;
			}
			
			{
				a = d.readShort();
				final short[][][] a1 = new short[a][][];
				for(int i=0; i<a; i++){
					final short n2 = d.readShort();
					final short[][] a2 = new short[n2][];
					for(int i2=0; i2<n2; i2++){
						a2[i2] = new short[]{ d.readShort(), d.readShort(), d.readShort() };
					}
					a1[i] = a2;
				}
				layerD = a1;
			}
			
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try{ d.close(); } catch(Exception e){ e.printStackTrace(); }
		}
	}

}
