/**
 * Static 2D vector helpers on float arrays. They use only indices 0 and 1 and write into
 * caller-supplied arrays instead of allocating.
 */
public class MathVector2{
    public static void subtract(float[] v1, float[] v2, float[] v){
	v[0] = v1[0]-v2[0];
	v[1] = v1[1]-v2[1];
    }
    
    public static void scale(float[] v, float s){
	v[0] *= s;
	v[1] *= s;
    }
    
    public static float dot(float[] v1, float[] v2){
        return v1[0]*v2[0]+v1[1]*v2[1];
    }	
    
    public static float getMagnitude(float[] v){
        float mag2 = v[0]*v[0]+v[1]*v[1];
        // A zero vector yields magnitude 0, and normalize leaves it unchanged instead of dividing
        // by zero.
        return (mag2>0) ? (float)Math.sqrt(mag2):0;
    }
    
    public static void normalize(float[] v){
        float mag2 = v[0]*v[0]+v[1]*v[1];
        if(mag2>0){
            float mag = (float)Math.sqrt(mag2);
            v[0] /= mag;
            v[1] /= mag;
	}
    }

    public static float cross(float[] v1, float[] v2){
	// (1,0) with (0,1) gives 1; swapping the arguments gives -1.
	return v1[0]*v2[1]-v1[1]*v2[0];
    }
 }
