import javax.microedition.lcdui.Graphics;

/**
 * Handles animation sequences and rendering for game characters and objects.
 * This class manages sprite frame sequences, collision detection, and visual effects.
 */
public class AnimatedSprite {
    // Reference to the sequence renderer
    Sequencer renderer;
    
    // Sprite rendering properties
    private int spriteId;            // ID of the sprite
    private int frameSetIndex;       // Index of the frame set
    private int[] bounds;            // Bounding box for collision detection
    public int offsetX;              // X-axis offset for rendering
    public int offsetY;              // Y-axis offset for rendering
    public byte state;               // Current state (0=active, 1=finished)
    public byte direction;           // Sprite direction
    public byte layer;               // Rendering layer
    public short frameTick;          // Current frame tick/counter
    public int frameCount;           // Total number of frames
    public short currentFrame;       // Current frame index
    public int animId = 2;           // Animation ID
    public short anchor;             // Identifier used to look up the sprite
    public boolean loop = false;     // Whether animation loops

    public static final byte MODE_ALTERNATE = 2;// 00000010
    
    // Animation state constants
    public static final byte STATE_ACTIVE = 0;
    public static final byte STATE_FINISHED = 1;
    
    // Shake effect variables
    boolean shaking = false;         // Whether sprite is shaking
    boolean flipX;                   // Whether to shake horizontally
    boolean flipY;                   // Whether to shake vertically
    int shakeTick = 0;               // Current shake tick
    int shakeDuration = 0;           // Shake duration
    int shakeAmplitude = 0;          // Shake amplitude
    short shakeOffsetX = 0;          // X offset for shake effect
    short shakeOffsetY = 0;          // Y offset for shake effect
    
    /**
     * Initialize a new animated sprite with the specified sprite identifier.
     * 
     * @param anchor The identifier used to look up this sprite
     */
    public AnimatedSprite(short anchor) {
        // renderer stays unset until attach; setAnimation, paint, nextFrame and getCollisionBox
        // all need attach first.
        this.anchor = anchor;
        frameTick = 0;
        currentFrame = 0;
        state = STATE_ACTIVE;
        direction = 0;
        layer = 0;
        bounds = new int[4];
    }
    
    /**
     * Release resources used by this sprite
     */
    public void release() {
        renderer = null;
        bounds = null;
    }
    
    /**
     * Attach this sprite to a sequence renderer
     * 
     * @param renderer The sequence renderer to use
     */
    public void attach(Sequencer renderer) {
        this.renderer = renderer;
        // Order matters: the sprite index is needed to find the frame set, and the frame set to
        // get the count. The animId current at attach time is used, which is 2 unless changed.
        spriteId = renderer.findSprite(anchor);
        frameSetIndex = renderer.findFrameSet(spriteId, animId);
        frameCount = renderer.frameCountOf(spriteId, frameSetIndex);
    }
    
    /**
     * Set the animation sequence to play
     * 
     * @param animId The animation ID to play
     * @param loop Whether the animation should loop
     */
    public void setAnimation(int animId, boolean loop) {
        this.animId = animId;
        this.loop = loop;
        // Replaying the same animId still restarts it from frame 0 and clears the finished state.
        state = STATE_ACTIVE;
        frameTick = 0;
        currentFrame = 0;
        frameSetIndex = renderer.findFrameSet(spriteId, this.animId);
        frameCount = renderer.frameCountOf(spriteId, frameSetIndex);
    }
    
    /**
     * Get the collision box for a specific frame
     * 
     * @param boxId The collision box ID to get
     * @return Array of collision box coordinates [x, y, width, height]
     */
    public int[] getCollisionBox(int boxId) {
        // Find the collision box in the current frame
        int collisionIndex = renderer.findCollisionBox(spriteId, frameSetIndex, currentFrame, boxId);
        if (collisionIndex == -1) {
            return null;
        }
        
        // Get collision box dimensions and position
        bounds[0] = offsetX + renderer.getBoxX(spriteId, frameSetIndex, currentFrame, collisionIndex);
        bounds[1] = offsetY + renderer.getBoxY(spriteId, frameSetIndex, currentFrame, collisionIndex);
        bounds[2] = renderer.getBoxWidth(spriteId, frameSetIndex, currentFrame, collisionIndex);
        bounds[3] = renderer.getBoxHeight(spriteId, frameSetIndex, currentFrame, collisionIndex);
        
        // Adjust center position if width and height are specified
        if (bounds[2] != 0 || bounds[3] != 0) {
            // A non-zero size means the stored point is the box centre, and subtracting half the
            // size gives the top-left. For example, x 100, y 50, width 20, height 10 gives 90, 45.
            bounds[0] -= bounds[2] >> 1;
            bounds[1] -= bounds[3] >> 1;
        }
        
        return bounds;
    }
    
