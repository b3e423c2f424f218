/*
 * Holds a 4x4 homogeneous transform that starts as the identity. The static factories set
 * translation or scale entries, and multiply returns a new product, leaving both operands
 * untouched.
 */
package com.zaltaza.dips.stereonet;

public final class Matrix4
{
	/**
	 * 4x4 matrix indexed as elements[row][column]
	 */
	double[][] elements = {{1,0,0,0},
	                        {0,1,0,0},
	                        {0,0,1,0},
	                        {0,0,0,1}};
	Matrix4()
	{
	}
	static Matrix4 translation(double[] d)
	{
		// Only the top three entries of the last column change, so d needs at least three values.
		Matrix4 result = new Matrix4();
		for(int i =0;i<3;i++)
			result.elements[i][3]=d[i];
		return result;
	}
	static Matrix4 scaling(double[] d)
	{
		Matrix4 result = new Matrix4();
		for (int i=0;i<3;i++)
			result.elements[i][i]=d[i];
		return result;
	}
	/**
	 * Returns this times m, so applying the result to a column vector applies m first.
	 */
	final Matrix4 multiply(Matrix4 m)
	{
		Matrix4 result = new Matrix4();
		for (int r =0;r<4;r++){
			// clear the identity's diagonal entry before summing this row
			result.elements[r][r]=0;
			for (int k =0;k<4;k++){
				for (int c =0;c<4;c++){
					result.elements[r][c]+=this.elements[r][k]*m.elements[k][c];
				}
			}
			
			}
		return result;
	}
	@Override
	public final String toString()
	{
		String s = "{\n";
		for (int j =0;j<4;j++)
		{
			s+= "  ";
			for (int i =0;i<4;i++)
			{
				// The inner index is the row, so each printed line shows one column.
				s+=elements[i][j]+" ";
			}
			s+="\n";
		}
		s+="}\n";
		return s;
	}
}
