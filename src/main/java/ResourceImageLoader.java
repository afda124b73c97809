import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Handles loading and caching of image resources from JAR files.
 */
public final class ResourceImageLoader {
    
    // Resource loading streams
    private InputStream resourceStream;
    private InputStream paletteStream;
    
    // Image data handling
    private int dataLength;
    /**
     * A single working buffer is shared by every load, so each load overwrites the previous one's
     * data. Indices 0..15 are reserved for pngHeader, and the file payload starts at index 16.
     */
    private byte[] buffer;
    private int readPos;
    /**
     * Cleared at the start of each load; an early return leaves it false.
     */
    public boolean loaded;
    
    // PNG header for reconstruction
    private static byte[] pngHeader = {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 
        0x49, 0x48, 0x44, 0x52
    };
    
    // Resource cache configuration
    public static final int FIRST_SLOT = 0;
    /**
     * cache and cacheKeys are indexed together: cacheKeys[i] names the bytes held in cache[i].
     */
    public byte[][] cache;
    public String[] cacheKeys;
    public int cacheSize;
    
    public boolean isLoaded() {
        return loaded;
    }
    
    /**
     * Reads a 32-bit integer from the buffer.
     * @return The integer value read from the buffer
     */
    private int readInt() {
        // Little-endian. Adding 256 and masking with 0xFF turns each signed byte into 0..255. For
        // example, bytes 0xE8 0x03 0x00 0x00 give 1000. Each call advances readPos by 4.
        int value = (((buffer[readPos++] + 256) & 0xFF) 
                + (((buffer[readPos++] + 256) & 0xFF) << 8)
                + (((buffer[readPos++] + 256) & 0xFF) << 16) 
                + (((buffer[readPos++] + 256) & 0xFF) << 24));
        return value;
    }
    
    /**
     * Resets all resources and clears references.
     */
    public void reset() {
        readPos = 0;
        buffer = null;
        dataLength = 0;
        resourceStream = null;
        paletteStream = null;
        cache = null;
        cacheKeys = null;
    }
    
    /**
     * Loads an image from a resource JAR file.
     * @param imagePath Path to the image in the JAR
     * @return The loaded image
     */
    public Image loadImage(String imagePath) {
        loaded = false;
        
        // Strip extension if present
        int dotIndex = imagePath.indexOf(".");
        // Everything from the first dot is dropped and ".rsp" is appended, so "/img/hero.png"
        // becomes "/img/hero.rsp". A dot in a directory name also cuts the path there.
        if (dotIndex > -1) {
            imagePath = imagePath.substring(0, dotIndex);
        }

        try {
            // Load the resource as RSP format
            resourceStream = null;
            resourceStream = getClass().getResourceAsStream(imagePath + '.' + "rsp");
            if (resourceStream == null) {
                return null;
            }

            // Read header to get dataLength
            buffer = new byte[8];
            // The header is 8 bytes: a four-byte little-endian tag that must equal the constant
            // below, then the payload length.
            resourceStream.read(buffer, 0, 8);
            readPos = 0;
            if (readInt() == 808594993) {
                // The extra 16 bytes leave room for pngHeader. For example, a payload of 1000
                // gives dataLength 1016, and the payload lands at 16..1015.
                dataLength = 16 + readInt();
            } else {
                resourceStream.close();
                return null;
            }

            // Read the rest of the data
            buffer = null;
            buffer = new byte[dataLength];
            // Reading starts at offset 16 so the reserved prefix stays free for the header.
            new DataInputStream(resourceStream).readFully(buffer, 16, dataLength - 16);
            readPos = 0;
            resourceStream.close();
        } catch (IOException e) {
            // Handle exception silently
        }

        // Decrypt buffer (subtract + NOT)
        for (int i = 16; i < dataLength; i += 8) {
            // Only every eighth byte from index 16 is transformed (16, 24, 32, ...); all other
            // bytes are used as read. The compound subtraction wraps modulo 256.
            buffer[i] -= 0xAA;
            buffer[i] = (byte) (~buffer[i]);
        }

        // Add PNG signature to buffer
        int i;
        // The header is written after the transform loop. That loop starts at 16, so these 16
        // bytes are never transformed.
        for (i = 0; i < 16; i++) {
            buffer[i] = pngHeader[i];
        }

        byte[] decryptBuffer = null;
        // Image.createImage throws IllegalArgumentException if the bytes do not decode, and in
        // that case loaded stays false.
        Image image = Image.createImage(buffer, 0, dataLength);
        loaded = true;
        return image;
    }

