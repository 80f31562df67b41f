/*
 * Two-component float vector with helpers for length, difference and angle.
 */
package alriTec.ChemPop;

class Vec2
{
	public float x,y;
	
	public Vec2()
	{
		
	}
	public Vec2( float x_, float y_ )
	{
		x = x_; y = y_;
	}
	
	public void subtract( Vec2 rhs )
	{
		
	}
	public float magnitude()
	{
		return (float)Math.sqrt( (x*x) + (y*y) );
	}
	
	public static Vec2 subtract( Vec2 lhs, Vec2 rhs )
	{
		return new Vec2( lhs.x - rhs.x, lhs.y - rhs.y );
	}
	
	public static float dot( Vec2 lhs, Vec2 rhs )
	{
		// Dividing by both lengths makes this the cosine of the angle: (1,0) and (2,0) give 2/2 =
		// 1. A zero-length vector makes mag 0 and the result NaN.
		float dot_P = (lhs.x * rhs.x) + (lhs.y * rhs.y);
		float mag = lhs.magnitude() * rhs.magnitude();
		
		return dot_P/mag;
	}
	
	public static float angle_between_vectors( Vec2 lhs, Vec2 rhs )
	{
		float dot = Vec2.dot( lhs, rhs );
		return (float)(Math.acos( dot ) * 180.0 / Math.PI);
	}
	
};
