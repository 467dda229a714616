/*
 * Parses one resource into the public static tables below, section by section in a fixed order: a
 * skipped header, labels, descriptions, tags, names, dialogs, entries, frames, combos, sprites,
 * pairs and groups. Each section starts with a count, and each record is read as strings, then a
 * fixed-width short array indexed by one of the byte constant groups, then variable-length short
 * arrays through the three private helpers. The frame section also tallies records per ROW_3 value
 * into countByKey. Every table stays null until load has run.
 */
package engine.map;

import app.render.StreamReader;
import java.io.IOException;
import java.util.Hashtable;

public final class TileTables {
	
	
	
	/**
	 * Rows of dialogs, dialogStats and the three dialog sets are parallel: index i in each belongs
	 * to the same dialog record.
	 */
	public static String[][] dialogs;
	public static short[][] dialogStats;
	public static short[][] dialogSetA;
	public static short[][] dialogSetB;
	public static short[][] dialogSetC;
	
	public static String[][] entryNames;
	public static short[][] entryStats;
	public static short[][] entryFramesA;
	public static short[][] entryFramesB;

	public static String[] labels;
	public static String[] descriptions;
	
	/**
	 * Number of labels; load also uses it as the first dimension of every spriteSubsets row.
	 */
	public static byte stringCount;
	public static byte tagCount;
	public static String[] tags;
	
	public static byte nameCount;
	public static String[] names;
	public static short[][] nameStats;
	
	public static String[][] frameNames;
	public static short[][] frameStats;
	public static short[][] frameSetA;
	public static short[][] frameSetB;
	
	public static String[][] groupNames;
	public static short[][] groupStats;
	public static short[][] groupSetA;
	public static short[][] groupSetB;
	
	/**
	 * Read from the header but not otherwise used by load.
	 */
	public static byte rowCount;
	public static String[][] comboNames;
	public static short[][] comboSetA;
	public static short[][] comboSetB;
	
	public static String[][] spriteNames;
	public static short[][] spriteStats;
	public static short[][][] spriteSubsets;
	public static short[][] spriteSetA;
	public static short[][] spriteSetB;
	public static short[][] spriteSetC;
	
	public static String[][] pairNames;
	private static short[][] pairStats;
	public static short[][] pairSetA;
	public static short[][] pairSetB;
	public static short[][] pairSetC;

	
	
	
	/**
	 * Slot indexes into each four-short nameStats row; these and the groups below are non-final,
	 * so reassigning one before load moves where load stores that value.
	 */
	public static byte KIND_0 = 0;
	public static byte KIND_1 = 1;
	public static byte KIND_2 = 2;
	public static byte KIND_3 = 3;
	
	
	
	
	
	/**
	 * Slot indexes for the twelve shorts of each dialogStats row.
	 */
	public static byte FIELD_0 = 0;
	public static byte FIELD_1 = 1;
	public static byte FIELD_2 = 2;
	public static byte FIELD_3 = 3;
	public static byte FIELD_4 = 4;
	public static byte FIELD_5 = 5;
	public static byte FIELD_6 = 6;
	public static byte FIELD_7 = 7;
	public static byte FIELD_8 = 8;
	public static byte FIELD_9 = 9;
	public static byte FIELD_10 = 10;
	public static byte FIELD_11 = 11;
	
	

	/**
	 * Slot indexes for the nine shorts of each entryStats row.
	 */
	public static byte CELL_0 = 0;
	public static byte CELL_1 = 1;
	public static byte CELL_2 = 2;
	public static byte CELL_3 = 3;
	public static byte CELL_4 = 4;
	public static byte CELL_5 = 5;
	public static byte CELL_6 = 6;
	public static byte CELL_7 = 7;
	public static byte CELL_8 = 8;

	
	/**
	 * Slot indexes for the eight shorts of each frameStats row; ROW_3 also keys countByKey.
	 */
	public static byte ROW_0 = 0;
	public static byte ROW_1 = 1;
	public static byte ROW_2 = 2;
	public static byte ROW_3 = 3;
	public static byte ROW_4 = 4;
	public static byte ROW_5 = 5;
	public static byte ROW_6 = 6;
	public static byte ROW_7 = 7;
	