    /**
     * Loads an image with recolored palette.
     * @param imageName Path to the image
     * @param paletteName Palette to apply
     * @return The image with applied palette
     */
    public Image loadRecoloredImage(String imageName, String paletteName) {
        // paletteName must not be null. An empty name loads the image without recoloring.
        return loadImageWithPalette(imageName, paletteName);
    }

    /**
     * Loads and processes an image using a specific palette.
     * @param imageName Path to the image
     * @param paletteName Palette to apply
     * @return The processed image
     */
    private Image loadImageWithPalette(String imageName, String paletteName) {
        loaded = false;
        Image image;
        
        // Strip extension if present
        int dotIndex = imageName.indexOf(".");
        if (dotIndex > -1) {
            imageName = imageName.substring(0, dotIndex);
        }

        image = null;

        // Check if already in cache
        int cacheIndex = findCacheSlot(imageName);
        int nextAvailableSlot = findFreeSlot();

        if (-1 < cacheIndex && cacheIndex < 0) {
            // If palette provided, apply it to cached image
            if (paletteName.length() > 0) {
                int cacheLen = cache[cacheIndex].length;
                buffer = null;
                buffer = new byte[cacheLen];
                System.arraycopy(cache[cacheIndex], 0, buffer, 0, cacheLen);
                applyPalette(paletteName);
                image = Image.createImage(buffer, 0, buffer.length);
                buffer = null;
            } else {
                // Create image with cached buffer
                image = Image.createImage(cache[cacheIndex], 0, cache[cacheIndex].length);
            }
        } else {
            // Load from resource file
            try {
                resourceStream = null;
                // The path is built the same way as in loadImage: the extension is stripped and
                // ".rsp" appended.
                resourceStream = openResource(imageName + '.' + "rsp");
                if (resourceStream == null) {
                    return null;
                }

                // Read header to get dataLength
                buffer = new byte[8];
                resourceStream.read(buffer, 0, 8);
                readPos = 0;
                if (readInt() == 808594993) {
                    dataLength = 16 + readInt();
                } else {
                    resourceStream.close();
                    return null;
                }

                // Load data into appropriate cache slot or temporary buffer
                if (0 <= nextAvailableSlot && nextAvailableSlot < 0) {
                    // Store in new cache slot
                    cache[nextAvailableSlot] = new byte[dataLength];
                    cacheKeys[nextAvailableSlot] = new String(imageName);
                    resourceStream.read(cache[nextAvailableSlot], 16, dataLength - 16);
                    readPos = 0;

                    // Process buffer (subtract + NOT)
                    for (int k = 16; k < dataLength; k += 8) {
                        cache[nextAvailableSlot][k] -= 0xAA;
                        cache[nextAvailableSlot][k] = (byte) (~cache[nextAvailableSlot][k]);
                    }

                    // Add PNG signature
                    for (int k = 0; k < 16; k++) {
                        cache[nextAvailableSlot][k] = pngHeader[k];
                    }

                    // Apply or create image with cached buffer
                    if (paletteName.length() > 0) {
                        int cacheLen = cache[cacheIndex].length;
                        buffer = null;
                        buffer = new byte[cacheLen];
                        for (int k = 0; k < cacheLen; k++) {
                            buffer[k] = cache[cacheIndex][k];
                        }
                        applyPalette(paletteName);
                        image = Image.createImage(buffer, 0, buffer.length);
                    } else {
                        image = Image.createImage(cache[nextAvailableSlot], 0, cache[nextAvailableSlot].length);
                    }
                    buffer = null;
                } else {
                    // Use temporary buffer without caching
                    buffer = null;
                    buffer = new byte[dataLength];
                    new DataInputStream(resourceStream).readFully(buffer, 16, dataLength - 16);
                    readPos = 0;

                    // Process buffer (subtract + NOT)
                    for (int k = 16; k < dataLength; k += 8) {
                        buffer[k] -= 0xAA;
                        buffer[k] = (byte) (~buffer[k]);
                    }

                    // Add PNG signature
                    for (int k = 0; k < 16; k++) {
                        buffer[k] = pngHeader[k];
                    }

                    // Apply palette if needed
                    if (paletteName.length() > 0) {
                        // This must come after the transform loop, which would otherwise alter the
                        // patched palette at every eighth index.
                        applyPalette(paletteName);
                    }

                    image = Image.createImage(buffer, 0, buffer.length);
                }
                resourceStream.close();
                resourceStream = null;
            } catch (IOException e) {
                // Handle exception silently
            }
        }

        loaded = true;
        return image;
    }

