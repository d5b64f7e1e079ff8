/*
 * Serializable holder of three ints, z, x and y, printed as [z, x, y]; the fixed serialVersionUID
 * pins the serialized class version.
 */
import java.io.Serializable;

class RunSegment
    implements Serializable
{
    public RunSegment()
    {
        
    }
    public RunSegment( int z, int x, int y )
    {
        this.z = z;
        this.x = x;
        this.y = y;
    }
    
    public String toString()
    {
        return "["+ z +", "+ x + ", "+ y + "]"; 
    }
    
    int x = 0;
    int y = 0;
    int z = 0;
    
    static final long serialVersionUID = -5618558274182437888L;
}
