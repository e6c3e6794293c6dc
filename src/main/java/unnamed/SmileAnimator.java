package unnamed;

public class SmileAnimator {
	public int smileIndex = -1; // index into Smiles.smileSets
	public int x; // this animator's x coordinate (in px)
	public int y; // this animator's y coordinate (in px)
	public int frameIndex = 0; // current frame index
	public int backgroundColor = 0x00FFFFFF;
	public long lastFrameTime = -1; // time of the last frame change

	// create a new Animator
	public SmileAnimator(int smileIndex) {
		this.smileIndex = smileIndex;
	}

	// set smileAnimator's position
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// switch to the next frame once the current frame's time has passed
	public void advanceFrame() {

		// Frames move only while Smiles.animationPhase is 0.
		if (Smiles.animationPhase == 0) {
			// The first call always advances; after that each getFrameDurations entry is the time in ms
			// that frame stays before the next.
			if ((lastFrameTime == -1) || (System.currentTimeMillis() - lastFrameTime >= Smiles.smileSets[smileIndex].getFrameDurations()[frameIndex])) {
				frameIndex++; // scroll to the next frame
				// Past the last entry the animation wraps to frame 0.
				if (frameIndex >= Smiles.smileSets[smileIndex].getFrameDurations().length) {
					frameIndex = 0; // if the list has ended, start over
				}
				lastFrameTime = System.currentTimeMillis();

			}
		}
	}

	/**
	 * @return smiley width
	 */
	public int getWidth() {
		return Smiles.smileSets[smileIndex].getWidth();
	}

	/**
	 * @return smiley height
	 */
	public int getHeight() {
		return Smiles.smileSets[smileIndex].getHeight();
	}

}
