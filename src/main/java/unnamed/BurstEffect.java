/*
 * Plays a reward burst of 15 small icons plus a floating banner and number. The icons first spread
 * out briefly from the spawn point. They then fly toward a fixed target box and vanish on arrival.
 * The owner calls update() and render() each tick and can drop the effect once isComplete()
 * reports every icon gone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BurstEffect {

	public Image frameImage;
	public final int phaseScatter = 1;
	public final int phaseHold = 2;
	public final int phaseFly    = 3;;

	// x range, y range the particles fly towards, then the box in which they vanish
	public int[] exitBounds = {
		110,
		120,
		295,
		300,
		100,
		130,
		290,
		310
	};
	int tickCount;
	int originX = 0;
	int originY = 0;
	int drawX = 0;
	int offsetY = 0;
	int spare = 0;
	boolean[] alive;
	public int[] xs;
	public int[] ys;
	int aliveCount = 0;
	int phaseTicks = 0;
	int phase = 0;
	int speedStep = 0;
	int spin = 0;
	Image icon;
	public int randomOffset = 0;
	public static Image bannerImage;
	int[] jitter;
	int[] variant;
	/**
	 * Per-icon offsets, applied after subtracting 20, so icon 0 starts at x+10, y+0 before jitter.
	 */
	int[] templateX = {30, 34, 38, 42, 48, 50, 48, 40, 32, 27, 18, 17, 19, 22, 28};
	int[] templateY = {20, 22, 26, 30, 36, 41, 52, 55, 51, 49, 43, 36, 27, 22, 30};
	
	static {
		// The banner image is static and is loaded once for every instance.
		bannerImage = ImageUtil.loadImage("/pic/huang1.png");
	}

	public BurstEffect(int x, int y) {
		tickCount = 1;
		frameImage = GameCanvas.goldIcon;
		icon = GameCanvas.instance.huangImage;
		spin = 0;
		drawX = originX = x;
		offsetY = originY = y;
		// The shown number is 30 plus a random value from the range -20 to 20. It is also stored
		// in GameCanvas.currentMode.
		randomOffset = 30 + ImageUtil.randomInRange(-20, 20);
		GameCanvas.currentMode = randomOffset;

		variant = new int[15];
		alive = new boolean[15];
		xs = new int[15];
		ys = new int[15];

		jitter = new int[15];
		phase = phaseScatter;

		for (int i = 0; i < 15; i++) {
			variant[i] = ImageUtil.randomInRange(0, 2);
			alive[i] = true;
			xs[i] = x + templateX[i] - 20 + ImageUtil.randomInRange(
				-3,
				 3);
			ys[i] = y + templateY[i] - 20 + ImageUtil.randomInRange(
				-3,
				 3);

		}
	}

	public void render(Graphics g) {
		Screen.applyClip(g);
	
		for (int i = 0; i < 15; i++) {
			// frameImage is cut into three equal-width frames, and variant picks which one to
			// draw.
			if (alive[i])
				ImageUtil.drawFrame(g, frameImage, variant[i], frameImage.getWidth() / 3, 5, 0, xs[i], ys[i]);
		}
		// The banner sits just left of drawX and, with the number, rises with offsetY.
		ImageUtil.drawImageOriented(g, bannerImage, drawX - bannerImage.getWidth(), offsetY + 3, 0);
		GameMenu.drawNumber(g, icon, randomOffset, drawX, offsetY);
	}

	public void update() {
		tickCount++;
		// The banner and number drift up 2 pixels every tick in every phase.
		offsetY -= 2;
		spin += 55;

		if (phase == 1) {
			// Icons push outward by 3 pixels per axis only during the first five scatter ticks.
			// The sixth tick switches to the flight phase.
			if(phaseTicks <= 4){
			for (int i = 0; i < 15; i++) {
				variant[i] = wrapIndex(variant[i], 2, 1);
				if (xs[i] < originX)
					xs[i] -= 3;
				else if (xs[i] > originX)
					xs[i] += 3;

				if (ys[i] < originY)
					ys[i] -= 3;
				else if (ys[i] > originY)
					ys[i] += 3;
			}
		}

		phaseTicks++;
		if (phaseTicks >= 6) {
			phaseTicks = 0;
			phase = phaseFly;
		}
	}
	else if (phase == 3) {
		phaseTicks += 2;
		// Speed grows slowly: after ten flight ticks phaseTicks is 20, giving a step of 17 pixels.
		speedStep = (phaseTicks / 10) + 15;
		for (int i = 0; i < 15; i++) {
			variant[i] = wrapIndex(variant[i], 2, 1);
			// Each icon steps toward the x range and y range, and stops moving on an axis once
			// inside that range.
			if (xs[i] < exitBounds[0])
				xs[i] += speedStep;
			else if (xs[i] > exitBounds[1])
				xs[i] -= speedStep;

			if (ys[i] < exitBounds[2])
				ys[i] += speedStep;
			else if (ys[i] > exitBounds[3])
				ys[i] -= speedStep;

			// An icon inside the vanish box is dead and is no longer drawn.
			if (xs[i] >= exitBounds[4] && xs[i] <= exitBounds[5] && ys[i] >= exitBounds[6] && ys[i] <= exitBounds[7])
				alive[i] = false;
		}

	}

	
}


/**
 * Cycles through 0..max. With max 2 and step 1, the value 2 becomes 0. A negative step below 0
 * wraps to max.
 */
private int wrapIndex(int value, int max, int step) {
	int next = value + step;
	if (step < 0) {
		if (next < 0)
			next = max;
	} else if (next > max)
		next = 0;

	return next;
}

public boolean isComplete() {
	// Despite its name, the counter counts dead icons, so the effect is complete only when all 15
	// are dead.
	aliveCount = 0;
	for (int i = 0; i < 15; i++) {
		if (alive[i] == false)
			aliveCount++;
	}

	if (aliveCount == 15)
		return true;

	return false;
}
}