    /**
     * Applies a color palette to the current image buffer.
     * @param paletteName Name of the palette to apply
     */
    private void applyPalette(String paletteName) {
        // Validate buffer
        if (buffer == null) {
            log("change color data = null");
            return;
        }

        // Find palette marker in buffer
        int paletteMarkerPos = 0;
        // Scans for the four-byte marker, and the first match wins.
        for (int i = 0; i < dataLength; i++) {
            if (buffer[i] == 0x50 && buffer[i + 1] == 0x4C && 
                buffer[i + 2] == 0x54 && buffer[i + 3] == 0x45) {
                paletteMarkerPos = i;
                break;
            }
        }

        // Exit if palette marker not found
        if (paletteMarkerPos == 0) {
            // 0 doubles as "not found". Index 0 always holds pngHeader[0], which differs from the
            // marker's first byte, so a real match never sits at 0.
            return;
        }

        // Calculate palette size
        int paletteSize = (((buffer[paletteMarkerPos - 4] & 0xFF) << 24) |
                        ((buffer[paletteMarkerPos - 3] & 0xFF) << 16) |
                        ((buffer[paletteMarkerPos - 2] & 0xFF) << 8) |
                        (buffer[paletteMarkerPos - 1] & 0xFF)) + 4;

        // paletteSize comes from the four bytes just before the marker, read big-endian, unlike
        // readInt.
        byte[] tempBuffer = null;

        // Check if palette is in cache
        int cacheIndex = findCacheSlot("/pal/" + paletteName + '.' + "pal");
        int nextAvailableSlot = findFreeSlot();

        if (-1 < cacheIndex && cacheIndex < 0) {
            // Apply cached palette
            int j = 0;
            while (j < paletteSize) {
                buffer[paletteMarkerPos + 4 + j] = cache[cacheIndex][j];
                j++;
            }
        } else if (0 <= nextAvailableSlot && nextAvailableSlot < 0) {
            // Load palette into new cache slot
            paletteStream = openResource("/pal/" + paletteName + '.' + "pal");
            if (paletteStream == null) {
                log("pal file not found =" + paletteName);
                return;
            }

            try {
                cache[nextAvailableSlot] = new byte[paletteSize];
                paletteStream.read(cache[nextAvailableSlot], 0, paletteSize);
                paletteStream.close();
                paletteStream = null;
            } catch (Exception e) {
                log("Resource() error:" + e);
            }

            // Apply newly cached palette
            for (int k = 0; k < paletteSize; k++) {
                buffer[paletteMarkerPos + 4 + k] = cache[nextAvailableSlot][k];
            }
        } else {
            // Load palette to temporary buffer
            paletteStream = null;
            paletteStream = openResource("/pal/" + paletteName + '.' + "pal");
            // If the palette file is missing, buffer is left as it is, and the caller still builds
            // the image with its original palette.
            if (paletteStream == null) {
                log("pal file not found =" + paletteName);
                return;
            }

            try {
                tempBuffer = new byte[paletteSize];
                new DataInputStream(paletteStream).readFully(tempBuffer, 0, paletteSize);
                paletteStream.close();
                paletteStream = null;
            } catch (IOException e) {
                log("Resource() error:" + e);
            }

            // Apply palette from temporary buffer
            for (int m = 0; m < paletteSize; m++) {
                // The palette bytes overwrite buffer starting 4 bytes past the marker, directly
                // after it, for paletteSize bytes.
                buffer[paletteMarkerPos + 4 + m] = tempBuffer[m];
            }
        }
    }

