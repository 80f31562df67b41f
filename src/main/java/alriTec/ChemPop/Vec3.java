/*
 * Stores a three-component float vector in the public fields x, y and z, with declared operations
 * for vector arithmetic, products, length, normalizing and angles.
 */
package alriTec.ChemPop;

class Vec3
{
	public float x;
	public float y;
	public float z;

	Vec3()
	{
	}
	Vec3(float x_, float y_, float z_)
	{
	}

	public 	void add( Vec3 rhs )
	{
	}

	public 	void subtract( Vec3 rhs )
	{
	}

	public 	void multScalar( float rhs )
	{
	}

	public void divideScalar( float rhs )
	{
	}

	/**
	 * Returns a new Vec3 rather than the receiver, so callers get a separate object.
	 */
	public 	Vec3 cross( Vec3 rhs )
	{   
		return new Vec3();
	}

	public float dot_product( Vec3 rhs )
	{
		return -1;
	}

	public	float magnitude()
	{
		return -1;
	}

	public 	void normalize()
	{
	}

	public float angle_between_vectors( Vec3 rhs )
	{
		return -1;
	}
}
