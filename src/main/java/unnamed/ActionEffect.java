/*
 * Runs one animated sprite effect from an ActionFile. The constructor picks a motion, its first
 * frame and a start position. Each update() moves the position by the speed and steps to the next
 * frame. render() draws the current frame until the effect is finished. Callers are expected to
 * call update() and render() once per tick, while the finished flag ends drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ActionEffect
{

    /**
     * The x position is shifted left by half of stage.baseX. The frame limit is the motion's
     * length, so an effect with motion size 4 turns finished on the fifth update, when loopCounter
     * reaches 5.
     */
    public ActionEffect(ActionFile stage,int i,int x,int j,int k,int l)
    {
    	actId = i;
        this.stage = stage;
        System.out.println(" actid" + i);
        motion = this.stage.frames[i];
        loopCounter = 0;
        frameLimit = this.stage.frames[i].size;
        setAction(i);
        posX = x - this.stage.baseX / 2;
        posY = j;
        speedX = k;
        speedY = l;
    }

    public ActionEffect(ActionFile stage,int i,int x,int y,int stepX,int stepY,boolean flag)
    {
        this(stage,i,x,y,stepX,stepY);
        mirrored = flag;
    }

    public ActionEffect(ActionFile stage,int i,int x,int y,int stepX,int stepY,boolean flag,boolean flag1)
    {
        // Passing true for flag1 marks the effect finished from the start, so render() never draws
        // it.
        this(stage,i,x,y,stepX,stepY,flag);
        finished = flag1;
    }

    public void update()
    {
        if(frameLimit > 0)
        {
            loopCounter++;
            if(loopCounter > frameLimit)
                finished = true;
        }
        // Speeds are subtracted, so positive speedX and speedY move the effect left and up.
        posX -= speedX;
        posY -= speedY;
        advance();
    }

    public void advance()
    {
        // Past the last frame, the index is pulled back without refreshing, so the last frame
        // stays shown. For size 3, frames 0 to 2 are loaded, then the index settles between 2 and
        // 3.
        if(frameIndex >= motion.size)
            frameIndex = motion.size - 1;
        else
            refreshFrame();
        frameIndex++;
    }

    public void setAction(int i)
    {
        frameIndex = 0;
        actionId = i;
        refreshFrame();
    }

    public void refreshFrame()
    {
        motionIndex = actionId;
        motion = stage.frames[motionIndex];
        // The motion's action index table maps the frame position to an entry in stage.actions.
        frame = stage.actions[motion.actionIndices[frameIndex]];
        savedFrame = frameIndex;
    }

    public boolean isFrameFlagged()
    {
        // Reads the flag of the frame last loaded by refreshFrame, not the advanced frameIndex.
        if(motion.flipY[savedFrame])
            return true;
        return false;
    }

    public void render(Graphics g)
    {
        if(finished)	return;
        stage.drawAction(g,frame,posX,posY,mirrored);
    }
    

    public ActionFile stage;
    public Motion motion;
    public FrameBuffer frame;
    public int motionIndex;
    public int frameIndex;
    public int savedFrame;
    public int actionId;
    public int actId;
    public int frameLimit;
    public int loopCounter;
    public int posX;
    public int posY;
    public int speedX;
    public int speedY;
    public boolean mirrored;
    public boolean finished;
}
