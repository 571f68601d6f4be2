package dk.cyvatec.JavaTunes;

/**
 * The two tracks judged alike; second is the one marked as the duplicate.
 */
final class FilePair
{
    public Track first;
    public Track second;
    
    public FilePair( Track p1, Track p2 )
    {
        first = p1;
        second = p2;
    }
    
    public final String toString()
    {
        return first.getSummary() + " = " + second.getSummary();
    }
}
