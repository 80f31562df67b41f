/*
 * Base for timed effects: Use returns false here, and mEffectTime holds the remaining time.
 */
package alriTec.ChemPop;

class Effect 
{
	public double mEffectTime;
	
	public boolean Use(double timeStep)
	{
		return false;
	}
	
	protected void finalize()
	{
	}
}
