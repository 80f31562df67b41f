/*
 * Frame range of one named clip, plus the name of the clip played after it.
 */
package alriTec.ChemPop;

class SpriteAnimationSet
{
	public String animationName;
	public int startFrame;
	public int endFrame;
	public String nextAnimation;
}
