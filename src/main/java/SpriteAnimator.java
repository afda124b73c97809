import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence from an AnimationPack: kind picks the sprite, animation the sequence, and
 * frame is looked up from elapsed steps. An optional ping-pong shake moves the drawn position.
 */
public class SpriteAnimator {
    AnimationPack scene;

            private int spriteId;
            private int animHandle;
            private int[] frameBox;
            public int offsetX;
            public int offsetY;

            /**
            * 0 is play, 1 is finished, negative is stopped
            */
            public byte state;

            public byte flags;
            public byte priority;
            public short elapsed;
            public int frameTotal;
            public short frame;
            public int animation = 2;
            public short kind;

            public boolean loop = false;
            boolean active = false;
            boolean pingPongX;
            boolean pingPongY;
            int stepCount = 0;
            int maxSteps = 0;
            int amplitude = 0;
            short shakeX = 0;
            
            short shakeY = 0;		
        public static final byte MODE_PING = 0x02;
            public static final byte MODE_LOOP = 0x00;
            public static final byte MODE_ONCE = 0x01;
            public SpriteAnimator( short kind )	{
                    this.kind = kind;
                    elapsed  = 0;
                    frame  = 0;
                    state    = 0;
                    flags    = 0x00;
                    priority = 0;
                    frameBox = new int[4];
            }

            public void release() {
                    scene = null;
                    frameBox = null;				
            }

            /**
             * Must run before setAnimation, computeHitBox, draw or advance, since they all read
             * scene. Looks up the current animation, 2 unless changed before.
             */
            public void bind( AnimationPack scene ) {
                    this.scene = scene;
                    spriteId =  this.scene.findSpriteIndex( kind );
                    animHandle = this.scene.findPartIndex( spriteId, animation );
                    frameTotal = this.scene.getSequenceLength(spriteId, animHandle); 
            }

            /**
             * Restarts at frame 0 and clears a finished state; the sprite found in bind is kept.
             */
            public void setAnimation( int id, boolean loop ) {
                    animation  = id;
                    this.loop = loop;
                    state   = 0;
                    elapsed = 0;
                    frame  = 0;
                    animHandle = this.scene.findPartIndex( spriteId, animation );
                    frameTotal = this.scene.getSequenceLength(spriteId, animHandle); 
            }			

	// box of the given slot in the current frame, centered when it has a size
	public int[] computeHitBox( int slotIndex ) {
		int sprIndex = scene.findSlotIndex(spriteId, animHandle, frame, slotIndex);
				if( sprIndex == -1 ) return null;
				// The same array is returned on every call, so a kept result changes with the next
				// call.
				int [] box = this.frameBox;
				
				
				
				box[0] = offsetX + scene.getOffsetX(spriteId, animHandle, frame, sprIndex);
				box[1] = offsetY + scene.getOffsetY(spriteId, animHandle, frame, sprIndex);
				box[2] = scene.getBaseX(spriteId, animHandle, frame, sprIndex);
				box[3] = scene.getBaseY(spriteId, animHandle, frame, sprIndex);
				// A box with both sizes 0 keeps its position; otherwise it is centred, e.g. width
				// 40 at x 100 becomes x 80.
				if ( (box[2]== 0 && box[3] == 0) == false ) {
					box[0] -= (box[2] >> 1);
					box[1] -= (box[3] >> 1);                                	                                 
				}
				return box;
	}
			
            /**
    		* Draw the current frame
    		* 
    		* @param screen
    		* @param x
    		* @param y
    		*/
            public void draw( Graphics screen, int x, int y )	{
                    // Only a negative state hides the sprite; a finished one still draws frame 0.
                    if( state < 0 ) return;
                    this.scene.drawFrame( screen, this.offsetX + x + shakeX, this.offsetY + y + shakeY, this.spriteId, animHandle, frame );
            }

            /**
    		* Advance the animation one step
    		*/
            public void advance() {
                    // A finished or stopped animation neither advances nor updates its shake.
                    if( state < 0 || state == 1 ) return;
                    stepPingPong();
                    elapsed++;
                    // The last index is drawn for one step, and the step after it ends the pass;
                    // with frameTotal 5, frame 4 is drawn once before frame 0 comes back.
                    if( frame >= frameTotal - 1 ) {
                            if( loop )	{
                                    elapsed  = 0;
                                    frame  = 0;
                            } else	{
                                    // A one-shot stays finished at frame 0 until setAnimation is
                                    // called again.
                                    state    = 1;
                                    elapsed  = 0;
                                    frame  = 0;
                            }
                    } else {
                            frame  = scene.findFrameAt(spriteId, animHandle, elapsed);
                    }
            }

            /**
             * The third argument is used as the shake amplitude and the fourth as the last step.
             */
            public void shake( boolean jaggedX, boolean jaggedY, int delayInFrames, int roundTripTimeInFrames ) {
                    this.pingPongX = jaggedX;
                    this.pingPongY = jaggedY;
                    this.amplitude = delayInFrames;
                    stepCount = 0;
                    this.maxSteps  = roundTripTimeInFrames;
                    this.active = true;
            }

            private void resetPingPong() {
                    shakeX = 0;
                    shakeY = 0;
                    stepCount = -1;
                    this.active = false;				
            }

            private void stepPingPong() {
                    // Once stepCount passes maxSteps the shake is zeroed and switched off;
                    // inactive animators are zeroed on every step.
                    if(!this.active || stepCount > maxSteps )	{
                            resetPingPong();
                            return;
                    }
                    stepCount++;
                    int x = 0;
                    int y = 0;
                    if( pingPongX ) 
                       x = amplitude - stepCount / 3;
                    if( pingPongY ) 
                        y = amplitude - stepCount / 3;
                    // Odd steps negate x and even steps negate y; with (true, true, 2, 2) the
                    // offsets are (-2,2), (2,-2), (-1,1), then 0.
                    if( ( stepCount & 0x1 ) == 1 ) // stepCount % 2
                        x *= -1;
                    else
                        y *= -1;
                    shakeX = (short)x;
                    shakeY = (short)y;			
            }
public static void logMessage(String message) {
}
}