	/**
	 * Maps the decimal string of a frameStats ROW_3 value to its record count, also stored as a
	 * decimal string; load never clears it, so calling load twice adds the second file's counts to
	 * the first.
	 */
	public static Hashtable countByKey = new Hashtable();
	
	/**
	 * Slot indexes for the fifteen shorts of each spriteStats row.
	 */
	public static byte ATTR_0 = 0;
	public static byte ATTR_1 = 1;
	public static byte ATTR_2 = 2;
	public static byte ATTR_3 = 3;
	public static byte ATTR_4 = 4;
	public static byte ATTR_5 = 5;
	public static byte ATTR_6 = 6;
	public static byte ATTR_7 = 7;
	public static byte ATTR_8 = 8;
	public static byte ATTR_9 = 9;
	public static byte ATTR_10 = 10;
	public static byte ATTR_11 = 11;
	public static byte ATTR_12 = 12;
	public static byte ATTR_13 = 13;
	public static byte ATTR_14 = 14;
	
	/**
	 * Slot indexes for the sixteen shorts of each groupStats row.
	 */
	public static byte WIDE_0 = 0;
	public static byte WIDE_1 = 1;
	public static byte WIDE_2 = 2;
	public static byte WIDE_3 = 3;
	public static byte WIDE_4 = 4;
	public static byte WIDE_5 = 5;
	public static byte WIDE_6 = 6;
	public static byte WIDE_7 = 7;
	public static byte WIDE_8 = 8;
	public static byte WIDE_9 = 9;
	public static byte WIDE_10 = 10;
	public static byte WIDE_11 = 11;
	public static byte WIDE_12 = 12;
	public static byte WIDE_13 = 13;
	public static byte WIDE_14 = 14;
	public static byte WIDE_15 = 15;
	
	
	
	
	/**
	 * Only IOException is caught, printing its trace and keeping the tables already read; a
	 * negative count throws NegativeArraySizeException, which propagates after the finally block
	 * closes the stream.
	 */
	public static void load( final String resourcePath ){
		final StreamReader d = new StreamReader( resourcePath );
		
		try{
			// labels
			{
				// The header of byte+1 ints is read only to advance the stream: a byte of 2 reads
				// three ints, and -1 reads none.
				final int[] a2 = new int[d.readByte() + 1];
				for(int i=0; i<a2.length; i++){
					a2[i] = d.readInt();
				}
				
				rowCount = d.readByte();
				
				// stringCount is set before the labels are read so later sections, such as the
				// sprite subsets, can be sized by it.
				final byte n2 = TileTables.stringCount = d.readByte();
				TileTables.labels = new String[n2];
				for(int i=0; i<n2; i++) TileTables.labels[i] = d.readString();
			}
			
			// descriptions
			{
				final byte n2 = d.readByte();
				TileTables.descriptions = new String[n2];
				for( int i=0; i<n2; i++ ) {
					TileTables.descriptions[i] = d.readString();
				}
			}
			
			// tags
			{
				final byte n2 = TileTables.tagCount = d.readByte();
				TileTables.tags = new String[n2];
				for( int i=0; i<n2; i++ ) {
					TileTables.tags[i] = d.readString();
				}
			}
			
			// names, four shorts each
			{
				final byte n2 = TileTables.nameCount = d.readByte();
				TileTables.names = new String[n2];
				TileTables.nameStats = new short[n2][];
				for(int i=0; i<n2; i++){
					TileTables.names[i] = d.readString();
					
					final short[] a2 = TileTables.nameStats[i] = new short[4];
					a2[KIND_0] = d.readShort();
					a2[KIND_1] = d.readShort();
					a2[KIND_2] = d.readShort();
					a2[KIND_3] = d.readShort();
				}
			}
			
			// dialogs; the count is read as an unsigned byte
			{
				// A byte of -56 becomes 200; every other section keeps a signed byte count, so a
				// count byte above 127 there reads negative.
				short n2 = d.readByte();
				if(n2 < 0) n2 += 256;
				
				TileTables.dialogs = new String[n2][];
				TileTables.dialogStats = new short[n2][];
				TileTables.dialogSetA = new short[n2][];
				TileTables.dialogSetC = new short[n2][];
				TileTables.dialogSetB = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					TileTables.dialogs[i] = new String[3];
					TileTables.dialogs[i][0] = d.readString();
					TileTables.dialogs[i][1] = d.readString();
					TileTables.dialogs[i][2] = d.readString();
					
					final short[] a2 = TileTables.dialogStats[i] = new short[12];
					a2[FIELD_0] = d.readShort();
					a2[FIELD_1] = d.readShort();
					a2[FIELD_2] = d.readShort();
					a2[FIELD_3] = d.readShort();
					a2[FIELD_4] = d.readShort();
					a2[FIELD_5] = d.readShort();
					a2[FIELD_6] = d.readShort();
					a2[FIELD_7] = d.readShort();
					a2[FIELD_8] = d.readShort();
					a2[FIELD_9] = d.readShort();
					a2[FIELD_10] = d.readShort();
					a2[FIELD_11] = d.readShort();
					
					// The three variable arrays follow the stats in this order in the file; setC
					// reads twice its count byte, so a byte of 3 reads six shorts.
					TileTables.dialogSetA[i] = TileTables.readSizedShorts(d);
					TileTables.dialogSetB[i] = TileTables.readSizedShortsAlt(d);
					TileTables.dialogSetC[i] = TileTables.readDoubledShorts(d);
				}
			}
			
			// entries etc.
			{
				final byte n2 = d.readByte();
				TileTables.entryNames = new String[n2][];
				TileTables.entryStats = new short[n2][];
				TileTables.entryFramesA = new short[n2][];
				TileTables.entryFramesB = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					TileTables.entryNames[i] = new String[3];
					TileTables.entryNames[i][0] = d.readString();
					TileTables.entryNames[i][1] = d.readString();
					TileTables.entryNames[i][2] = d.readString();
					
					final short[] a2 = TileTables.entryStats[i] = new short[9];
					a2[CELL_0] = d.readShort();
					a2[CELL_1] = d.readShort();
					a2[CELL_2] = d.readShort();
					a2[CELL_3] = d.readShort();
					a2[CELL_4] = d.readShort();
					a2[CELL_5] = d.readShort();
					a2[CELL_6] = d.readShort();
					a2[CELL_7] = d.readShort();
					a2[CELL_8] = d.readShort();
					
					// Entries carry only two variable arrays, without the doubled set that dialogs
					// have.
					TileTables.entryFramesA[i] = TileTables.readSizedShorts(d);
					TileTables.entryFramesB[i] = TileTables.readSizedShortsAlt(d);
				}
			}
			
