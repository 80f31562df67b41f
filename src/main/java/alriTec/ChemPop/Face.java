/*
 * Per-triangle data: three texture coordinates, tangents and vertex indices.
 */
package alriTec.ChemPop;

class Face 
{
	public Vec2[] texCoords = new Vec2[3];
	public Vec3[] tangents = new Vec3[3];
	public short[] indices = new short[3];
}
