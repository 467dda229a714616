/*
 * Holds, in static arrays, entries read from one resource file, where each entry has a string, a
 * short array, a byte flag and a list of sub-strings, each with its own short array. load must run
 * before any getter or setFlag, because the arrays stay null until then. getString and
 * getSubStrings return null for an out-of-range id, while getFlag and setFlag index flags directly
 * and throw on a bad index.
 */
package engine.map;

import app.render.StreamReader;

import java.io.IOException;

public final class ResourceTable
{
    private static ResourceTable instance;
    private static String[] strings;
    private static short[][] shortTable;
    private static String[][] subStrings;
    private static short[][][] shortCubes;
    private static byte[] flags;

    private ResourceTable() {
    }

    public static ResourceTable getInstance()
    {
    	// All data is static, so this lazily made instance carries no state of its own.
    	if(instance == null){
    		instance = new ResourceTable();
    	}
    	
    	return instance;
    }
    
    public static String getString(final int atomId) {
        return (atomId >= 0 && atomId < ResourceTable.strings.length) ? ResourceTable.strings[atomId] : null;
    }
            
    public static void setFlag( final int atomId, final byte f )
    {
    	ResourceTable.flags[ atomId ] = f;
    }

    //load the string and short tables from the given resource file
    public static void load( String path) {
        final StreamReader streamReader = new StreamReader(path);
        try {
            // The file starts with the entry count, then count + 1 ints, then each entry in order.
            final short stringsSize = streamReader.readShort();
            flags = new byte[stringsSize];
            final int[] offsetTable = new int[stringsSize + 1];
            ResourceTable.strings = new String[stringsSize];
            shortTable = new short[stringsSize][];
            subStrings = new String[stringsSize][];
            ResourceTable.shortCubes = new short[stringsSize][][];
            for (int i = 0; i < stringsSize + 1; ++i) {
                offsetTable[i] = streamReader.readInt();
            }
            for (int i = 0; i < stringsSize; ++i) {
            	// Every loaded entry starts with flag -1 until setFlag changes it.
            	ResourceTable.flags[ i ] = -1;
            	final short shortTableSize = streamReader.readShort();
                ResourceTable.shortTable[i] = new short[shortTableSize];
                for (short j = 0; j < shortTableSize; ++j) {
                    ResourceTable.shortTable[i][j] = streamReader.readShort();
                }
                final String string = streamReader.readString();
                ResourceTable.strings[i] = string;
                final short subStringSize = streamReader.readShort();
                ResourceTable.subStrings[i] = new String[subStringSize];
                ResourceTable.shortCubes[i] = new short[subStringSize][];
                // Each sub-string is preceded by its own short array, which is stored at the same
                // index k in shortCubes.
                for (short k = 0; k < subStringSize; ++k) {
                    final short sub2Size = streamReader.readShort();
                    ResourceTable.shortCubes[i][k] = new short[sub2Size];
                    for (short l = 0; l < sub2Size; ++l) {
                        ResourceTable.shortCubes[i][k][l] = streamReader.readShort();
                    }
                    final String subString = streamReader.readString();
                    ResourceTable.subStrings[i][k] = subString;
                }
            }
        }
        catch (IOException ex) {
            // On a read error the arrays keep what was read so far and the rest stay null; the
            // stream is still closed in finally.
            ex.printStackTrace();
        }
        finally {
            try { streamReader.close(); } catch (IOException ex) { ex.printStackTrace(); }
        }
    }

    public static String[] getSubStrings(final int atomId) {
        return (atomId >= 0 && atomId < ResourceTable.subStrings.length) ? ResourceTable.subStrings[atomId] : null;
    }
    
    public static byte getFlag( final int atomIndex )
    {
    	return ResourceTable.flags[ atomIndex ];
    }
}
