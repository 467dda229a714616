package engine.map;

import app.render.Point;
import app.render.Renderer;
import app.render.StreamReader;
import engine.GameLoop;
import engine.animation.SpriteSheet;

import java.io.IOException;

/**
 * Draws a map stored as two tile layers plus one collision flag byte per cell, through a wrapping
 * off-screen buffer for a 400x240 screen.
 */
public final class TileMap {
	public static int scrollX = 0;
	public static boolean paused = false;	
	
	private int mapWidth;
	private int mapHeight; 	
	private byte tileWidth;
	private byte tileHeight;
	private short pixelWidth;
	private short pixelHeight;

	public static boolean smoothScroll = true;

    // scroll mode chosen in readMode (2 or 4), 0 when none is set
	public static int scrollMode = 0;	    	
	
	private byte[] layer0Data;
	private byte[] layer1Data;		
	private byte[] flagData;

	byte layer0Flag, layer1Flag;
	
	private TileLayer layer0, layer1;

	//one bit per tile animation, set while that animation is loaded
	public static long[] activeBits; 

	long[] pendingBits;

	//the mid-ground image drawn by BannerBackground
	public static b.a.a.Image backgroundImage;

	public static SpriteSheet[] tileAnimations;
	
    public static void readMode( LevelFlags stream )
    {
        // Mode 2 wins when both modes are enabled; with neither, layer1 goes into the buffer
        // instead of being drawn over sprites.
        if( stream.hasFlag( 2 ) || stream.hasFlag( 4 ) )
        {
            smoothScroll = true;
            
            if ( stream.hasFlag( 2 ) )
            	scrollMode = 2;
            else
            	scrollMode = 4;
            
            // A virtual view larger than the screen; map scroll positions are scaled into it.
            viewWidth = 400;
            viewHeight = 320;        
        }
        else
        {
        	smoothScroll = false;
        }
    }

    private static b.a.a.Image bufferImage;
	private static Renderer bufferGraphics;
	
	private static int tilePixelGridW,tilePixelGridH;
	
	public static int viewWidth, viewHeight;
    private static int lastX1, lastX2;
    private static int lastY1, lastY2;
	public static boolean fullRedraw;

	private SubwayBackground subwayBackground;
	private BannerBackground bannerBackground;

    // draw the buffer image so that its point (src_x, src_y) lands on (dest_x, dest_y)
	private static void updateBufferRegion( Renderer renderer_g, int src_x, int src_y, int dest_x, int dest_y)
	{	    		
		// Anchor 20 is top-left, so the buffer is drawn shifted by the difference of the two
		// points.
		renderer_g.drawImage(bufferImage, dest_x - src_x, dest_y - src_y, 20 );
	}

    private void drawRegion(Renderer graphics, int x1, int y1, int x2, int y2) {               
    	// Clamps the range to the map, so callers may pass rows and columns past any edge.
    	if(x1<0)
    		x1 =0;
    	if(y1<0)
    		y1 =0;
    	
    	if(x2>=mapWidth)
    		x2 = mapWidth-1;
    	if(y2>=mapHeight)
    		y2 = mapHeight-1;
    	
        for (int y = y1; y <= y2; y++) {
            // Tile positions wrap modulo the buffer size, so each cell always has the same slot in
            // the buffer and scrolling only redraws newly exposed rows or columns.
            int dest_y = y * tileHeight % tilePixelGridH;
            int mapYIndex = y * mapWidth;
            for (int x = x1; x <= x2; x++) {
                int dest_x = x * tileWidth % tilePixelGridW;
                int mapIndex = mapYIndex + x;
                layer0.draw(graphics, dest_x, dest_y, mapIndex);
                // In smooth scroll mode layer1 is left out of the buffer and drawn later by
                // drawLayer1Region above the sprites.
                if(!smoothScroll )
                	layer1.draw(graphics, dest_x, dest_y, mapIndex);
            }
        }
    }
    
	public static Renderer getBufferGraphics() {
		return bufferGraphics;
	}
	
	public static b.a.a.Image getBufferImage(){
		return bufferImage;
	}

