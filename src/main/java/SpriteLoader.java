/*
 * Turns an .rsp resource into an Image. The loaders first read an 8-byte header: a fixed magic
 * int, then a little-endian payload length. They read the payload into a buffer after 16 reserved
 * bytes, undo a byte transform on every eighth byte, write pngHeader into the reserved bytes and
 * pass the whole buffer to Image.createImage. loadImageWithPalette can also overwrite the palette
 * chunk with the bytes of a .pal file before decoding. buffer, dataLength and the streams are
 * instance fields shared by these steps, so two loads on one loader must not overlap.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {	
	private InputStream dataStream;
	private InputStream paletteStream;
        
	private int dataLength;
	private byte [] buffer;
	private int bufferPos;
	
        public boolean loaded;
        
        /**
         * These 16 bytes fill indexes 0 to 15 of each decoded buffer, the slots left free when the
         * payload is read in at index 16.
         */
        private static byte [] pngHeader = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R' };

        public static final int DEFAULT_TYPE = 0;
	
        public boolean isLoaded(){
            return this.loaded;
        }
        
	/**
	 * Reads four bytes at bufferPos, low byte first, and advances bufferPos by 4. For example,
	 * bytes 0x10 0x00 0x00 0x00 give 16.
	 */
	private int readInt() {
            return ( ( (int)buffer[bufferPos++] + 256) & 0xff) + ( ( ( (int)buffer[bufferPos++] + 256) & 0xff) << 8) + ( ( ( (int)buffer[bufferPos++] + 256) & 0xff) << 16) + ( ( ( (int)buffer[bufferPos++] + 256) & 0xff) << 24);
	}
        public byte[][] frames;
        public String[] names;
        public int count;
	/**
	 * Leaves loaded and count as they were.
	 */
	public void reset() {
		bufferPos = 0;
		buffer = null;
		dataLength = 0;
		dataStream = null;
		paletteStream = null;
		frames = null;
		names = null;				
	}
	
	/**
	 * Everything from the first dot on is dropped and ".rsp" is appended, so "hero.png" opens
	 * "hero.rsp". Returns null if the resource is missing or the magic int does not match. loaded
	 * turns true only after createImage returns.
	 */
	public Image loadImage(String name) {
            loaded=false;
            int index = name.indexOf( "." );
            if (index>-1){
                name = name.substring(0, index);
            }
            try {
                    dataStream = null;
                    dataStream = getClass().getResourceAsStream( name+ ".rsp" );
                    if( dataStream == null ) return null;
                    // read header
                    buffer = new byte[8];
                    dataStream.read( buffer, 0, 8);
                    bufferPos = 0;
                    if ( readInt() != 808594993) {
                        dataStream.close();
                        return null;
                    }
                    // The stored length counts only the payload, so 16 is added for the reserved
                    // header. A stored 1000 gives a dataLength of 1016, and readFully fills
                    // indexes 16 to 1015.
                    dataLength = 16 + readInt();
                    // read data
                    buffer = null;
                    buffer = new byte[dataLength];
                    new DataInputStream( dataStream ).readFully( buffer, 16, dataLength-16 );
                    bufferPos=0;
                    dataStream.close();
            } catch ( IOException e) {
            }			
            // Each byte at 16, 24, 32 and so on becomes the complement of itself minus 0xAA, cut
            // to a byte. A stored 0xAA becomes 0xFF.
            for ( int i=16; i < dataLength; i+=8 ) {
                buffer[i] = (byte)~( buffer[i] - 0xAA );
            }			
            // This runs after the transform, which starts at 16, so the header bytes are never
            // altered.
            for ( int i=0; i<16; i++) {
                buffer[i] = pngHeader[i];																					  
            }
         
            Image img = null;
            img = Image.createImage( buffer, 0, dataLength );
            loaded=true;
            return img;
	}
	/**
	 * Extract palette from PAL file and apply it to our image.
	 * @param paletteName
	 */
        private void applyPalette(String paletteName){
		// Takes the first "PLTE" tag found. A posPal of 0 also means not found, which is sound
		// because index 0 holds the header's first byte. The big-endian length before the tag has
		// 4 added, so a 48-byte palette gives a chunkLen of 52.
		int posPal = 0;
		
		//try searching for PLTE
		for ( int i=0; i < dataLength; i++ ) {
			if (  buffer[i] == 'P' && buffer[i+1] == 'L' && buffer[i+2] == 'T' && buffer[i+3] == 'E' ) {
				posPal = i;
				break;
			}
		}
		// verify that we found it
		if (posPal == 0) return;   
		
		// chunk length read from the 4 bytes before the PLTE tag
		int chunkLen =  ( ( ( (int)buffer[posPal-4] & 0xff ) << 24 ) | ( ( (int)buffer[posPal-3] & 0xff ) << 16) | ( ( (int)buffer[posPal-2] & 0xff ) << 8) | ( (int)buffer[posPal-1] & 0xff ) ) + 4;
		byte [] palBuffer = null;
		try {
			// The palette path is absolute under /pal/ and uses the base name passed in, so "hero"
			// reads "/pal/hero.pal".
			paletteStream =  openResource( "/pal/"+ paletteName + ".pal" );
			if( paletteStream == null ) return;
			// write palette with new data
			palBuffer = new byte[chunkLen];
			new DataInputStream( paletteStream ).readFully( palBuffer, 0, chunkLen );
			paletteStream.close();
		} catch ( IOException e) { 
		}	
		// The copy starts just after the tag, so the .pal bytes replace the chunk data and the
		// four bytes after it, which in PNG hold the chunk CRC.
		for ( int i = 0; i < chunkLen; ++i){
			buffer[posPal + 4 + i] = palBuffer[i];
		}
	}
	
        public DataInputStream openDataStream(String fileName) {
            DataInputStream dis = null;
            dis = new DataInputStream(this.getClass().getResourceAsStream(fileName));
            return dis;
        }
	/**
	 * Decodes the same way as loadImage but never touches loaded. A type below 0 skips the palette
	 * step, while DEFAULT_TYPE 0 applies it.
	 */
	public  Image loadImageWithPalette(String name, int type) {
		
		int index = name.indexOf(".");
		if (index > -1) name = name.substring(0, index);
		
		try {
			dataStream = openResource( name+ ".rsp" );
			
			if( dataStream == null ) return null;
			// read header
			buffer = new byte[8];
			dataStream.read( buffer, 0, 8);
			bufferPos = 0;
			if ( readInt() != 808594993 ) {
				dataStream.close();
				return null;
			}
			dataLength = 16 + readInt();

			// read data
			buffer = null;
			buffer = new byte[dataLength];
			new DataInputStream( dataStream ).readFully( buffer, 16, dataLength-16 );
			bufferPos=0;
			dataStream.close();
			
		} catch ( IOException e) { 
		}	

		for ( int i=16; i < dataLength; i+=8 ) {
			buffer[i] = (byte)~( buffer[i] - 0xAA );
		}
		
		for ( int i=0; i<16; i++) {
			buffer[i] = pngHeader[i];																					  
		}

		if ( type >= 0 ) 
                    applyPalette( name );
                Image img = null;
		System.gc();
		
		// Get the image
                img = Image.createImage( buffer, 0, dataLength );
		return img;
	}
	/**
	 * Class.getResourceAsStream resolves the name against this class, and a leading "/" makes it
	 * absolute.
	 */
	private InputStream openResource( String name ) {
            return  getClass().getResourceAsStream(name);
        }
}