    /**
     * Render the current frame at the specified position
     * 
     * @param g Graphics context for rendering
     * @param x X-coordinate for rendering
     * @param y Y-coordinate for rendering
     */
    public void paint(Graphics g, int x, int y) {
        // Finished sprites are still drawn, at frame 0; only a negative state hides the sprite.
        if (state < STATE_ACTIVE) {
            return;
        }
        
        // Render the current frame
        renderer.drawFrame(g, offsetX + x + shakeOffsetX, offsetY + y + shakeOffsetY, 
                spriteId, frameSetIndex, currentFrame);
    }
    
    /**
     * Advance to the next frame in the animation sequence
     * Handles animation looping and state changes
     */
    public void nextFrame() {
        // Don't update if not active
        if (state < STATE_ACTIVE || state == STATE_FINISHED) {
            // The shake only advances here, so it freezes while the sprite is finished.
            return;
        }
        
        // Update shake effect if active
        updateShake();
        
        // Advance frame
        frameTick++;
        
        // Check if animation has completed: the last frame is drawn for one step, and the step
        // after it ends the pass
        if (currentFrame >= frameCount - 1) {
            if (loop) {
                // Reset to beginning for looping animations
                frameTick = 0;
                currentFrame = 0;
            } else {
                // Mark as finished for non-looping animations
                state = STATE_FINISHED;
                frameTick = 0;
                currentFrame = 0;
            }
        } else {
            currentFrame = renderer.getFrameIndex(spriteId, frameSetIndex, frameTick);
        }
    }
    
    /**
     * Start a shake effect on the sprite
     * 
     * @param flipX Whether to shake horizontally
     * @param flipY Whether to shake vertically
     * @param amplitude The shake amplitude/strength
     * @param duration The shake duration
     */
    public void startShake(boolean flipX, boolean flipY, int amplitude, int duration) {
        this.flipX = flipX;
        this.flipY = flipY;
        this.shakeAmplitude = amplitude;
        shakeTick = 0;
        this.shakeDuration = duration;
        this.shaking = true;
    }
    
    /**
     * Reset the shake effect
     */
    private void resetShake() {
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        // -1 together with shaking false; startShake puts it back to 0.
        shakeTick = -1;
        shaking = false;
    }
    
    /**
     * Update the shake effect state
     */
    private void updateShake() {
        // Process shake if active
        if (shaking && shakeTick <= shakeDuration) {
            // Advance shake effect
            shakeTick++;
            
            // With shakeDuration d, offsets are applied on ticks 1..d+1, and the following call
            // resets them.
            int shakeX = 0;
            int shakeY = 0;
            
            // Calculate shake offsets based on amplitude and current tick
            if (flipX) {
                // The amplitude drops by 1 every 3 ticks and turns negative after 3*amplitude
                // ticks. For example, amplitude 2 at tick 9 gives -1.
                shakeX = shakeAmplitude - shakeTick / 3;
            }
            if (flipY) {
                shakeY = shakeAmplitude - shakeTick / 3;
            }
            
            // Alternate direction of shake
            if ((shakeTick & 1) == 1) {
                // Odd ticks negate X and even ticks negate Y, so with both axes on, the offsets
                // point opposite ways. Amplitude 6 gives (-6, 6) at tick 1 and (6, -6) at tick 2.
                shakeX *= -1;
            } else {
                shakeY *= -1;
            }
            
            // Apply shake offsets
            shakeOffsetX = (short)shakeX;
            shakeOffsetY = (short)shakeY;
        } else {
            // Reset shake effect
            resetShake();
        }
    }
} // End of AnimatedSprite class
