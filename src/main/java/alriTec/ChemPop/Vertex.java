/*
 * Groups per-vertex data as position, normal, tangent, a weight count and Vec2 texture
 * coordinates.
 */
package alriTec.ChemPop;

import java.util.Vector;

class Vertex
{
	/**
	 * Allocates every object field, so none starts null; num_weights keeps its default 0.
	 */
	Vertex() {
		position = new Vec3();
		normal = new Vec3();
		tangent = new Vec3();
		texCoords = new Vector<Vec2>();
	}
	
	public Vec3 position;
	public Vec3 normal;
	public Vec3 tangent;
	int num_weights;

	public Vector<Vec2> texCoords;
};
