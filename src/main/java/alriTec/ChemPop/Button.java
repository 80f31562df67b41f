/*
 * Axis-aligned rectangular hit area: sizes are stored as half-widths, and checkCollision reports
 * whether a point lies strictly inside. Button(100, 100, 50) hits x and y between 75 and 125,
 * edges excluded.
 */
package alriTec.ChemPop;

class Button
{
	public Vec2 pos;
	public float sizeX;
	public float sizeY;
	
	Button(float x, float y, float size_)
	{
		pos = new Vec2(x, y);
		sizeX = size_ / 2;
		sizeY = size_ / 2;
	}
	
	Button(float x, float y, float sizeX_, float sizeY_)
	{
		pos = new Vec2(x, y);
		sizeX = sizeX_ / 2;
		sizeY = sizeY_ / 2;
	}
	
	
	public boolean checkCollision(float x, float y)
	{
		if(x > pos.x - sizeX && x < pos.x + sizeX &&
		   y > pos.y - sizeY && y < pos.y + sizeY)
		{
			return true;
		}
		
		return false;
	}
}