    //draw the tiles that are always rendered on the top of sprites
    private void drawLayer1Region(Renderer graphics, int x, int y, int offset_x, int offset_y) 
	{		
		// Screen size rounded up to whole tiles, then shifted right by 4, which counts tiles only
		// when tiles are 16 pixels. Example: tileHeight 16 gives 240 >> 4 = 15 extra rows.
		int y2 = y + ((240 % tileHeight != 0?(240/tileHeight + 1) * tileHeight : 240) >> 4);						
		int x2 = x + ((400 % tileWidth == 0?400 : (400/tileWidth + 1) * tileWidth) >> 4);	
		
        for (int ty = y; ty <= y2; ty++) {
            // Rows above the map are skipped and drawing stops at the first row below it, since
            // later rows are also off the map.
            if (ty < 0)
				continue;
			if (ty >= mapHeight)
				return;
            int mapYIndex = ty * mapWidth;
            int dest_y = (ty - y) * tileHeight - offset_y;
            for (int tx = x; tx <= x2; tx++) {
                if (tx < 0)
					continue;
				if (tx >= mapWidth)
					break;
                int mapIndex = mapYIndex + tx;
                int dest_x = (tx - x) * tileWidth - offset_x;
                layer1.draw(graphics, dest_x, dest_y, mapIndex);
            }
		}
	}
    