    /**
     * Opens an input stream to a resource or cached data.
     * @param resourcePath Path to the resource
     * @return Input stream to the resource
     */
    public DataInputStream openStream(String resourcePath) {
        InputStream inputStream = null;
        DataInputStream stream;
        
        int cacheIndex = findCacheSlot(resourcePath);
        int nextAvailableSlot = findFreeSlot();
        
        if (-1 < cacheIndex && cacheIndex < 0) {
            // Use existing cache
            stream = new DataInputStream(new ByteArrayInputStream(cache[cacheIndex]));
        } else if (-1 < nextAvailableSlot && nextAvailableSlot < 0) {
            // Load into new cache
            inputStream = getClass().getResourceAsStream(resourcePath);
            
            // Find animation index
            int animIndex = 0;
            while (animIndex < GameConstants.animationNames.length) {
                if (resourcePath.equals(GameConstants.animationNames[animIndex] + ".anj")) {
                    break;
                }
                animIndex++;
            }
            
            try {
                if (animIndex < GameConstants.animationNames.length) {
                    cache[nextAvailableSlot] = new byte[GameConstants.animationFileSizes[animIndex]];
                    cacheKeys[nextAvailableSlot] = resourcePath;
                    inputStream.read(cache[nextAvailableSlot]);
                } else {
                    log("search anj file len failed.");
                }
            } catch (Exception e) {
                // Handle exception silently
            }
            
            stream = new DataInputStream(new ByteArrayInputStream(cache[nextAvailableSlot]));
        } else {
            // Open stream directly
            stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        }
        
        return stream;
    }

    /**
     * Finds an existing cache slot by key.
     * @param resourceKey The key to search for
     * @return Index of the cache slot or -1 if not found
     */
    private int findCacheSlot(String resourceKey) {
        int cacheIndex = -1;
        // The cache has no slots, so no key is ever found
        for (int i = 0; i < 0; i++) {
            // A null key ends the scan, so keys are expected to fill slots from the front.
            if (cacheKeys[i] == null) {
                break;
            }
            if (cacheKeys[i].equals(resourceKey)) {
                cacheIndex = i;
                break;
            }
        }
        return cacheIndex;
    }

    /**
     * Finds an empty cache slot.
     * @return Index of the empty slot or -1 if none available
     */
    private int findFreeSlot() {
        int freeSlot = -1;
        // The cache has no slots, so no free slot is ever found
        for (int i = 0; i < 0; i++) {
            if (cacheKeys[i] == null) {
                freeSlot = i;
                break;
            }
        }
        return freeSlot;
    }

    /**
     * Calculates the total size of all cached data.
     * @return Total size in bytes
     */
    public int getTotalDataSize() {
        cacheSize = 0;
        // cache must not be null here, so this must not be called after reset. Null slots count as
        // zero.
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                cacheSize += cache[i].length;
            }
        }
        log("res use save all data size =" + cacheSize);
        return cacheSize;
    }

    /**
     * Logging utility (currently disabled)
     */
    public static void log(String message) {
        // Logging disabled
    }

    /**
     * Opens a resource input stream.
     * @param resourcePath Path to the resource
     * @return Input stream to the resource
     */
    private InputStream openResource(String resourcePath) {
        return getClass().getResourceAsStream(resourcePath);
    }
}