			// frames etc.
			{
				final byte n2 = d.readByte();
				TileTables.frameNames = new String[n2][];
				TileTables.frameStats = new short[n2][];
				TileTables.frameSetA = new short[n2][];
				TileTables.frameSetB = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					TileTables.frameNames[i] = new String[3];
					TileTables.frameNames[i][0] = d.readString();
					TileTables.frameNames[i][1] = d.readString();
					TileTables.frameNames[i][2] = d.readString();
					
					final short[] a2 = TileTables.frameStats[i] = new short[8];
					a2[ROW_0] = d.readShort();
					a2[ROW_1] = d.readShort();
					a2[ROW_2] = d.readShort();
					a2[ROW_3] = d.readShort();
					a2[ROW_4] = d.readShort();
					a2[ROW_5] = d.readShort();
					a2[ROW_6] = d.readShort();
					a2[ROW_7] = d.readShort();
					
					// Frames read a byte-counted set and then a doubled set, without the third
					// array that dialogs have.
					TileTables.frameSetA[i] = TileTables.readSizedShortsAlt(d);
					TileTables.frameSetB[i] = TileTables.readDoubledShorts(d);
					
					// count frames per ROW_3 value
					final String kindKey = String.valueOf(frameStats[i][ROW_3]);
					// The count is parsed back from its string, incremented and stored again: a
					// stored "2" becomes "3", and a new key starts at 1.
					int kindCount = (countByKey.containsKey(kindKey))? Short.parseShort((String)countByKey.get(kindKey)) : 0;
					kindCount++;
					countByKey.put(kindKey, String.valueOf(kindCount));
				}
			}
			
			// combos
			{
				final byte n2 = d.readByte();
				TileTables.comboNames = new String[n2][];
				TileTables.comboSetA = new short[n2][];
				TileTables.comboSetB = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					// Only the first of the two name slots is filled; the second stays null.
					final String[] a2 = TileTables.comboNames[i] = new String[2];
					a2[0] = d.readString();
					
					// Combo arrays use short counts rather than byte counts, and the second count
					// is doubled: 4 reads eight shorts.
					int len = d.readShort();
					TileTables.comboSetA[i] = new short[len];
					for( int j=0; j<len; j++ ) {
						TileTables.comboSetA[i][j] = d.readShort();
					}
					
					len = d.readShort() << 1;
					TileTables.comboSetB[i] = new short[len];
					for( int j=0; j<len; j++ ) {
						TileTables.comboSetB[i][j] = d.readShort();
					}
				}
				
			}
			
			// sprites
			{
				final byte n2 = d.readByte();
				spriteNames = new String[n2][];
				spriteStats = new short[n2][];
				spriteSubsets = new short[n2][][];
				spriteSetA = new short[n2][];
				spriteSetB = new short[n2][];
				spriteSetC = new short[n2][];
				
				for(int i=0; i<n2; i++){
					final String[] a2 = spriteNames[i] = new String[2];
					a2[0] = d.readString();
					a2[1] = d.readString();
					
					final short[] a3 = spriteStats[i] = new short[15];
					a3[ATTR_0] = d.readShort();
					a3[ATTR_1] = d.readShort();
					a3[ATTR_2] = d.readShort();
					a3[ATTR_3] = d.readShort();
					a3[ATTR_4] = d.readShort();
					a3[ATTR_5] = d.readShort();
					a3[ATTR_6] = d.readShort();
					a3[ATTR_7] = d.readShort();
					a3[ATTR_8] = d.readShort();
					a3[ATTR_9] = d.readShort();
					a3[ATTR_10] = d.readShort();
					a3[ATTR_11] = d.readShort();
					a3[ATTR_12] = d.readShort();
					a3[ATTR_13] = d.readShort();
					a3[ATTR_14] = d.readShort();
					
					final short len = d.readShort();
					// The row is sized by stringCount, not len: slots from len upward stay null,
					// and a len above stringCount throws ArrayIndexOutOfBoundsException, which is
					// not caught.
					spriteSubsets[i] = new short[stringCount][];
					for(int i2=0; i2<len; i2++){
						spriteSubsets[i][i2] = new short[4];
						spriteSubsets[i][i2][0] = d.readShort();
						spriteSubsets[i][i2][1] = d.readShort();
						spriteSubsets[i][i2][2] = d.readShort();
						spriteSubsets[i][i2][3] = d.readShort();
					}
					
					// Five fixed shorts with no count prefix.
					spriteSetA[i] = new short[5];
					spriteSetA[i][0] = d.readShort();
					spriteSetA[i][1] = d.readShort();
					spriteSetA[i][2] = d.readShort();
					spriteSetA[i][3] = d.readShort();
					spriteSetA[i][4] = d.readShort();

					// A doubled short count, as in comboSetB: 5 reads ten shorts.
					int n5 = d.readShort() << 1;
					spriteSetB[i] = new short[n5];
					for(int i4=0; i4<n5; i4++){
						spriteSetB[i][i4] = d.readShort();
					}
					
					spriteSetC[i] = TileTables.readSizedShorts(d);
				}
			}
			
			// pairs
			{
				final byte n2 = d.readByte();
				TileTables.pairNames = new String[n2][];
				TileTables.pairStats = new short[n2][];
				TileTables.pairSetA = new short[n2][];
				TileTables.pairSetB = new short[n2][];
				TileTables.pairSetC = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					TileTables.pairNames[i] = new String[2];
					TileTables.pairNames[i][0] = d.readString();
					TileTables.pairNames[i][1] = d.readString();
					
					final short[] a = TileTables.pairStats[i] = new short[2];
					a[0] = d.readShort();
					a[1] = d.readShort();
					
					// Each of the three pair arrays has its own short count prefix, read just
					// before its values.
					short len = d.readShort();
					TileTables.pairSetA[i] = new short[len];
					for( int j=0; j<len; j++ ) {
						TileTables.pairSetA[i][j] = d.readShort();
					}
					
					len = d.readShort();
					TileTables.pairSetB[i] = new short[len];
					for( int j=0; j<len; j++ ) {
						TileTables.pairSetB[i][j] = d.readShort();
					}
					
					len = d.readShort();
					TileTables.pairSetC[i] = new short[len];
					for( int j=0; j<len; j++ ) {
						TileTables.pairSetC[i][j] = d.readShort();
					}
				}
			}
			
			// groups
			{
				final byte n2 = d.readByte();
				TileTables.groupNames = new String[n2][];
				TileTables.groupStats = new short[n2][];
				TileTables.groupSetA = new short[n2][];
				TileTables.groupSetB = new short[n2][];
				
				for( int i=0; i<n2; i++ ) {
					TileTables.groupNames[i] = new String[2];
					TileTables.groupNames[i][0] = d.readString();
					TileTables.groupNames[i][1] = d.readString();
					
					final short[] a = TileTables.groupStats[i] = new short[16];
					a[WIDE_0] = d.readShort();
					a[WIDE_1] = d.readShort();
					a[WIDE_2] = d.readShort();
					a[WIDE_3] = d.readShort();
					a[WIDE_4] = d.readShort();
					a[WIDE_5] = d.readShort();
					a[WIDE_6] = d.readShort();
					a[WIDE_7] = d.readShort();
					a[WIDE_8] = d.readShort();
					a[WIDE_9] = d.readShort();
					a[WIDE_10] = d.readShort();
					a[WIDE_11] = d.readShort();
					a[WIDE_12] = d.readShort();
					a[WIDE_13] = d.readShort();
					a[WIDE_14] = d.readShort();
					a[WIDE_15] = d.readShort();
					
					// Groups end with a byte-counted array and then another of the same layout.
					TileTables.groupSetA[i] = TileTables.readSizedShorts(d);
					TileTables.groupSetB[i] = TileTables.readSizedShortsAlt(d);
				}
			}
			
			// After an IOException the trace is printed and tables read so far stay in place.
		} catch( IOException e){
			e.printStackTrace();
		} finally {
			try{ d.close(); } catch( IOException e){ e.printStackTrace(); }
		}
	}
	
	
	/**
	 * Reads a signed byte count and then that many shorts; a count of 0 gives an empty array and a
	 * negative one throws NegativeArraySizeException.
	 */
	private static short[] readSizedShorts( final StreamReader d) throws IOException{
		final byte n = d.readByte();
		final short[] a = new short[n];
		for( int i=0; i<n; i++ ) {
			a[i] = d.readShort();
		}
		return a;
	}
	/**
	 * Reads the same layout as readSizedShorts, so the two give equal results for the same bytes.
	 */
	private static short[] readSizedShortsAlt( final StreamReader d) throws IOException{
		final byte n = d.readByte();
		final short[] a = new short[n];
		for( int i=0; i<n; i++ ) {
			a[i] = d.readShort();
		}
		return a;
	}
	/**
	 * Reads a byte count and doubles it, so 3 gives six shorts; the shift keeps the sign, so a
	 * negative byte still throws.
	 */
	private static short[] readDoubledShorts( final StreamReader d) throws IOException{
		final int n = d.readByte() << 1;
		final short[] a = new short[n];
		for( int i=0; i<n; i++ ) {
			a[i] = d.readShort();
		}
		return a;
	}
	
	
	

}