	public final void render(Renderer a_g, int scrollX_, int scrollY_)
	{
		int buffX1 = 0, buffY1 = 0, visibleW = 0, visibleH = 0;	

		// A full redraw draws only the backgrounds and layer1 and skips the buffer copy, then
		// clears the flag so the next frame uses the buffer.
		if ( fullRedraw )
		{
			int y1 = scrollY_ / tileHeight;
			int x1 = scrollX_ / tileWidth;
									
			int offset_y = scrollY_ % tileHeight;
			int offset_x = scrollX_ % tileWidth;
			
			try{
				if (subwayBackground != null){
					subwayBackground.render(a_g);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if (bannerBackground != null){
					bannerBackground.render(a_g);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}  
			
			drawLayer1Region(a_g, x1, y1, offset_x, offset_y);			
			
			fullRedraw = false;
		}
		else 
		{
			if (smoothScroll == true) 
			{
				//converted map coordinates to view coordinates
				int viewScrollX = (viewWidth - 400) * scrollX_ / (pixelWidth + 1 - 400);
				int viewScrollY = (viewHeight - 240) * scrollY_ / (pixelHeight + 1 - 240);				
				
				buffX1 = viewScrollX % tilePixelGridW;			
				visibleW = (viewScrollX + 400) % tilePixelGridW;
				
				// At or past the bottom limit the view is pinned at its last row and treated as
				// not wrapping vertically.
				if(viewScrollY >= viewHeight - 240){
					buffY1 = viewHeight - 240;					
					visibleH = 0;															
				}
				else{					
					visibleH = (viewScrollY + 240) % tilePixelGridH;					
					buffY1 = viewScrollY;							
				}
			}
			else {
				buffX1 = scrollX_ % tilePixelGridW;
				visibleW = (scrollX_ + 400) % tilePixelGridW;
				
				buffY1 = scrollY_ % tilePixelGridH;										
				visibleH = (scrollY_ + 240) % tilePixelGridH;								
			}
			
			//copy the visible part of the wrapped buffer image to the screen 			
			if (visibleW > buffX1) {
				if (visibleH > buffY1) {
					updateBufferRegion(a_g, buffX1, buffY1, 0, 0);
				} else {
					updateBufferRegion(a_g, buffX1, buffY1, 0, 0);
					updateBufferRegion(a_g, buffX1, 0, 0, 240 - visibleH);
				}
			} else {
				if (visibleH > buffY1) {
					updateBufferRegion(a_g, buffX1, buffY1, 0, 0);
					updateBufferRegion(a_g, 0, buffY1, 400 - visibleW, 0);
				} else {
					updateBufferRegion(a_g, buffX1, buffY1, 0, 0);
					updateBufferRegion(a_g, buffX1, 0, 0, 240 - visibleH);
					updateBufferRegion(a_g, 0, buffY1, 400 - visibleW, 0);
					updateBufferRegion(a_g, 0, 0, 400 - visibleW, 240 - visibleH);
				}
			}
			
			// Backgrounds are drawn after the buffer, so on this path they cover the tiles where
			// they overlap.
			try{
				if (subwayBackground != null){
					subwayBackground.render(a_g);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if (bannerBackground != null){
					bannerBackground.render(a_g);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}  

			// layer1 is drawn last in smooth scroll mode so it stays above everything drawn before
			// it.
			if (smoothScroll == true) 
			{
				int y1 = scrollY_ / tileHeight;
				int x1 = scrollX_ / tileWidth;
				
				int offset_y = scrollY_ % tileHeight;
				int offset_x = scrollX_ % tileWidth;				
				drawLayer1Region(a_g, x1, y1, offset_x, offset_y);			
			}
		}		
	}	
    
    //this method updates viewport on the map. The point1 argument indicates the new map position(top-left corner)
    public final void updateViewport( Point point1, boolean isScrolling ) {
    	int x = point1.x;
    	int y = point1.y;
    	
    	//perform map coordinates to view coordinates conversion for smooth scroll mode
    	if(smoothScroll==true){
			// Both scales add 1 to the divisor, as render does, so a map as wide as the screen
			// divides by 1.
			x = x * (viewWidth-400) / (pixelWidth + 1 - 400);
			y = y * (viewHeight - 240) / (pixelHeight + 1 - 240);	
    	}

    	int x1 = x/ tileWidth;
        // Covers the screen width plus one partial tile. Example: tileWidth 16 gives 25 columns
        // past x1.
        int x2 = x1 + (tileWidth + 400 - 1) / tileWidth;
    	int y1 = y / tileHeight;
    	int y2 = y1 + 240 / tileHeight + 1;

    	// While scrolling the whole visible range is redrawn; otherwise only the columns and rows
    	// that changed since the last call.
    	if(isScrolling)
    		drawRegion(bufferGraphics, x1, y1, x2, y2);
    	else{
	        if(lastX1!=x1 || lastX2!=x2){
	        	int left,right;
	        	// Moving right redraws from just past the old right edge to the new one; moving
	        	// left redraws from the new left edge to just before the old one.
	        	if(lastX1 < x1){
	        		left = lastX2+1;
	        		right = x2;
	        	}
	        	else{
	        		left = x1;
	        		right = lastX1-1;
	        	}
	        	
	        	drawRegion(bufferGraphics, left, y1, right, y2);
	        }
	        
	        if(lastY1!=y1 || lastY2!=y2){
	        	int top,bottom;
	        	if(lastY1<y1){
	        		top = lastY2+1;
	        		bottom = y2;
	        	}
	        	else{
	        		top = y1;
	        		bottom = lastY1-1;
	        	}
	        	
	        	drawRegion(bufferGraphics, x1, top, x2, bottom );
	        }    		
    	}

    	// Stores this call's range, so the next incremental update compares against it.
    	lastX1 = x1;
        lastY1 = y1;
        lastX2 = x2;
        lastY2 = y2;                
    }

    public final void readMapData(StreamReader input) throws IOException {
		// Each size is read as a short but only its low 8 bits are kept, so widths and heights run
		// from 0 to 255.
		mapWidth = (input.readShort() & 0xFF);
		mapHeight = (input.readShort() & 0xFF) ;
		tileWidth = input.readByte();
		tileHeight = input.readByte();
		layer0Flag = input.readByte();
		layer1Flag = input.readByte();
		
		// Stored in a short; larger products wrap around.
		pixelWidth = (short)(mapWidth* tileWidth);
		pixelHeight = (short)(mapHeight * tileHeight);

		// Each of the three arrays holds one byte per cell in row-major order, read in this order:
		// layer0, layer1, flags.
		layer0Data = new byte[mapWidth * mapHeight];
		input.readBytes(layer0Data);

		layer1Data = new byte[mapWidth * mapHeight];
		input.readBytes(layer1Data);

		flagData = new byte[mapWidth * mapHeight];
		input.readBytes(flagData);
	}

	public final void release()
	{		
		flagData = null;
		pendingBits = null;

		if(subwayBackground != null){
			subwayBackground.release();
			subwayBackground = null;
		}
		
		if(bannerBackground != null){
			// The banner keeps its image in the static backgroundImage, so that field is cleared
			// here.
			backgroundImage = null;
			bannerBackground = null;
		}
		
		layer0.release();
		layer1.release();		
	}

    public final void loadMap() throws IOException {
        StreamReader input = null;
        try {
			short tileCount = GameAssets.instance().atomCount;

			// Sized once with one bit per atom and then reused across maps, so loaded animations
			// carry over.
			if ( activeBits == null )
				activeBits = new long[tileCount / 64 + 1];

			// Must be allocated before the layers load, because TileLayer.load sets bits in it.
			pendingBits = new long[activeBits.length] ; //filled by the tile layers with the animations they use
			long[] inactiveTiles = new long[activeBits.length];
			long[] newActiveTiles = new long[activeBits.length];
				
			//load meta info of atoms
			StreamReader layer0Input = new StreamReader("/res/maps/config.mi");		
			layer0 = new TileLayer(this, layer0Data);				
			try { layer0.load(layer0Input, layer0Flag);
			} finally { layer0Input.close(); }

			StreamReader layer1Input = new StreamReader("/res/maps/config.bi");
			layer1 = new TileLayer(this, layer1Data);
			try { layer1.load(layer1Input, layer1Flag);
			} finally { layer1Input.close(); }
			
			input = new StreamReader("/res/maps/config.atoms");			
			
			//find the loaded animations no longer used and the used animations not loaded yet
			for ( int i = 0; i<activeBits.length; i++ )
			{
				// Loaded but no longer used: in activeBits and not in pendingBits. The next line
				// keeps the reverse, used but not loaded yet.
				inactiveTiles[ i ] = activeBits[ i ] & ( activeBits[ i ] ^ pendingBits[ i ] ) ;
				newActiveTiles[ i ] = pendingBits[ i ] & ( activeBits[ i ] ^ pendingBits[ i ] );
			}
			
			// Updated before the loads below; if reading fails midway, the catch clears them so the
			// next map loads every animation it uses.
			activeBits = pendingBits;
			
			// read file table of contents
			int[] offset = new int[tileCount + 1];
			for ( int i = 0; i < offset.length; i++ )
				offset[ i ] = input.readInt();
							
			for ( int i = 0; i < tileCount; i++ )
			{
				if ( ( inactiveTiles[ i / 64 ] & 1L << i % 64 ) != 0 )
				{
					tileAnimations[ i ].release();
				}				
			}
			
			//now, load tile animations that will be shown on screen
			int current = 0;			
			for ( int i = 0; i < tileCount; i++ )
			{				
				if ( ( newActiveTiles[ i / 64 ] & ( 1L << ( i % 64 ) )  ) != 0 )
				{
					// The stream only moves forward, so it skips from the end of the last atom
					// read to the next offset; atoms are visited in rising order.
					input.skip( offset[ i ] - current );
					tileAnimations[ i ] = SpriteSheet.read( input );
					current = offset[ i + 1 ];
				}
			}
			if ( bufferImage == null )
			{
                // One spare tile beyond the screen on each axis, or two when the size does not
                // divide evenly. Example: tileWidth 16 gives 416; tileWidth 24 gives 432.
                int x = 400 % tileWidth == 0 ? tileWidth + 400 : (400 / tileWidth + 2) * tileWidth;
                int y = 240 % tileHeight == 0 ? tileHeight * 2 + 240 : (240 / tileHeight + 2) * tileHeight;
				
				// The buffer is rebuilt only when both dimensions differ from the current grid.
				if ( x != tilePixelGridW && y != tilePixelGridH  )
				{
					tilePixelGridW = x;
					tilePixelGridH = y;
					
					bufferImage = b.a.a.Image.createImage(tilePixelGridW, tilePixelGridH);
					bufferGraphics = new Renderer( bufferImage.getGraphics() );

					// Clears the new buffer to colour 0.
					bufferGraphics.getGraphics().setColor( 0 );
					bufferGraphics.getGraphics().fillRect( 0, 0, tilePixelGridW, tilePixelGridH );
				}
			}
		} catch (IOException ex) {
			activeBits = null;
			throw ex;
		} finally {
			try { if (input != null) input.close();
                } catch (IOException ex) { ex.printStackTrace();
            }
		}

		// Levels 2 to 46 use the banner background and 47 to 61 the subway background; other
		// levels have none.
		if (GameLoop.gameState.levelId >= 2 && GameLoop.gameState.levelId <= 46) {
            bannerBackground = new BannerBackground(this, GameLoop.gameState.levelId);
			return;
		}

		if (GameLoop.gameState.levelId >= 47 && GameLoop.gameState.levelId <= 61) {
            subwayBackground = new SubwayBackground(this);
		}
		
	}
	
	public final boolean isBlocked( int x, int y )
	{
		// No check for negative coordinates or columns past the width: such points map to another
		// row's cell, and only indexes outside the whole map count as blocked.
		int tileX = x / tileWidth;
		int tileY = y / tileHeight;
		int index = tileY * mapWidth + tileX;
		
		// Only flag value 1 blocks movement.
		return index<0||index >= layer0Data.length || flagData[index] == 1;
	}
	
	//this function sets the tile specified by the layerNum and the index
		//paras details as follows:
		//layerNum: indicates the data we want to set, 0 for layer0, 1 for layer1
			//and 2 for the collision flags
		//x: the column index of the tile we want to set on this layer
		//y: the row index of the tile we want to set on this layer
		//newTile: the new tile hexadecimal code we use to set
		//return: short, the index of the cell in the map data
		public final short setTileAt(byte layerNum, int x, int y, byte newTile)
		{
			// No bounds check here. Layers ignore out-of-range indexes, but the flag array throws
			// on one.
			int index = y * mapWidth + x;
			switch(layerNum)
			{	    		
				case 0: 
					layer0.setCell(index, newTile);					
					break;
				case 1: 
					layer1.setCell( index, newTile);
					break;
				case 2: flagData[index] = newTile;	//set map collision data; the flag data can be any customized byte values
					break;
			
			}
			
			return (short)index;
		}
	
	public final int getPixelWidth() {
		return pixelWidth;
	}

	public final int getPixelHeight() {
		return pixelHeight;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}
}
