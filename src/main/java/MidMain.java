/*
 * Entry point for the game. The constructor builds the one GameCanvas, makes it the current
 * Display screen and stores this MIDlet in the static instance. startApp and pauseApp do nothing.
 * destroyApp takes down the battle and the canvas, then reports to the platform that the MIDlet
 * has finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidMain extends MIDlet {
    private GameCanvas canvas;
    
    static MidMain instance;

	public MidMain() {
		instance = this;
                this.canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent( canvas );
	}

	protected void startApp() {
	}

	/**
	 * notifyDestroyed runs on every path, so the MIDlet ends even when unconditional is false. The
	 * battle is disposed and the canvas released only when unconditional is true.
	 */
	protected void destroyApp( boolean unconditional ) {
            try {
		if( unconditional ) {
                    if (  canvas.battle!=null ){
                        canvas.battle.dispose();
                    }
                    canvas.battle = null;
                    if( canvas != null )
                        canvas.release();
                    canvas = null;
                    instance = null;
		}
            }
            catch ( Exception ex){
                if( canvas != null ) {
                    if(  canvas.battle!=null ){
                        canvas.battle = null;
                    }
                    canvas=null;
                }
                instance = null;
            }
            if( canvas != null ){
                if(  canvas.battle!=null ){
                    canvas.battle = null;
                }
                canvas=null;
            }
            instance = null;
            notifyDestroyed();
	}

	protected void pauseApp() {
	}
}
